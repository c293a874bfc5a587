/*
 * Pairs two untyped objects and reads them as different types depending on the method called: a
 * DefaultTrackSelector callback forwarding to DefaultTrackSelector.d, a Sentry
 * transaction-finished callback forwarding to ActivityLifecycleIntegration.a, a completion
 * handler, and a JSON size check. Each method casts c and m to its own types, so an instance is
 * only usable through the method matching what it was built with; another method throws
 * ClassCastException.
 */
package com.google.android.exoplayer2.trackselection;

import android.app.Activity;

import app.common.LocationCallbackHelper;

import json.JsonSink;
import json.JsonValidator;
import json.Limits;

import data.Result;

import tasks.ResultCallback;

import tracing.Tracer;

import io.sentry.ITransaction;
import io.sentry.TransactionFinishedCallback;
import io.sentry.android.core.ActivityLifecycleIntegration;

import source.TrackGroup;

import config.Config;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class c_2 implements DefaultTrackSelector.g_2.a_2, TransactionFinishedCallback {
    public final Object c;

    public final Object m;

    public c_2(Object obj, Object obj2) {
        this.c = obj;
        this.m = obj2;
    }

    @Override // com.google.android.exoplayer2.trackselection.DefaultTrackSelector.g_2.a_2
    public final List a(int i, TrackGroup trackGroup, int[] iArr) {
        return DefaultTrackSelector.d((DefaultTrackSelector.c_2) this.c, (String) this.m, i, trackGroup, iArr);
    }

    @Override // io.sentry.TransactionFinishedCallback
    public final void execute(ITransaction iTransaction) {
        ActivityLifecycleIntegration.a((ActivityLifecycleIntegration) this.c, (Activity) this.m, iTransaction);
    }

    public final void b(Exception exc) {
        ResultCallback resultCallback = (ResultCallback) this.c;
        Result result = (Result) this.m;
        Tracer tracer = Config.tracer;
        // A null exception means success, and the stored result from m is delivered.
        if (exc != null) {
            resultCallback.onError(exc);
        } else {
            resultCallback.onSuccess(result);
        }
    }

    public final void c(JSONObject jSONObject) throws JSONException {
        JsonSink.ValidationResult validationResult;
        JsonValidator jsonValidator = (JsonValidator) this.c;
        Limits limits = (Limits) this.m;
        jsonValidator.getClass();
        // The element count is checked first, so the string length is only computed when the count
        // is under its limit. Both checks use >=, so reaching a limit fails: maxElements 10 with
        // 10 elements gives REACHED_LIMIT_ELEMENT_SIZE.
        if (JsonValidator.countElements(jSONObject) >= limits.maxElements) {
            validationResult = JsonSink.ValidationResult.REACHED_LIMIT_ELEMENT_SIZE;
        } else if (jSONObject.toString().length() >= limits.maxStringLength) {
            validationResult = JsonSink.ValidationResult.REACHED_LIMIT_STRING_LENGTH;
        } else {
            validationResult = JsonSink.ValidationResult.SUCCESS;
        }
        if (validationResult == JsonSink.ValidationResult.SUCCESS) {
            // On success the sink gets the result and then onStop(); on failure it gets only
            // onFailure().
            jsonValidator.sink.onResult(new LocationCallbackHelper(jSONObject));
            jsonValidator.sink.onStop();
        } else {
            jsonValidator.sink.onFailure(validationResult);
        }
        // The busy flag is cleared after the sink is told on either path; if countElements or a
        // sink call throws, this line is not reached and the flag stays true.
        jsonValidator.busy.set(false);
    }
}
