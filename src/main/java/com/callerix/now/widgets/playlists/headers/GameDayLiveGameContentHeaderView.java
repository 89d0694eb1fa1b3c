/*
 * Header for live game content in the Gameday channel that shows a live game banner and video
 * counts without any filtering. It inflates its layout, hides the filter bar, and getFilter always
 * returns a pass-through filter. Callers set the counts through the two setters and reach the
 * banner through getBannerView to fill it.
 */
package com.callerix.now.widgets.playlists.headers;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callerix.now.R;
import com.callerix.now.common.filters.PassThroughVideoFilter;
import com.callerix.now.common.filters.VideoFilter;
import com.callerix.now.widgets.playlists.FilterView;
import com.callerix.now.widgets.playlists.banners.GameDayLiveGameContentBannerView;

/**
 * the view header to display the Gameday channel live game content
 */
public class GameDayLiveGameContentHeaderView extends FilterView {

    private TextView mTotalText;
    private TextView mQuantityText;
    private GameDayLiveGameContentBannerView mBannerView;
    private LinearLayout mFilterBar;

    public GameDayLiveGameContentHeaderView(Context context) {
        super(context);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.list_header_live_content, this, true);

        // display updated live game update banner for the GameDay Channel
        mBannerView = (GameDayLiveGameContentBannerView) findViewById(R.id.banner_view);
        mFilterBar = (LinearLayout) findViewById(R.id.filter_bar);
        // Hidden because getFilter applies no filtering, so filter controls would have no effect.
        mFilterBar.setVisibility(GONE);

        // total videos quantity
        mQuantityText = (TextView) findViewById(R.id.content_videos_number);
        mTotalText = (TextView) findViewById(R.id.content_total_videos);
    }

    @Override
    public VideoFilter getFilter() {
        // A new pass-through filter on each call, so this header never narrows the list.
        return new PassThroughVideoFilter();
    }

    public void setQuantityVideo(int quantity) {
        mQuantityText.setText(Integer.toString(quantity));
    }

    public void setTotalVideo(int total) {
        mTotalText.setText(Integer.toString(total));
    }

    /**
     * Hands out the banner so its owner can fill it; this class puts no data into it itself.
     */
    public GameDayLiveGameContentBannerView getBannerView() {
        return mBannerView;
    }
}
