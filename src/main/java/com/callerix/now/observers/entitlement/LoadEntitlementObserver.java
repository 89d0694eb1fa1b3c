/*
 * Publishes entitlement changes as sticky EntitlementsEvent posts. onNext forwards the state
 * string it receives. A Retrofit failure instead falls back to a status chosen from whether
 * Me.getMe() returns a user and from CommBus.getLastEntitlementUpdate().
 */
package com.callerix.now.observers.entitlement;

import com.callerix.now.api.nflnow.model.entitlements.EntitlementState;
import com.callerix.now.common.CommBus;
import com.callerix.now.events.EntitlementsEvent;
import com.callerix.now.observers.NetworkAwareObserver;
import com.callerix.now.sync.identity.Me;
import com.callerix.now.util.Logger;

import retrofit.RetrofitError;

public class LoadEntitlementObserver extends NetworkAwareObserver<EntitlementState> {

  private static final String TAG = "LoadEntitlementObserver";

  @Override
  public void onCompleted() {

  }

  @Override
  public void onError(Throwable e) {
    super.onError(e);
    // Errors that are not Retrofit errors are only logged by super.onError.
    if(e instanceof RetrofitError){
      EntitlementsEvent lastEvent = CommBus.getLastEntitlementUpdate();
      //If the last event was anonymous and the user is logged in, treat the user as registered
      if(Me.getMe() != null && !lastEvent.getStatus().equals("ANONYMOUS")){
        Logger.d(TAG, "Network error. Entitlement status will not be updated");
      }else {
        if (Me.getMe() != null) {
          Logger.d(TAG, "Network error. Entitlement status updated set to REGISTERED");
          CommBus.getInstance().postSticky(new EntitlementsEvent("REGISTERED"));
        } else {
          Logger.d(TAG, "Network error. Entitlement status updated set to ANONYMOUS");
          CommBus.getInstance().postSticky(new EntitlementsEvent("ANONYMOUS"));
        }
      }
    }
  }

  @Override
  public void onNext(EntitlementState entitlementStatus) {
    Logger.d(TAG, "Entitlement status updated: %s", entitlementStatus.getState());
    CommBus.getInstance().postSticky(new EntitlementsEvent(entitlementStatus.getState()));
  }
}
