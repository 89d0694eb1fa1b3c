package com.callerix.now.data.playlists.base;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.callerix.now.ads.AdAwarePlayListQueue;
import com.callerix.now.common.CommBus;
import com.callerix.now.common.NflNowApplication;
import com.callerix.now.common.filters.VideoFilter;
import com.callerix.now.data.listeners.QueueUpdateListener;
import com.callerix.now.data.listeners.RundownBarUpdateListener;
import com.callerix.now.db.now.models.NFLVideo;
import com.callerix.now.events.playlist.PlayNowEvent;
import com.callerix.now.events.playlist.StreamedNFLPlaylistEvent;
import com.callerix.now.events.video.player.VideoWatchedEvent;
import com.callerix.now.schedulers.OnRundownScheduler;
import com.callerix.now.services.NowChannelService;
import com.callerix.now.util.Lumberjack;
import com.callerix.now.util.structs.LinkedVideoListSet;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Holds two views of one channel feed. mActivePlaylist has every video received, and
 * mFilteredPlaylist has those passing the current filter. Playback moves rotate the filtered list
 * without removing anything, and its head is the current video. Listener callbacks run on the main
 * looper.
 */
public abstract class AbstractPlaylistQueue implements AdAwarePlayListQueue<NFLVideo>, RundownAwarePlayListQueue
{
    private static final Lumberjack LOG = new Lumberjack(false);
   
    public static final int INVALID_UNIQUE_ID = -1;
    
    private final String TAG = getClass().getSimpleName() + "#" + hashCode();
    
    //Our Playlist Lock Object
    protected final Object mPlaylistLock = new Object();
    /**
     * A separate lock, so watch-time updates never wait on playlist operations.
     */
    private final Object mRundownLock = new Object();
    
    private final int mPlaylistChannel;
    private final String mPlaylistChannelIdString;
    private LinkedVideoListSet mActivePlaylist;
    protected LinkedVideoListSet mFilteredPlaylist;
    
    private OnRundownScheduler mOnRundownScheduler;

    private boolean mIsLoaded;
    private boolean mIsRegistered;
    /**
     * Playlist id of the last accepted batch. It is INVALID_UNIQUE_ID after construction, load and
     * unload.
     */
    private long mUniqueId;
    
    //Playlist Filterer
    private VideoFilter mPlaylistFilter;
    
    private QueueUpdateListener mQueueUpdateListener;

    private RundownBarUpdateListener mRundownUpdateListener;
    
    private Handler mHandler;
    
    public AbstractPlaylistQueue(int channel, String channelIdString)
    {
        mPlaylistChannel = channel;
        mPlaylistChannelIdString = channelIdString;

        mActivePlaylist = new LinkedVideoListSet();
        mUniqueId = INVALID_UNIQUE_ID;
        mIsLoaded = false;
        mIsRegistered = false;

        Context ctx = NflNowApplication.instance().getApplicationContext();
        // Main-looper handler, so listener callbacks reach the UI thread whatever thread delivers
        // the feed.
        mHandler = new Handler(ctx.getMainLooper());

        mFilteredPlaylist = new LinkedVideoListSet();
    }
    
    public void onEvent(@NonNull StreamedNFLPlaylistEvent event)
    {
        synchronized (mPlaylistLock)
        {
            // Batches for other channels are ignored.
            if(event.getChannelId() == mPlaylistChannel)
            {
                // Check to see if we have a new signature. If this is a new signature, it means we
                // have a new set of videos. When that happens we want to clear out our queue
                // and switch to the new feed.
                if(mUniqueId != event.getPlaylistId())
                {
                    LOG.d(TAG, "New signature (Old: %d - New: %d) detected. Resetting the queue and adding %d videos.", mUniqueId, event.getPlaylistId(), event.getVideos().size());
                    mActivePlaylist.clear();
                    mFilteredPlaylist.clear();
                }

                LOG.d(TAG, "%d videos are being added to the playlist queue.", event.getVideos().size());
            
                // Batches sharing an id accumulate. Two batches of 10 under one id leave up to 20
                // videos, while a new id first empties both lists.
                mUniqueId = event.getPlaylistId();
                
                mActivePlaylist.addAll(event.getVideos());
                
                // Only the new batch is filtered, so the existing filtered order and rotation stay
                // as they are.
                List<NFLVideo> basicFilteredVideos = applyBasicFilter(event.getVideos());

                mFilteredPlaylist.addAll(basicFilteredVideos);

                LOG.d(TAG, "Video playlist for Channel %d is %d videos in size.", mPlaylistChannel, mActivePlaylist.size());
                LOG.d(TAG, "Filtered playlist for Channel %d is %d videos in size.", mPlaylistChannel, mFilteredPlaylist.size());

                // The queue listener receives only this batch's filtered videos, not the whole
                // queue.
                notifyQueueUpdateListener(basicFilteredVideos);
                notifyRundownUpdateListener();
            } 
        }
    }
    
    public void addAll(List<NFLVideo> videos)
    {
        synchronized (mPlaylistLock)
        {
    	mActivePlaylist.addAll(videos);
    	List<NFLVideo> filteredVideos = applyBasicFilter(videos);
        mFilteredPlaylist.addAll(filteredVideos);
        }
    }
    
    public void onEvent(@NonNull VideoWatchedEvent watchedEvent)
    {
    	synchronized(mRundownLock)
    	{
    		// Fractions are truncated, so a view time of 90500 ms adds 90 seconds.
    		int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(watchedEvent.getViewTime());
	    	
	    	LOG.d(TAG, "Updating the rundown scheduler: +%d", seconds);
	    	
			// Before load or after unload there is no scheduler and the watch time is dropped.
			if(mOnRundownScheduler != null)
			{
				mOnRundownScheduler.addTime(seconds);
			}
    	}
    }
    
    /**
     * This should be called whenever we wish to start operating on this queue. 
     * It allows this queue to register with the NowChannelService and to be notified when there is queue content to be added.
     * This method can be thought of as a sort of initialization.
     */
    @Override
    public void load()
    {
    	// A fresh scheduler on every load, so watch time from before an unload does not carry
    	// over.
    	mOnRundownScheduler = new OnRundownScheduler();
    	
    	// The first batch after load then counts as a new signature unless its id is also
    	// INVALID_UNIQUE_ID.
    	mUniqueId = INVALID_UNIQUE_ID;
    	mIsLoaded = true;

 		NowChannelService.registerChannel(this, mPlaylistChannel);
 		mIsRegistered = true;

    }
    
    /**
     * This method should be called whenever we wish to stop operating on this queue.
     * It allows this queue to de-register from the NowChannelService so it is no longer notified when there is queue content to be added.
     * This method can be thought of as a sort of tear down.
     */
    @Override
    public void unload()
    {
		NowChannelService.unregisterChannel(this, mPlaylistChannel);
		mIsRegistered = false;

        // Discards pending listener callbacks so none fire after unload.
        mHandler.removeCallbacksAndMessages(null);

		mIsLoaded = false;
		
		mOnRundownScheduler = null;
		// Listeners are dropped here, so a reloaded queue needs them set again.
		mQueueUpdateListener = null;
		mRundownUpdateListener = null;
		
        mActivePlaylist.clear();
        mFilteredPlaylist.clear();
        
		mUniqueId = INVALID_UNIQUE_ID;
    }
    
    //Check to see if we're even listening for media services to update our queue.
    public boolean isRegisteredForUpdates()
    {
    	return mIsRegistered;
    }
    
    @Override
    public void doUpdates(boolean allowUpdates)
    {
    	LOG.d("Battery", "Update Status Change for: %d - Now: %b", mPlaylistChannel, allowUpdates);
    	
        // Registration can only be toggled between load and unload. Otherwise the request is
        // logged and ignored.
        if(mIsLoaded)
        {
            if(allowUpdates)
            {
                NowChannelService.registerChannel(this, mPlaylistChannel);
                mIsRegistered = true;
            }
            else
            {
                NowChannelService.unregisterChannel(this, mPlaylistChannel);
                mIsRegistered = false;

                // Pending listener callbacks are discarded while updates are off.
                mHandler.removeCallbacksAndMessages(null);
            }
        }
        else
        {
            LOG.e(TAG, "Unable to change update status. Queue is not loaded!");
        }
    }
    
    public List<NFLVideo> getAllVideosInQueue()
    {
        synchronized (mPlaylistLock)
        {
            // A copy, so callers can iterate without holding the lock.
            return new ArrayList<NFLVideo>(mFilteredPlaylist);
        }
    }

    /**
     * Gets the current top item in the queue. (Will NOT remove it from the queue)
     * @return The Video object on Top of the queue or null if the queue is empty.
     */
    @Override
    public @Nullable NFLVideo current()
    {
        synchronized (mPlaylistLock)
        {
            return mFilteredPlaylist.peek();
        }
    }

    /**
     * Gets the next {count} number of videos in the playlist. (Will NOT remove them from the queue)
     * 
     * If the queue does not have enough items to return the requested number of elements,
     * then as many items as possible will be returned. If 0 items are requested or if
     * queue is currently empty, an empty array will be returned.
     * 
     * @param count How many items are to be returned from the top of the queue.
     * @return Filled with as many elements as possible to meet requested number. (May be empty).
     */
    @Override
    public @NonNull NFLVideo[]  next(int count)
    {
        synchronized (mPlaylistLock)
        {
            if(count <= 0)
            {
                LOG.w(TAG, "Count is invalid - %d | Assuming value - %d", count, Math.abs(count));
            }

            // A negative count is used as its magnitude. On a 5-video queue, next(-3) returns 3
            // videos and next(8) returns 5.
            int actualCount = Math.min(Math.abs(count), mFilteredPlaylist.size());

            List<NFLVideo> listOfVideos = mFilteredPlaylist.subList(0, actualCount);

            NFLVideo[] vids = new NFLVideo[listOfVideos.size()];
            listOfVideos.toArray(vids);

            return vids;
        }
    }
    
    /**
     * Removes current from the queue then adds current back to the end of the queue.
     * NOP if the queue is currently empty.
     */
    @Override
    public void advance()
    {
        synchronized (mPlaylistLock)
        {
        	LOG.d(TAG, "Advancing to the next video.");

            // Rotates instead of removing: [A,B,C] becomes [B,C,A] and the size is unchanged.
            NFLVideo video = mFilteredPlaylist.isEmpty() ? null : mFilteredPlaylist.pop();

            notifyRundownUpdateListener();
            notifyQueueUpdateListener();

            if(video != null)
            {
                mFilteredPlaylist.add(video);
            }
        }
    }

    public void advanceTo(@NonNull NFLVideo destinationVideo)
    {
        synchronized (mPlaylistLock)
        {
            LOG.d(TAG, "Advancing to video: %s.", destinationVideo.getShortHeadline());

            // For a video at index 2 the head rotates twice. An absent video gives -1, so nothing
            // rotates but listeners are still notified.
            int videoIndex = mFilteredPlaylist.indexOf(destinationVideo);

            for(int advanceIndex = 0; advanceIndex < videoIndex; advanceIndex++)
            {
                NFLVideo video = mFilteredPlaylist.isEmpty() ? null : mFilteredPlaylist.pop();

                if(video != null)
                {
                    mFilteredPlaylist.add(video);
                }
            }

            notifyRundownUpdateListener();
            notifyQueueUpdateListener();
        }

    }

    /**
     *  Remove the last video in the queue and pushes it to the top.
     *  NOP if the queue is empty.
     */
    @Override
    public void backtrack()
    {
        synchronized (mPlaylistLock)
        {
            NFLVideo video = mFilteredPlaylist.isEmpty() ? null : mFilteredPlaylist.removeLast();

            if(video != null)
            {
                mFilteredPlaylist.push(video);
            }
        }
    }
    
    /**
     * Promote a video to the top of the queue immediately.
     * 
     *  If the video is NOT currently on the queue the queue will remain unaltered.
     *  If the video is already on top, this method have no effect.
     *  NOP if the queue is currently empty.
     */
    @Override
    public void promote(@NonNull NFLVideo video)
    {
        synchronized (mPlaylistLock)
        {
            // Rotation keeps relative order, so promoting C in [A,B,C] gives [C,A,B].
            if(mFilteredPlaylist.indexOf(video) != -1)
            {
                while(true)
                {
                    NFLVideo poppedVideo = mFilteredPlaylist.peek();

                    if(poppedVideo.equals(video))
                    {
                        break;
                    }

                    mFilteredPlaylist.add(mFilteredPlaylist.remove());
                }
            }

            notifyRundownUpdateListener();
            notifyQueueUpdateListener();
        }
    }

    /**
     * Denotes whether this queue has been 'loaded' or not.
     * This is a convenience method to check if this queue is registered with the NowChannelService.
     * 
     * Once this queue has been loaded using the call to load(), loaded will be true until unload has been called.
     * @return true if loaded, false if not.
     */
    @Override
    public boolean isLoaded()
    {
        return mIsLoaded;
    }
    
    public void setQueueUpdateListener(@NonNull QueueUpdateListener listener)
    {
        mQueueUpdateListener = listener;
    }

    public boolean isQueueUpdateListenerRegistered()
    {
    	return (mQueueUpdateListener != null);
    }
    
    public void setRundownUpdateListener(@NonNull RundownBarUpdateListener listener)
    {
        mRundownUpdateListener = listener;
    }

    public void requestRundownRefresh()
    {
    	notifyRundownUpdateListener();
    }
    
    /**
     * The filter runs over the full active list, so videos an earlier filter dropped can come
     * back.
     */
    public void setPlaylistFilter(@NonNull VideoFilter filter)
    {
        synchronized (mPlaylistLock)
        {
            mPlaylistFilter = filter;

            //This allows the filter to NOT move the currently playing video.
            //We just want to swap upcoming videos.

            //Move our current video to the top of the list for safe-keeping.
            NFLVideo mCurrent = mFilteredPlaylist.peek();

            if(mCurrent != null)
            {
                //This will hopefully put our current at the top of the list.
                while(mCurrent != mActivePlaylist.peek())
                {
                    mActivePlaylist.add(mActivePlaylist.remove());
                }

            }

            // With the filter set just above, this always builds a new list instead of sharing
            // mActivePlaylist.
            mFilteredPlaylist = applyFilter(mActivePlaylist);

            LOG.d(TAG, "Playlist filter has changed. Total Videos: %d - Filtered Total: %d", mActivePlaylist.size(), mFilteredPlaylist.size());
        }
    }
    

    private List<NFLVideo> applyBasicFilter(@NonNull List<NFLVideo> videos)
    {
        // Without a filter, the caller's list itself is returned.
        return (mPlaylistFilter != null)? mPlaylistFilter.filter(videos) : videos;
    }

    private LinkedVideoListSet applyFilter(@NonNull LinkedVideoListSet videos)
    {
        // Without a filter, the same instance is returned, not a copy.
        return (mPlaylistFilter != null)? new LinkedVideoListSet(mPlaylistFilter.filter(videos)) : videos;
    }
    
    public void removePlaylistFilter()
    {
       synchronized (mPlaylistLock)
       {
           mPlaylistFilter = null;

           NFLVideo mCurrent = mFilteredPlaylist.peek();

           // Identity comparison. The active list is rotated so the current video heads the
           // rebuilt filtered list.
           while(mCurrent != null && mCurrent != mActivePlaylist.peek())
           {
               mActivePlaylist.add(mActivePlaylist.remove());
           }

           // A copy, so rotating the filtered queue never reorders the active list.
           mFilteredPlaylist = new LinkedVideoListSet(mActivePlaylist);

           LOG.d(TAG, "Removing playlist filter.");
       }
    }
    
    public void clearQueueUpdateListener()
    {
        mQueueUpdateListener = null;
    }
    
    public void clearRundownUpdateListener()
    {
        mRundownUpdateListener = null;
    }

    //
    // Convenience Methods
    //
    
    /**
     * Method determines if it's time to show a rundown video by amount of content watched since showing one last.
     * @return true if it's been long enough since a rundown video was shown, false otherwise or if the rundown scheduler is not ready
     */
    @Override
    public boolean isTimeForRundownVideo()
    {
    	synchronized(mRundownLock)
    	{
    		// False before load and after unload, when no scheduler exists.
    		return (mOnRundownScheduler != null && mOnRundownScheduler.isRundownShowTime());
    	}
    }

    @Override
    public int getPlaylistSize()
    {
        synchronized (mPlaylistLock)
        {
            return mFilteredPlaylist.size();
        }
    }

    
    private void notifyQueueUpdateListener()
    {
        Runnable runOnMainThread = new Runnable()
        {
            @Override
            public void run()
            {
                if(mQueueUpdateListener != null)
                {
                    // Sends an empty list: the order changed but no videos were added.
                    mQueueUpdateListener.onQueueUpdate(new ArrayList<NFLVideo>());
                }
            }
        };

        mHandler.post(runOnMainThread);
    }

    private void notifyRundownUpdateListener()
    {
        Runnable runOnMainThread = new Runnable()
        {
            @Override
            public void run()
            {
                if(mRundownUpdateListener != null)
                {
                    mRundownUpdateListener.onRundownUpdate(mFilteredPlaylist);
                }
            }
        };

        mHandler.post(runOnMainThread);
    }
    
    private void notifyQueueUpdateListener(@Nullable final List<NFLVideo> additionalVideos)
    {
        Runnable runOnMainThread = new Runnable()
        {
            @Override
            public void run()
            {
                // A null batch posts a callback that does nothing.
                if(mQueueUpdateListener != null && additionalVideos != null)
                {
                    mQueueUpdateListener.onQueueUpdate(additionalVideos);
                }
            }
        };

        mHandler.post(runOnMainThread);
    }

    @Override
    public String getChannelIdString()
    {
        return mPlaylistChannelIdString;
    }
    
    @Override
    public int getChannel()
    {
        return mPlaylistChannel;
    }

	@Override
	public void forwardTo(String cmsId)
	{
		// -1 means play without a seek position.
		forwardTo(cmsId, -1);
	}

	@Override
	public void forwardTo(String cmsId, int newSeekPosition)
    {
        LOG.d(TAG, "Advancing to %s @ %d.", cmsId, newSeekPosition);

        // Remembers the first video rotated past. Meeting it again means a full lap, which ends
        // the loop even if cmsId was not found.
        String cmsIdLoopBreaker = null;
        NFLVideo video;
        String newCmsId;

        // Rotate the queue until the requested video has been played through or the queue wrapped around.
        synchronized (mPlaylistLock)
        {
        do
        {
            // On an empty queue, nothing is posted or notified.
            video = mFilteredPlaylist.isEmpty() ? null : mFilteredPlaylist.pop();

            if(video == null)
            {
                return;
            }

            mFilteredPlaylist.add(video);

            newCmsId = video.getVideoIdentifier();

            if(cmsIdLoopBreaker == null)
            {
                cmsIdLoopBreaker = newCmsId;
            }
            else if(cmsIdLoopBreaker.equals(newCmsId))
            {
                break;
            }
        }
        while(!cmsId.equals(newCmsId));
        }

        // The played video is now at the tail: forwardTo("B") on [A,B,C] leaves [C,A,B] and plays
        // B. If cmsId is absent, the original head is played and the queue ends rotated by one.
        if(newSeekPosition < 0)
        {
            CommBus.getInstance().post(new PlayNowEvent(video));
        }
        else
        {
            CommBus.getInstance().post(new PlayNowEvent(video, newSeekPosition));
        }

        notifyRundownUpdateListener();
        notifyQueueUpdateListener();
    }
}
