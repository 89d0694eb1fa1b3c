/*
 * Gives RxJava observers one shared error path. onError sorts a Throwable into one of seven kinds:
 * Retrofit network failure, Retrofit failure without a response, a response with a parse cause, a
 * plain HTTP error, a corrupt app config, a missing login, or anything else. It logs each kind
 * through its own handler. Subclasses supply onCompleted and onNext, and when they override
 * onError they call super first so this logging still happens.
 */
package com.callerix.now.observers;

import android.support.annotation.NonNull;

import com.callerix.now.net.exceptions.BadAppConfigException;
import com.callerix.now.net.exceptions.UserNotLoggedInException;
import com.callerix.now.util.Logger;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.ConversionException;

import rx.Observer;

public abstract class NetworkAwareObserver<T> implements Observer<T> {

  private static final String TAG = "NetworkAwareObserver";

  @Override
  public abstract void onCompleted();

  @Override
  public abstract void onNext(T t);

  @Override
  public void onError(Throwable e) {

    // Network errors are checked before the missing-response test because they also arrive without
    // a response and would otherwise be logged as unexpected.
    if (e instanceof RetrofitError) {

      RetrofitError re = (RetrofitError) e;

      if (re.isNetworkError()) {
        NetworkAwareObserver.this.handleNoNetworkError(re);
      } else if (re.getResponse() == null) {
        NetworkAwareObserver.this.handleUnexpectedError(re.getCause());
      } else {
        // With a response present, any attached cause is cast to ConversionException, so this
        // branch treats it as a body that failed to parse.
        if (re.getCause() != null) {
          NetworkAwareObserver.this.handleConversionError(re.getResponse(), (ConversionException) re.getCause());
        } else {
          NetworkAwareObserver.this.handleHTTPError(re.getResponse());
        }
      }

    } else if (e instanceof BadAppConfigException) {
      NetworkAwareObserver.this.handleNoAppConfigError(e);
    } else if (e instanceof UserNotLoggedInException) {
      NetworkAwareObserver.this.handleNoUserLoggedIn(e);
    } else {
      NetworkAwareObserver.this.handleFatalError(e);
    }
  }

  private void handleConversionError(@NonNull Response res, @NonNull ConversionException ex) {

    Logger.e(TAG, "Unable to parse JSON. JSON document is not in the expected format.", ex.getMessage());
    Logger.e(TAG, "Failed to convert: %s", res.getBody());
  }

  private void handleUnexpectedError(@NonNull Throwable e) {

    Logger.e(TAG, e);
  }

  private void handleFatalError(@NonNull Throwable th) {

    Logger.e(TAG, th);
  }

  private void handleNoAppConfigError(@NonNull Throwable e) {

    Logger.e(TAG, "App Config is corrupt! Error Logged: %s", e.getMessage());
  }

  private void handleNoUserLoggedIn(@NonNull Throwable e) {

    Logger.e(TAG, "User is not logged in! - Error Logged: %s", e.getMessage());
  }

  /**
   * Logged at debug level, while every other case is logged as an error.
   */
  private void handleNoNetworkError(@NonNull RetrofitError re) {

    Logger.d(TAG, "Unable to reach %s. Received error: %s", re.getUrl(), re.getMessage());
  }

  private void handleHTTPError(@NonNull Response response) {

    Logger.e(TAG, "[HTTP %d] Request to URL: %s failed with reason: %s", response.getStatus(), response.getUrl(), response.getReason());
  }

}
