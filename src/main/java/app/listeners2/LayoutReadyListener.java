package app.listeners2;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import app.layout.ViewGroupController;

public final class LayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final BaseActivity baseActivity;
    public final View view;

    public LayoutReadyListener(BaseActivity baseActivity, View view) {
        this.baseActivity = baseActivity;
        this.view = view;
    }

    @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
    public final void onGlobalLayout() {
        View view = this.view;
        // Unregistered at the first layout pass, so the controller is created and started once;
        // the view must be a ViewGroup or the cast throws.
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        ViewGroupController controller = new ViewGroupController((ViewGroup) view);
        this.baseActivity.viewGroupController = controller;
        controller.start();
    }
}
