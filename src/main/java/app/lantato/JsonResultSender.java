/*
 * Adapts a JsonSink to the search controller: results and errors both reach the controller's
 * accept method as JSONObjects, while the start and stop callbacks do nothing.
 */
package app.lantato;

import app.common.LocationCallbackHelper;
import app.icmp.SearchController;
import app.jsonsink.JsonSink;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonResultSender implements JsonSink {
    public final JsonConsumer handler;

    public JsonResultSender(SearchController searchController) {
        this.handler = searchController;
    }

    @Override // app.jsonsink.JsonSink
    public final void sendResult(LocationCallbackHelper locationCallbackHelper) {
        // The result's target is cast to JSONObject, so any other target type fails here with a
        // ClassCastException.
        this.handler.accept((JSONObject) locationCallbackHelper.target);
    }

    @Override // app.jsonsink.JsonSink
    public final void sendError(JsonSink.ValidationResult validationResult) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        // String.valueOf turns a null validation result into the text "null".
        jSONObject.put("ERROR", String.valueOf(validationResult));
        this.handler.accept(jSONObject);
    }

    @Override // app.jsonsink.JsonSink
    public final void onStart() {
    }

    @Override // app.jsonsink.JsonSink
    public final void onStop() {
    }
}
