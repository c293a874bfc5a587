/*
 * Keeps an AgreementActivity reference as an ActivityCallbacks listener and adds no behaviour of
 * its own.
 */
package app.listeners2;

import app.tools.ActivityCallbacks;

import meteor.test.and.grade.internet.connection.speed.activities.AgreementActivity;

public final class AgreementActivityHolder implements ActivityCallbacks.Listener {
    public final AgreementActivity activity;

    public AgreementActivityHolder(AgreementActivity agreementActivity) {
        this.activity = agreementActivity;
    }
}
