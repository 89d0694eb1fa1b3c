/*
 * Shows a grid of videos whose content is supplied by subclasses: the full list, a filter, an
 * optional header and the handling of a tapped video. The full list is kept in mAllVideos.
 * onFilterChanged or onPlaylistChanged re-fetch that list, run it through the filter and push the
 * result into the grid adapter. Because the adapter is created in onCreateView, these change
 * methods must not run before the view exists. The class also overrides the miniplayer defaults so
 * that every control capability query returns true.
 */
package com.callerix.now.fragments.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.ami.fundapter.BindDictionary;
import com.ami.fundapter.FunDapter;
import com.ami.fundapter.extractors.StringExtractor;
import com.ami.fundapter.interfaces.DynamicImageLoader;
import com.callerix.now.R;
import com.callerix.now.ads.AdAwarePlayListQueue;
import com.callerix.now.common.PicLoader;
import com.callerix.now.common.filters.VideoFilter;
import com.callerix.now.db.now.models.NFLVideo;
import com.callerix.now.util.Lumberjack;
import com.callerix.now.util.URLExtractor;
import com.callerix.now.widgets.VideoControls;

import java.util.ArrayList;
import java.util.List;

/**
 * Base fragment that handles all the playlist-based fragments in the app.
 *
 */
public abstract class BasePlaylistFragment extends BaseMiniplayerFragment implements VideoControls.OnGeneralControlsListener {
    private static final String TAG = "BasePlaylistFragment";

    private static final Lumberjack LOG = new Lumberjack(false);

    private GridView mGridView;

    private FunDapter<NFLVideo> mAdapter;

    /**
     * Unfiltered source list; empty after onCreate and replaced by getAllVideos() on each change.
     */
    private List<NFLVideo> mAllVideos;

    /**
     * Reset to an empty list on every view creation, then replaced by the filter output.
     */
    private List<NFLVideo> mFilteredVideos;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mAllVideos = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playlist_content, container, false);

        this.mFilteredVideos = new ArrayList<>();
        this.mGridView = (GridView) view.findViewById(R.id.channel_grid);

        // The adapter starts with the unfiltered list and shows filtered data only after the first
        // applyFilter call.
        this.mAdapter = new FunDapter<>(getActivity(), this.mAllVideos, R.layout.list_item_content_video, buildDictionary());

        ViewGroup holder = (ViewGroup) view.findViewById(R.id.header_layout);
        View headerView = getHeaderView();
        // The header is optional; a null return leaves the header holder empty.
        if (headerView != null) {
            // A view can have only one parent, and Android throws when a view with a parent is
            // added. Detaching it first lets the same header instance be reused when the view is
            // recreated.
            ViewParent headerParentView = headerView.getParent();
            if (headerParentView != null && headerParentView instanceof ViewGroup) {
                ((ViewGroup) headerParentView).removeView(headerView);
            }

            holder.addView(headerView);
        }

        this.mGridView.setAdapter(this.mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read from the adapter so the position matches the filtered data
                // currently shown, not mAllVideos.
                onVideoSelected(mAdapter.getItem(position));
            }
        });

        return view;
    }

    /**
     * Same steps as onPlaylistChanged: the full list is re-fetched before filtering.
     */
    protected void onFilterChanged() {
        LOG.d(TAG, "Filter has changed.");
        this.mAllVideos = getAllVideos();
        applyFilter();
    }

    protected void onPlaylistChanged() {
        LOG.d(TAG, "Playlist has changed.");
        this.mAllVideos = getAllVideos();
        applyFilter();
    }


    protected abstract VideoFilter getVideoFilter();

    protected abstract List<NFLVideo> getAllVideos();

    protected abstract View getHeaderView();

    protected abstract void onVideoSelected(@NonNull NFLVideo video);

    protected List<NFLVideo> getFilteredVideos() {
        return this.mFilteredVideos;
    }

    protected abstract AdAwarePlayListQueue getPlaylistQueue();


    /**
     * Example: if getAllVideos returns 10 videos and the filter keeps 4, the grid shows 4 and
     * getFilteredVideos returns those same 4.
     */
    private void applyFilter() {
        LOG.d(TAG, "Applying the filter.");
        VideoFilter filter = getVideoFilter();
        this.mFilteredVideos = filter.filter(this.mAllVideos);
        LOG.d(TAG, "Showing %d filtered videos.", this.mFilteredVideos.size());
        this.mAdapter.updateData(mFilteredVideos);
    }

    /**
     * Each grid cell binds a thumbnail, loaded from the URL given by URLExtractor, and a title
     * built from the video's full headline.
     */
    private BindDictionary<NFLVideo> buildDictionary() {
        BindDictionary<NFLVideo> videoDictionary = new BindDictionary<>();
        videoDictionary.addDynamicImageField(R.id.video_thumbnail, new URLExtractor(), new NFLThumbnailLoader());
        videoDictionary.addStringField(R.id.video_title, new ItemTextLoader());
        return videoDictionary;
    }

    private static final class ItemTextLoader implements StringExtractor<NFLVideo> {
        @Override
        public String getStringValue(NFLVideo item, int position) {
            return item.getFullHeadline();
        }
    }

    private static final class NFLThumbnailLoader implements DynamicImageLoader {
        private static final int MAX_IMAGE_WIDTH_PX = 300;
        private static final int MAX_IMAGE_HEIGHT_PX = 175;

        @Override
        public void loadImage(String url, ImageView view) {
            LOG.d(TAG, "Loading thumbnail: %s", url);
            // Loading is handed to PicLoader with the target view.
            PicLoader.loadImage(url, view);
        }
    }

    protected void zoomIn() {
        // The lookup also re-registers this fragment as the controls listener. The possibly null
        // widget is passed to onZoomIn, which does nothing unless a subclass overrides it.
        onZoomIn(getMiniplayerControlsWidget());
    }

    @Override
    public void onZoomOut(VideoControls controls) {

    }

    @Override
    public void onShare(VideoControls controls) {

    }

    @Override
    public void onWhy(VideoControls widget) {

    }

    @Override
    public void onQuality(VideoControls widget) {

    }

    /**
     * Unlike the miniplayer base, every capability query here returns true, while the action
     * callbacks stay empty.
     */
    @Override
    public boolean isSkipEnabled(VideoControls controls) {
        return true;
    }

    @Override
    public boolean isRundownEnabled(VideoControls controls) {
        return true;
    }

    @Override
    public boolean isNextAndPreviousSwipeEnabled(VideoControls controls) {
        return true;
    }

    @Override
    public boolean canScrub(VideoControls controls) {
        return true;
    }

    @Override
    public boolean canVote(VideoControls widget) {
        return true;
    }
}
