/*
 * One shared java.util.Random, created when the object first loads.
 */
package app.ping

import java.util.Random

object RandomHolder {
    val random = Random()
}
