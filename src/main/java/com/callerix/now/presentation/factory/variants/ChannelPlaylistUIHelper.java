/*
 * Extends the UIHelper lifecycle with the callbacks a channel playlist screen needs: video
 * selection, rundown updates with or without a new list, loading-state toggles, rule load and
 * unload, playlist load and filter changes. getHeaderView and getVideoControlsListener may return
 * null, and setFilterChangeListener accepts null.
 */
package com.callerix.now.presentation.factory.variants;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.callerix.now.data.playlists.base.AbstractPlaylistQueue;
import com.callerix.now.db.now.models.NFLVideo;
import com.callerix.now.rules.entitlement.BannerEntitlementRules;
import com.callerix.now.widgets.VideoControls;
import com.callerix.now.widgets.playlists.FilterView;

import java.util.List;

public interface ChannelPlaylistUIHelper extends UIHelper {
    @Nullable VideoControls.OnGeneralControlsListener getVideoControlsListener();
    void onVideoSelected(@NonNull NFLVideo currentVideo);
    void onRundownUpdate(@NonNull List<NFLVideo> videos);
    void onRundownUpdate();
    @Nullable View getHeaderView(BannerEntitlementRules bannerEntitlementRules);
    void updateUIDuringOnloader(boolean onLoader);
    void onRulesLoad();
    void onRulesUnload();
    void onPlaylistLoad(@NonNull AbstractPlaylistQueue playListQueue);
    void setFilterChangeListener(@Nullable FilterView.OnFilterChangeListener listener);
}
