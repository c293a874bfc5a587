package jc

import android.widget.ImageView
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.cardview.widget.CardView

/** The views of coverage_map_network_filter_dialog. */
class NetworkFilterDialogBinding(
    val root: CardView,
    val checkBox2g: AppCompatCheckBox,
    val checkBox4g: AppCompatCheckBox,
    val checkBox5g: AppCompatCheckBox,
    val closeIcon: ImageView,
    val infoIcon: ImageView,
    val networkRadioGroup: RadioGroup
)
