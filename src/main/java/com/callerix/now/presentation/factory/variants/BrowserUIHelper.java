/*
 * Declares the extra callbacks a browser screen helper takes on top of UIHelper: an optional
 * controls listener, next-item refresh, loading toggle, playlist load and channel banner update.
 */
package com.callerix.now.presentation.factory.variants;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.callerix.now.data.playlists.base.AbstractPlaylistQueue;
import com.callerix.now.data.playlists.base.PlayListQueue;
import com.callerix.now.db.now.models.NFLVideo;
import com.callerix.now.widgets.VideoControls;
import com.callerix.now.widgets.playlists.banners.BannerView;

public interface BrowserUIHelper extends UIHelper {
    @Nullable VideoControls.OnGeneralControlsListener getVideoControlsListener();
    /**
     * The queue may be null, so implementations must handle having no queue to show a next item
     * from.
     */
    void updateNext(@Nullable PlayListQueue<NFLVideo> playListQueue);
    void updateUIDuringOnloader(boolean onLoader);
    void onPlaylistLoad(@NonNull AbstractPlaylistQueue playListQueue);
    void updateChannelList(BannerView bannerView);
}
