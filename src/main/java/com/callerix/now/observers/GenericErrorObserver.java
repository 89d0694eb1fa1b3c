package com.callerix.now.observers;

import com.callerix.now.util.Logger;

/**
 * This class will observe and handle a generic error
 * <p>
 */
public class GenericErrorObserver<T> extends NetworkAwareObserver<T> {

  private static final String TAG = "GenericErrorObserver";
  public final String mMessage;

  /**
   * Constructor to store the custom message to display if there is an error.
   *
   * @param message The custom message to display.
   */
  public GenericErrorObserver(String message) {

    mMessage = message;
  }

  @Override
  public void onCompleted() {

  }

  @Override
  public void onError(Throwable e) {

    // Keeps the shared per-type logging before the custom message.
    super.onError(e);
    Logger.e(TAG, mMessage);
  }

  @Override
  public void onNext(T t) {

  }
}
