package coveragemap.ui

import android.view.View
import android.widget.Toast
import meteor.test.and.grade.internet.connection.speed.R

/** The filter dialog's info icon: tells what the network type boxes filter. */
class InfoClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        Toast.makeText(v!!.context, R.string.network_types_info, Toast.LENGTH_LONG).show()
    }
}
