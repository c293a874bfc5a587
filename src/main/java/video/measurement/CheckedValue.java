/*
 * Value holder that also carries a host and counts as valid only when both the value and the host
 * are non-empty.
 */
package video.measurement;

import android.text.TextUtils;

public final class CheckedValue extends ValueHolder {

    public final String host;

    public CheckedValue(String value, String host) {
        super(value);
        this.host = host;
    }

    @Override
    public final boolean isValid() {
        return super.isValid() && !TextUtils.isEmpty(host);
    }

}
