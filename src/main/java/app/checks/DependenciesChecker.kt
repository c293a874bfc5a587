package app.checks

import app.dependencies.Dependency

/** Tells whether a library's class can be loaded. */
class DependenciesChecker {
    fun isDependencyAvailable(dependency: Dependency): Boolean = try {
        Class.forName(dependency.getClassName())
        true
    } catch (e: ClassNotFoundException) {
        false
    } catch (e: NoClassDefFoundError) {
        false
    }
}
