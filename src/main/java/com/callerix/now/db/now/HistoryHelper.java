/*
 * Records and queries the user's watch history through NowDBHelper, which every method uses.
 * markWatched and deleteOldHistory run their database work on the io scheduler and report failures
 * only through GenericErrorObserver, so callers get no result back. The lookup methods run their
 * queries on the calling thread, either at call time or, for findVideosInHistory, when the
 * returned Observable is subscribed.
 */
package com.callerix.now.db.now;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.callerix.now.db.now.models.NFLHistory;
import com.callerix.now.db.now.models.NFLPlaylist;
import com.callerix.now.db.now.models.NFLVideo;
import com.callerix.now.observers.GenericErrorObserver;
import com.callerix.now.sync.identity.Me;
import com.callerix.now.util.Lumberjack;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Helps with updating the History playlist.
 */
public class HistoryHelper {
    private static final String TAG = "HistoryHelper";
    private static final Lumberjack LOG = new Lumberjack(false);

    public static final int MAX_HISTORY_MONTHS = 3;

    private final NowDBHelper mDBHelper;

    public HistoryHelper(@NonNull Context context) {
        mDBHelper = new NowDBHelper(context);
    }

    public void markWatched(@NonNull final NFLVideo video) {
        // This is fire-and-forget: the write runs on an io thread after this method returns. Any
        // exception ends in onError and is handled by the observer with the message below.
        Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                try {
                    Me me = Me.getMe();
                    // A missing identity or account name stops before any write, since each
                    // history row is built with the account name.
                    if (me == null || me.getAccountName() == null) {
                        subscriber.onError(new NullPointerException("User identity is null!"));
                        return;
                    }

                    NFLHistory history = new NFLHistory(me.getAccountName(), video);
                    mDBHelper.insert(history);

                    // Also update the History playlist so they can see in it real-time
                    NFLPlaylist playlist = mDBHelper.findPlaylistByIdentifier(String.valueOf(-1776));
                    // If that playlist row does not exist, only the history row is written.
                    // Otherwise its video list is replaced by the full history and saved again.
                    if (playlist != null) {
                        playlist.setVideos(mDBHelper.findHistory());
                        mDBHelper.insert(playlist);
                    }
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        })
        .subscribeOn(Schedulers.io())
        .subscribe(new GenericErrorObserver("Video was not marked as watched!"));
    }

    @NonNull
    public Observable<NFLHistory> findVideosInHistory(@NonNull List<NFLVideo> videos) {
        // The list is copied into an array now, but each lookup runs per video at subscription,
        // and a video not found in history can map to null.
        return Observable.from(videos.toArray(new NFLVideo[videos.size()]))
                .map(new FindHistoricalVideosFunc());
    }

    public void deleteOldHistory() {
        // The log quotes MAX_HISTORY_MONTHS, but clearOldHistory takes no argument, so the cutoff
        // is set inside NowDBHelper.
        LOG.d(TAG, "Clearing out any history older than %d months", MAX_HISTORY_MONTHS);
        Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                try {
                    mDBHelper.clearOldHistory();
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        })
        .subscribeOn(Schedulers.io())
        .subscribe(new GenericErrorObserver("Unable to clear old history!"));
    }

    @NonNull
    public Observable<NFLVideo> getHistoricalVideos() {
        // Unlike findVideosInHistory, the query runs immediately on the calling thread and the
        // Observable only replays its result.
        List<NFLVideo> videos = mDBHelper.findHistory();
        return Observable.from(videos.toArray(new NFLVideo[videos.size()]));
    }

    @Nullable
    public NFLHistory findVideoInHistory(@NonNull final NFLVideo video) {
        return mDBHelper.findVideoInHistory(video);
    }

    private final class FindHistoricalVideosFunc implements Func1<NFLVideo, NFLHistory> {
        @Nullable
        @Override
        public NFLHistory call(@NonNull NFLVideo video) {
            return mDBHelper.findVideoInHistory(video);
        }
    }
}
