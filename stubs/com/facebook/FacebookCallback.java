// Stand-in for Facebook's SDK: how a login or dialog reports its answer.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
