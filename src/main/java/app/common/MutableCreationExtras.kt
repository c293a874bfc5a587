/*
 * A CreationExtras that starts with a copy of another's entries and lets values be read and added
 * by typed key.
 */
package app.common

import androidx.lifecycle.viewmodel.CreationExtras

class MutableCreationExtras(initialExtras: CreationExtras) : CreationExtras() {

    constructor(): this(Empty)

    init {
        map.putAll(initialExtras.map)
    }

    @Suppress("UNCHECKED_CAST")
    operator fun <T> get(key: Key<T>): T? {
        return map[key] as T?
    }

    fun <T> put(key: CreationExtras.Key<T>, t: T) {
        map[key] = t
    }
}
