package app.analytics;

/**
 * Handed to the player's media source factory builder (PlayerFactory); the files call nothing on it.
 */
public class AnalyticsListenerFactory {
}
