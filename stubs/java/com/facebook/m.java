/* Stand-in for the Facebook SDK's FacebookCallback (shrunk name m): the outcome of a login. */
package com.facebook;

public interface m {
    void onCancel();

    void onError(FacebookException error);

    void onSuccess(Object result);
}
