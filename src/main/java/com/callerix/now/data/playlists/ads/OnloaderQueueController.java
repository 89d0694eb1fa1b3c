/*
 * Runs one onloader (opening) ad and tracks whether it is on screen. The constructor calls init,
 * which binds the shared ad schedule and keeps a weak handle on resources; destroy undoes both.
 * launchOnloaderAd registers the controller on the event bus, posts an ad-start event carrying the
 * schedule's ad tag, marks the ad visible and pings analytics. When a finished or error ad-mode
 * event comes back, onEventMainThread clears the schedule's showing flag, records the opening ad
 * as shown, reports it hidden and unregisters. After destroy, the two public ad methods throw
 * OnloaderNotReadyException until init runs again.
 */
package com.callerix.now.data.playlists.ads;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.callerix.now.R;
import com.callerix.now.ads.onloader.OnLoaderAdEventCallback;
import com.callerix.now.ads.onloader.OnLoaderAdSchedule;
import com.callerix.now.analytics.omniture.AnalyticEventWatcher;
import com.callerix.now.api.config.model.AdConfig;
import com.callerix.now.api.config.model.AppConfig;
import com.callerix.now.common.CommBus;
import com.callerix.now.db.now.models.NFLVideo;
import com.callerix.now.events.ads.AdModeNotificationEvent;
import com.callerix.now.events.ads.OnloaderVisibilityEvent;
import com.callerix.now.events.navigation.OnloaderAdNavigationEvent;

import java.lang.ref.WeakReference;

public class OnloaderQueueController 
{	
	/**
	 * Held weakly so the controller does not keep the Resources alive; pingAnalytics skips the
	 * page ping once this is cleared or collected.
	 */
	private WeakReference<Resources> mRes;
	private OnloaderUpdateListener mOnloaderListener;
	
	private OnLoaderAdSchedule mSchedule;
	
	private boolean mIsInit = false;
	/**
	 * Holds the last value passed to notifyOnloaderVisibilityChange; isOnloaderAdUp reads it.
	 */
	private boolean mIsOnloaderVisible = false;
	
	public OnloaderQueueController(@NonNull final Context context)
	{
		init(context);
	}
	
	public void init(@NonNull Context context)
	{
		// Hands the application context, not the caller's context, to the shared schedule
		// instance.
		mSchedule = OnLoaderAdSchedule.getInstance(context.getApplicationContext());

        mRes = new WeakReference<Resources>(context.getResources());

        mIsInit = true;
	}
	
	public void destroy()
	{
		if(mRes != null) 
		{
			mRes.clear();
		}
		
		mSchedule = null;
		// From here until the next init, the public ad methods throw and onEventMainThread only
		// deregisters.
		mIsInit = false;
	}
	
	public void setOnloaderUpdateListener(@Nullable OnloaderUpdateListener listener)
	{
		mOnloaderListener = listener;
	}
		
	private void notifyOnloaderVisibilityChange(boolean isVisible)
	{
		mIsOnloaderVisible = isVisible;
		
		if(mOnloaderListener != null)
		{
			mOnloaderListener.onOnloaderVisibilityUpdate(isVisible);
		}
	}
	
	//
    // Using Ad Support
    //
	
	//General Public Methods
	public boolean isTimeForOnloaderAd(@NonNull NFLVideo currentVideo)	
	{
		if(!mIsInit) { throw new OnloaderNotReadyException(); }
		
		return mSchedule.isTimeForAd();
	}
	
	public void launchOnloaderAd(@NonNull NFLVideo currentVideo)
	{
		if(!mIsInit) { throw new OnloaderNotReadyException(); }
		
        // Registration is what lets onEventMainThread hear the ad's finish or error; the check
        // avoids registering twice when launched again.
        if (!CommBus.getInstance().isRegistered(this))
        {
            CommBus.getInstance().register(this);
        }

	    // Any navigation event is posted before the ad-start event.
	    launchFramedOnloaderIfRequired();

        String adTag = mSchedule.getAdTag(currentVideo);

        AdModeNotificationEvent adEvent = new AdModeNotificationEvent(AdModeNotificationEvent.STARTED, adTag,  new OnLoaderAdEventCallback());

        CommBus.getInstance().post(adEvent);

        // The listener is told synchronously; the sticky event also reaches subscribers that
        // register later.
        notifyOnloaderVisibilityChange(true);

        CommBus.getInstance().postSticky(new OnloaderVisibilityEvent(true));

        // Cleared again in onEventMainThread when the ad finishes or fails.
        mSchedule.setOpeningAdBeingShown(true);

        pingAnalytics();
	}

    // Posts a navigation event when the ad config asks for the "presby" onloader execution.
    private void launchFramedOnloaderIfRequired()
    {
        AppConfig config = AppConfig.getAppConfig();

        if(config != null)
        {
            AdConfig adConfig = config.getAdConfig();

            if(adConfig != null)
            {
                String oldHouseExecution = adConfig.getOnloaderExecution();

                // The constant is compared first, so a missing execution value counts as false
                // instead of throwing.
                if("presby".equals(oldHouseExecution))
                {
                    CommBus.getInstance().post(new OnloaderAdNavigationEvent());

                }
            }
        }
    }

	private void pingAnalytics()
	{
		// Null after destroy cleared the reference or after the Resources were collected.
		Resources res = mRes.get();

        if (null != res)
        {
            AnalyticEventWatcher.getInstance()
                                .onPageOpened(res.getString(R.string.site_section_launch),
                                              res.getString(R.string.site_subsection_onloader_ad),
                                              res.getString(R.string.page_type_ad),
                                              null);
        }
	}
	
	public boolean isOnloaderAdUp()
	{
		return mIsOnloaderVisible;
	}
	
	
	public void onEventMainThread(@NonNull AdModeNotificationEvent adModeEvent)
	{
		// Uninitialised, or not time for an ad: the event is ignored and the controller stops
		// listening. Other ad states, such as the start event this class posts, fall through the
		// switch and leave it registered.
		if(mIsInit && mSchedule.isTimeForAd())
		{
			switch (adModeEvent.getAdState()) 
			{
	            case AdModeNotificationEvent.FINISHED:
	            case AdModeNotificationEvent.ERROR:

	            	//Reset the Advertising Flags..
	            	mSchedule.setOpeningAdBeingShown(false);
	            	// Records in the schedule that the opening ad has been shown.
	            	mSchedule.setHasShownOpeningAd(true);

	            	notifyOnloaderVisibilityChange(false);
	            	
	            	CommBus.getInstance().postSticky(new OnloaderVisibilityEvent(false));

                    // Stops listening, so events from later ads no longer reach this controller.
                    deregister();
	            	break;
			}
		}
		else
        {
            deregister();
        }
	}


	private void deregister()
	{
	    // The check makes deregister harmless when called from both branches or repeatedly.
	    if(CommBus.getInstance().isRegistered(this))
        {
            CommBus.getInstance().unregister(this);
        }
	}
}
