/*
 * An adapter for xUtils CommonCallback with empty bodies, so subclasses override only what they
 * need. It adds onStart, which CommonCallback itself lacks; the HBX helpers call it just before
 * dispatching a request.
 */
package com.talledex.rsworker.utils.http;

import org.xutils.common.Callback;

public abstract class HBXHttpCommonCallback<ResultType> implements Callback.CommonCallback<ResultType> {

    public HBXHttpCommonCallback() {
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
    }

    @Override
    public void onFinished() {
    }

    public void onStart() {

    }

    @Override
    public void onSuccess(ResultType object) {

    }
}
