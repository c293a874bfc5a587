/*
 * Holds a header map of strings to strings, wrapped so that several threads can put and read
 * entries, next to a provider of header sources.
 */
package app.cache;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import provider.ValueProvider;
import headers.HeaderSource;

public final class HeaderCache {

    public final Map<String, String> headers;
    public final ValueProvider<HeaderSource> source;

    public HeaderCache(ValueProvider<HeaderSource> source) {
        this.headers = Collections.synchronizedMap(new HashMap());
        this.source = source;
    }
}
