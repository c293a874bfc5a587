/*
 * The constructor looks the title and both buttons up once in the controller's overlay view.
 * showWithContent clears persistence, fills the title, the message and an optional content view,
 * and shows the overlay. configureButton wires a button so that its click runs the caller's
 * listener and then dismisses through the controller.
 */
package app.monster;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import meteor.test.and.grade.internet.connection.speed.R;
import overlay.AppListController;

/**
 * The mascot's speech bubble: a title, a message or a content view, and its buttons. A button
 * runs its listener and closes the bubble, unless the bubble has been made persistent.
 */
public final class AppListCallback {
    public final AppListController controller;
    public final Config config = new Config();
    /**
     * Cleared by every showWithContent, so it has to be set after showing for a button click to
     * leave the bubble open.
     */
    public boolean persistent;
    public View titleView;
    public String pendingTitle;
    public View positiveButton;
    public View negativeButton;

    public AppListCallback(AppListController controller) {
        this.controller = controller;
        titleView = controller.overlayView.findViewById(R.id.monsterTitle);
        positiveButton = controller.overlayView.findViewById(R.id.monsterPositiveButton);
        negativeButton = controller.overlayView.findViewById(R.id.monsterNegativeButton);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        configureButton(positiveButton, text, listener);
    }

    public void configureButton(View button, String text, View.OnClickListener listener) {
        ((Button) button).setText(text);
        button.setVisibility(View.VISIBLE);
        button.setEnabled(true);
        button.setOnClickListener(v -> {
            // The listener runs before dismiss, so it still sees the bubble open.
            listener.onClick(v);
            if (!persistent) {
                controller.dismiss();
            }
        });
    }

    public void show(int pose, String title, String message) {
        showWithContent(title, message, null);
    }

    public void showWithContent(String title, String message, View content) {
        persistent = false;
        ((TextView) titleView).setText(title);
        // Resets the title to fully opaque, whatever alpha an earlier change left.
        titleView.setAlpha(1f);
        TextView messageView = controller.overlayView.findViewById(R.id.monsterMessage);
        messageView.setText(message);
        // An empty message hides its view, leaving the title alone; message must not be null.
        messageView.setVisibility(message.isEmpty() ? View.GONE : View.VISIBLE);
        ViewGroup contentView = controller.overlayView.findViewById(R.id.monsterContent);
        // Earlier content is removed first, so views don't pile up across shows; a content view
        // that already has a parent makes addView throw.
        contentView.removeAllViews();
        if (content != null) {
            contentView.addView(content);
        }
        controller.overlayView.setVisibility(View.VISIBLE);
    }

    public static final class Config {
        public boolean negativeButtonEnabled = true;
    }
}
