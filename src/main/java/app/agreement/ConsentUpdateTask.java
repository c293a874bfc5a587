package app.agreement;

import app.device.SdkApplication;

/**
 * Hands the user's data-collection choice to the SDK's consent store.
 */
public final class ConsentUpdateTask implements Runnable {
    public final AgreementInteractor interactor;
    public final boolean agreed;

    public ConsentUpdateTask(AgreementInteractor interactor, boolean agreed) {
        this.interactor = interactor;
        this.agreed = agreed;
    }

    @Override
    public void run() {
        SdkApplication.Companion.getInstance().preferenceFlagRepository().setEnabled(agreed);
    }
}
