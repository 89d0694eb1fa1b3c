/*
 * Acts as an RxJava retry predicate: given an attempt number and the error, it decides whether a
 * failed request should be resubscribed. call sleeps with a capped backoff, then passes the error
 * to handleError. handleError retries on network loss after blocking until connectivity returns,
 * on Retrofit errors with no response unless a SQLite error caused them, and on a corrupt app
 * config after starting a background reload. Each branch returns false if the weakly held context
 * is already gone when it starts. Both the backoff and the network polling block whichever thread
 * calls the predicate.
 */
package com.callerix.now.net.functions;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.callerix.now.api.config.ConfigApiClient;
import com.callerix.now.api.config.model.AppConfig;
import com.callerix.now.common.CommBus;
import com.callerix.now.events.AppConfigEvent;
import com.callerix.now.net.exceptions.BadAppConfigException;
import com.callerix.now.observers.NetworkAwareObserver;
import com.callerix.now.util.Logger;

import java.lang.ref.WeakReference;

import retrofit.RetrofitError;

import rx.Observable;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

/**
 * The retry algorithm for handling network failures.  This retry mechanism will handle the case of:
 * <ol>
 * <li>No Network</li>
 * <li>Unexpected errors without a response</li>
 * <li>Corrupt App Config</li>
 * </ol>
 * <p/>
 */
public class RetryFunc implements Func2<Integer, Throwable, Boolean> {

  /**
   * Held weakly so it does not stop the context from being collected; stays null when the
   * constructor got no context.
   */
  private WeakReference<Context> mContext;
  /**
   * True only when a context was given; call clears it once the backoff reaches MAX_BACKOFF_MS,
   * and every later call then returns false without sleeping.
   */
  private boolean mIsRetriable;
  private ConnectivityManager mConn;

  private static final String TAG = "Retry";
  private static final int SLEEP_MS = 1000;
  private static final int RETRY_BACKOFF_MS = 2000;
  private static final int MAX_BACKOFF_MS = 16000;

  public RetryFunc(@Nullable Context context, boolean isRetriable) {

    if (context != null) {
      isApplicationContext(context);
      mIsRetriable = isRetriable;
      mContext = new WeakReference<>(context);
      mConn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    } else {
      // Forcing false here means handleError, and so mContext and mConn, is never reached without
      // a context.
      mIsRetriable = false;
    }

  }

  @Override
  public Boolean call(Integer integer, Throwable err) {

    Logger.d("Battery", "Request Failed. Reattempting.");
    Boolean retry;

    if(mIsRetriable) {
      try {
        // Worked numbers: attempt 1 gives min(2000^1, 16000) = 2000 ms, and attempt 2 gives
        // min(4,000,000, 16000) = 16000 ms, which also clears mIsRetriable.
        final long timeoutMillis = (long) Math.min(Math.pow(RETRY_BACKOFF_MS, integer), MAX_BACKOFF_MS);
        Thread.sleep(timeoutMillis, MAX_BACKOFF_MS);
        // Stop retrying once the maximum backoff has been reached
        if (timeoutMillis == MAX_BACKOFF_MS) {
          mIsRetriable = false;
        }
        retry = handleError(err);
      } catch (InterruptedException e) {
        // An interrupt during the backoff gives up without looking at the error.
        retry = false;
      }
    }else{
      retry = false;
    }

    return retry;
  }

  private boolean handleError(Throwable e) {

    boolean willRetry = false;

    // Only Retrofit errors without an HTTP response and BadAppConfigException can retry; an HTTP
    // response or any other Throwable gives false.
    if (e instanceof RetrofitError) {

      RetrofitError re = (RetrofitError) e;

      if (re.isNetworkError()) {
        willRetry = handleNoNetworkError();
      } else if (re.getResponse() == null) {
        willRetry = handleUnexpectedError(e);
      }

    } else if (e instanceof BadAppConfigException) {
      willRetry = handleNoAppConfigError();
    }

    return willRetry;
  }

  private boolean handleUnexpectedError(@NonNull Throwable e) {

    boolean retry = false;

    // A cause of SQLiteException, or a context that has been collected, gives false.
    if (!(e.getCause() instanceof SQLiteException) && mContext.get() != null) {
      retry = true;
    }

    return retry;
  }

  private boolean handleNoAppConfigError() {

    boolean retry = false;

    Context context = mContext.get();

    if (context != null) {
      ConfigApiClient persistentConfigApiClient = new ConfigApiClient();
      Observable<AppConfig> loadAppConfig = persistentConfigApiClient.getAppConfig();
      // The reload runs on the io scheduler, and true is returned at once without waiting for
      // OnLoadAppConfig to post the new config.
      loadAppConfig
          .observeOn(Schedulers.io())
          .subscribeOn(Schedulers.io())
          .subscribe(new OnLoadAppConfig());
      retry = true;
    }

    return retry;
  }

  /**
   * Blocks the calling thread, polling every second, until a network connects or the context is
   * collected, and then returns true. It returns false if the thread is interrupted.
   */
  private boolean handleNoNetworkError() {

    boolean retry = false;

    Context context = mContext.get();

    if (context != null) {
      // Wait until a network is connected or the context is gone
      while (true) {
        doSleep(SLEEP_MS);
        // doSleep restores the interrupt flag it caught, and that flag is what ends this loop.
        if (Thread.currentThread().isInterrupted()) {
          return false;
        }
        NetworkInfo net = mConn.getActiveNetworkInfo();
        // && binds tighter than ||, so the loop ends on a connected network or on a collected
        // context, and either way the method returns true.
        if (net != null && net.isConnected() || mContext.get() == null) {
          break;
        }
      }
      retry = true;
    }

    return retry;

  }

  /**
   * Only logs; it does not reject an Application context.
   */
  private void isApplicationContext(@NonNull Context context) {

    if (context instanceof Application) {
      Logger.e(TAG, "Warning: Application context in use.");
    }

  }

  private void doSleep(long time) {

    try {
      Thread.sleep(time);
    } catch (InterruptedException e) {
      Logger.d(TAG, "Ending retry sleep.");
      Thread.currentThread().interrupt();
    }
  }

  /**
   * Posts the reloaded config, after build(), as a sticky AppConfigEvent; errors go to the logging
   * inherited from NetworkAwareObserver.
   */
  private static final class OnLoadAppConfig extends NetworkAwareObserver<AppConfig> {

    @Override
    public void onCompleted() {

    }

    @Override
    public void onNext(AppConfig appConfig) {

      CommBus.getInstance().postSticky(new AppConfigEvent(appConfig.build()));
    }
  }
}
