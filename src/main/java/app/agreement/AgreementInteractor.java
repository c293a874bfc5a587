package app.agreement;

import java.util.concurrent.Executor;

import app.maps.MapPreferences;

/**
 * Where the agreement screen stores its flags and the executor the consent is sent on.
 */
public final class AgreementInteractor {
    public final MapPreferences preferences;
    public final Executor executor;

    public AgreementInteractor(MapPreferences preferences, Executor executor) {
        this.preferences = preferences;
        this.executor = executor;
    }
}
