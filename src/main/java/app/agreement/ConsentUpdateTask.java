/*
 * Runnable that packs the user's choice into a command bundle and starts the SDK's task service
 * with it. The service applies the consent; this class only builds and sends the request.
 */
package app.agreement;

import android.content.Context;
import android.os.Bundle;

import app.device.SdkApplication;
import app.task.scheduling.CommandType;
import app.util.BundleUtils;
import com.raltatia.sdk.data.task.TaskSdkService;

/**
 * Hands the user's data-collection choice to the SDK through its SET_CONSENT command.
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
        Context context = SdkApplication.Companion.getInstance().getContext();
        Bundle bundle = new Bundle();
        // EXECUTION_TYPE names the command and CONSENT_GIVEN carries the choice: true when the
        // user agreed, false when they refused.
        BundleUtils.putEnum(bundle, "EXECUTION_TYPE", CommandType.SET_CONSENT);
        bundle.putBoolean("CONSENT_GIVEN", agreed);
        context.startService(TaskSdkService.createIntent(context, bundle));
    }
}
