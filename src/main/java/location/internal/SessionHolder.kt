package location.internal

import remote.Session

/** Holds the current session; handing in another one closes the one held. */
interface SessionHolder {
    fun setSession(session: Session?)
    fun getSession(): Session?
    fun clear()
}
