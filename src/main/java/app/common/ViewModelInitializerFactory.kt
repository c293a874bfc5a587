/*
 * Builds ViewModels from a fixed list of class-to-function pairs, passing the CreationExtras given
 * to create on to the matching function.
 */
package app.common

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

class ViewModelInitializerFactory(vararg val initializers: app.common.ViewModelInitializer<*>) : ViewModelProvider.Factory {

    /**
     * Without extras no initializer can be called, so this overload always throws.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        throw UnsupportedOperationException(
            "Factory.create(String) is unsupported.  This Factory requires " +
                "`CreationExtras` to be passed into `create` method."
        )
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(
        modelClass: Class<T>,
        extras: CreationExtras,
    ): T {
        // The last initializer registered for the class wins
        var vm: ViewModel? = null
        for (initializer in initializers) {
            if (initializer.clazz == modelClass) {
                vm = initializer.initializer(extras) as? ViewModel
            }
        }
        // If no pair matched the requested class, vm is still null and the lookup fails with
        // IllegalArgumentException.
        return (vm ?: throw IllegalArgumentException("No initializer set for given class ${modelClass.name}")) as T
    }
}
