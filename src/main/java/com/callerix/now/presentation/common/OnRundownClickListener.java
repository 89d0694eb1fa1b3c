package com.callerix.now.presentation.common;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.callerix.now.R;
import com.callerix.now.analytics.omniture.AnalyticEventWatcher;
import com.callerix.now.common.CommBus;
import com.callerix.now.data.playlists.base.AbstractPlaylistQueue;
import com.callerix.now.data.playlists.controller.QueueMaster;
import com.callerix.now.db.now.models.NFLVideo;
import com.callerix.now.events.playlist.PlayNowEvent;
import com.callerix.now.rules.queue.BrowserQueueRules;
import com.callerix.now.util.Logger;

import it.sephiroth.android.library.widget.AdapterView;

import java.lang.ref.WeakReference;

/**
 * A listener class to respond to Android View click events on Rundown items.
 */

public final class OnRundownClickListener implements AdapterView.OnItemClickListener {
    private final static String TAG = "OnRundownClickListener";

    /**
     * Weak so the listener never keeps the Context alive. Once it is collected, a click only logs
     * a warning.
     */
    private final WeakReference<Context> mContext;

    private BrowserQueueRules mQueueRules;

    /**
     * Constructor.
     *
     * @param context The context of the current View.
     */
    public OnRundownClickListener(@NonNull Context context) {
        mContext = new WeakReference<>(context);
        mQueueRules = new BrowserQueueRules();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Context context = mContext.get();
        if (context == null) {
            Logger.w(TAG, "Reference invalid: Context");
        } else {
            // Analytics are logged on every click, including position 0, before any queue work.
            AnalyticEventWatcher.getInstance().logLinkClickThatStartsVideo(
                    context.getString(R.string.omniture_value_video_rundown),
                    context.getString(R.string.omniture_value_watch_now));

            // re-create the Rundown queue to recollect the latest rundown
            AbstractPlaylistQueue rundownPlaylistQueue = mQueueRules.getRundownQueue();

            // load the latest rundown into the queue if not there
            QueueMaster queueMaster = QueueMaster.getInstance();
            // The rundown queue is loaded into QueueMaster only when absent, so repeated clicks do
            // not reload it.
            boolean isLoaded = queueMaster.isPlaylistInQueueMaster(rundownPlaylistQueue);
            if (!isLoaded){
                // did not previously load yet, so load now
                QueueMaster.getInstance().loadPlaylistQueue(rundownPlaylistQueue, false);
            }

            // play the clicked item, except for position 0
            if (position > 0) {
                // Reached only for position > 0, so position 0 loads the queue without posting
                // playback. Adapter items are assumed to be NFLVideo, and null items are skipped.
                NFLVideo v = (NFLVideo)parent.getItemAtPosition(position);
                if(v != null) {
                    CommBus.getInstance().post(new PlayNowEvent(v));
                }
            }
        }
    }
}
