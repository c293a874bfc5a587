/*
 * Reacts to a change in the operator radio group. It reads the OperatorNetwork stored as the
 * checked button's tag, writes its id into filterSettings, and then asks the coverage map view
 * model to update the selected network.
 */
package coveragemap.ui

import android.widget.RadioButton
import android.widget.RadioGroup
import meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain.OperatorNetwork
import model.FilterSettings

class OperatorRadioListener(
        val filterSettings: FilterSettings,
        val fragment: CoverageMapFragment) : RadioGroup.OnCheckedChangeListener {

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        // RadioGroup reports -1 when the check is cleared; nothing is changed in that case.
        if (checkedId != -1) {
            val radioButton = group!!.findViewById<RadioButton>(checkedId)

            // A null tag yields null and skips the update; a tag of another type throws
            // ClassCastException.
            val operator = radioButton.tag as OperatorNetwork?
            operator.toString()

            operator?.let {
                // The id is written before the view model is told.
                filterSettings.operatorId = operator.id
                fragment.viewModel.updateSelectedNetwork()
            }
        }
    }
}
