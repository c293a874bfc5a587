package app.datasource;

/**
 * The data source provider a player's traffic monitor carries (PlayerFactory); the files call nothing on it.
 */
public class DataSourceProvider {
}
