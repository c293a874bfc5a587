package app.style

/**
 * The Wi-Fi SSID matcher. A connected-to-SSID trigger without one never fires; the pattern it
 * applies is the task's own SSID regex.
 */
class StyleResources
