/*
 * Serializable holder for a mutable string, which counts as valid when it is neither null nor
 * empty.
 */
package video.measurement;

import android.text.TextUtils;

import java.io.Serializable;

public class ValueHolder implements Serializable {

    public String value;

    public ValueHolder(String value) {
        this.value = value;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(value);
    }

}
