/*
 * Only logs an analytics event for a privacy policy link click.
 */
package app.listeners2;

import android.view.View;

import app.tools.Analytics;

public final class PrivacyPolicyLinkListener implements View.OnClickListener {
    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Analytics.INSTANCE.trackEvent("privacy_policy_visit_link_setting");
    }
}
