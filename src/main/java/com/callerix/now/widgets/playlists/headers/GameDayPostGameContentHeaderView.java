/*
 * Header for post game content in the Gameday channel that shows a post game banner and video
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
import com.callerix.now.widgets.playlists.banners.GameDayPostGameContentBannerView;

/**
 * The header view for Gameday channel, Post Game video content.
 */
public class GameDayPostGameContentHeaderView extends FilterView {

    private TextView mTotalText;
    private TextView mQuantityText;
    private LinearLayout mFilterBar;
    private GameDayPostGameContentBannerView mBannerView;

    public GameDayPostGameContentHeaderView(Context context) {
        super(context);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.list_header_postgame_content, this, true);

        // display post game update banner for the GameDay Channel
        mBannerView = (GameDayPostGameContentBannerView) findViewById(R.id.banner_view);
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
    public GameDayPostGameContentBannerView getBannerView() {
        return mBannerView;
    }
}
