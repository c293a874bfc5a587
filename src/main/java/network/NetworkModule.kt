package network

/**
 * The app's network module, resolved by the welcome screen when it starts.
 */
class NetworkModule
