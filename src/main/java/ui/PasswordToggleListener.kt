/*
 * Handles a click by kind and casts target to match. Kind 0 flips a password field between masked
 * and plain text. Any other kind sets a hide listener on the coverage map's permission image and
 * animates the background permission panel and four map views by the panel's height.
 */
package ui

import android.text.method.PasswordTransformationMethod
import android.view.View
import coveragemap.ui.CoverageMapFragment
import coveragemap.ui.LocationPermissionHideListener

class PasswordToggleListener(@JvmField val target: Any, @JvmField val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                val controller = target as PasswordFieldController
                val textField = controller.passwordField
                textField?.run {
                    // Swapping the transformation method can move the cursor, so the selection end
                    // is saved here and restored below; -1 means no selection, and then nothing is
                    // restored.
                    val selectionEnd = selectionEnd
                    if (controller.passwordField?.transformationMethod is PasswordTransformationMethod) {
                        transformationMethod = null
                    } else {
                        transformationMethod = PasswordTransformationMethod.getInstance()
                    }
                    if (selectionEnd >= 0) {
                        setSelection(selectionEnd)
                    }
                    controller.refreshIconState()
                }
            }

            else -> {
                val fragment = target as CoverageMapFragment
                // Each step re-reads binding with !!, so a fragment whose binding has been cleared
                // throws NullPointerException.
                var binding = fragment.binding!!
                binding.locationPermissionMapImage.setOnClickListener(LocationPermissionHideListener(fragment))
                binding = fragment.binding!!
                // All five animation calls get the same offset, the panel's current height.
                val offset = binding.backgroundLocationPermissionView.root.height.toFloat()
                binding = fragment.binding!!
                CoverageMapFragment.animateTranslationY(binding.backgroundLocationPermissionView.root, offset, null)
                binding = fragment.binding!!
                CoverageMapFragment.animateTranslationY(binding.locationPermissionMapImage, offset, null)
                binding = fragment.binding!!
                CoverageMapFragment.animateTranslationY(binding.coverageMapLegend.root, offset, null)
                binding = fragment.binding!!
                CoverageMapFragment.animateTranslationY(binding.locateMeButton, offset, null)
                binding = fragment.binding!!
                CoverageMapFragment.animateTranslationY(binding.locationSearchButton, offset, null)
            }
        }
    }
}
