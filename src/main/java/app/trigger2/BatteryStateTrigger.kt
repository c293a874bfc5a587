/*
 * Fires a task based on battery charge level, reading the latest battery-changed broadcast through
 * the data source's context on every check.
 */
package app.trigger2

import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import app.data.BatteryDataSource
import app.sync.Task
import app.trigger.TriggerSource

class BatteryStateTrigger(
        private val batteryStateTriggerType: BatteryStateTriggerType,
        private val dataSource: BatteryDataSource) :
        TriggerSource(dataSource){
        override val triggerType = batteryStateTriggerType.triggerType

        public override fun shouldTrigger(task: Task): Boolean {
                val ifilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                // A null receiver registers nothing and only returns the sticky battery intent,
                // which may be null.
                val batteryStatus: Intent? = dataSource.context.registerReceiver(null, ifilter);

                // Battery level as a fraction of its scale
                val level: Int = batteryStatus?.getIntExtra(BatteryManager.EXTRA_LEVEL, 1) ?: 1
                // With no intent, level and scale both default to 1, giving 100%, which counts as
                // OK.
                val scale: Int = batteryStatus?.getIntExtra(BatteryManager.EXTRA_SCALE, 1) ?: 1

                val percent: Float = level.toFloat()/scale.toFloat()

                // At level 15 of scale 100, percent is exactly 0.15, which is low rather than OK;
                // any type other than OK takes the low branch.
                return if (batteryStateTriggerType == BatteryStateTriggerType.OK) {
                        percent > 0.15f
                } else {
                        percent <= 0.15f
                }
        }

        public override fun getTriggerResult(): TriggerType {
                return triggerType
        }

}
