/*
 * Header for Fantasy Players video content in the Gameday channel that only shows video counts. It
 * inflates its layout, hides the filter bar and returns a pass-through filter, so no video is
 * filtered out. Unlike the other Gameday headers it holds no banner view.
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

/**
 * the header view for GameDay channel, Fantasy Players video content.
 */
public class GameDayFantasyPlayersContentHeaderView extends FilterView {

    private TextView mTotalText;
    private TextView mQuantityText;
    private LinearLayout mFilterBar;

    public GameDayFantasyPlayersContentHeaderView(Context context) {
        super(context);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.list_header_fantasy_players_content, this, true);

        mFilterBar = (LinearLayout) findViewById(R.id.filter_bar);
        // Hidden because getFilter applies no filtering, so filter controls would have no effect.
        mFilterBar.setVisibility(GONE);

        // total videos quantity
        mQuantityText = (TextView) findViewById(R.id.content_videos_number);
        mTotalText = (TextView) findViewById(R.id.content_total_videos);
    }

    @Override
    public VideoFilter getFilter() {
        return new PassThroughVideoFilter();
    }

    /**
     * Both setters write the number as plain decimal text, for example 7 shows as "7".
     */
    public void setQuantityVideo(int quantity) {
        mQuantityText.setText(Integer.toString(quantity));
    }

    public void setTotalVideo(int total) {
        mTotalText.setText(Integer.toString(total));
    }
}
