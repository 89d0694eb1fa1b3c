package com.callerix.now.widgets.playlists.headers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.callerix.now.R;
import com.callerix.now.api.nflnow.model.channel.ChannelListingPromo;
import com.callerix.now.common.filters.HistoryVideoFilter;
import com.callerix.now.common.filters.VideoFilter;
import com.callerix.now.util.Logger;
import com.callerix.now.widgets.playlists.FilterView;
import com.callerix.now.widgets.playlists.banners.BannerView;

import java.util.List;

/**
 * Header view for the ChannelHistory channel content video playlist view
 */
public class HistoryHeaderView extends FilterView {
    private static final String TAG = "HistoryHeaderView";

    private Spinner mFilter2Spinner;
    private Spinner mMonthSpinner;
    private TextView mQuantityText;
    private TextView mTotalText;
    private CheckBox mUnwatchedOnlyCheckBox;
    private BannerView mBannerView;
    private TextView mUnwatchedOnlyText;

    private String mMonth = null;

    public HistoryHeaderView(Context context) {
        super(context);
        init();
    }

    /**
     * generates a  VideoFilter that filters out videos by user's selected choices or no filter if non selected.
     *
     * @return the filter based on user's selected choices.
     */
    @Override
    public VideoFilter getFilter() {
        // A null month means no month filtering. The filter gets the application context, not this
        // view's context.
        return new HistoryVideoFilter(mMonth, getContext().getApplicationContext());
    }

    private void init() {
        // Reuses the channel content layout. Its team spinner serves as the month filter, and the
        // controls this list does not use are hidden below.
        LayoutInflater.from(getContext()).inflate(R.layout.list_header_channel_content, this, true);

        // banner data is not used on the Channel History video list video
        mBannerView = (BannerView) findViewById(R.id.channel_content_banner_view);
        mBannerView.setVisibility(GONE);

        // month filter
        mMonthSpinner = (Spinner) findViewById(R.id.team_spinner);
        mMonthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the "Months" hint that setupMonthFilters inserts, so selecting it
                // clears the filter.
                mMonth = (position == 0) ? null : (String) mMonthSpinner.getAdapter().getItem(position);
                onFilterChange();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                mMonth = null;
                onFilterChange();
            }
        });

        // second filter is not used on the Channel History video list view
        mFilter2Spinner = (Spinner) findViewById(R.id.week_spinner);
        mFilter2Spinner.setVisibility(GONE);

        // total videos quantity
        mQuantityText = (TextView) findViewById(R.id.content_videos_number);
        mTotalText = (TextView) findViewById(R.id.content_total_videos);

        // unwatched videos filter not used for Channel History video list view
        mUnwatchedOnlyCheckBox = (CheckBox) findViewById(R.id.unwatched_checkbox);

        // The checkbox has no listener, so hiding it and its label keeps unwatched state out of
        // the filter entirely.
        mUnwatchedOnlyText = (TextView) findViewById(R.id.static_unwatched_text);
        mUnwatchedOnlyText.setVisibility(View.GONE);
        mUnwatchedOnlyCheckBox.setVisibility(GONE);

        // Makes the header itself focusable. The listener only logs the focusable children, and it
        // runs on both gaining and losing focus.
        setFocusable(true);
        setFocusableInTouchMode(true);
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // log the views contained in this one that are focusable
                Logger.d(TAG, "Header view focusables:");
                for (View view : HistoryHeaderView.this.getFocusables(View.FOCUS_UP)) {
                    Logger.d(TAG, " - " + view);
                }
            }
        } );
    }

    public void setQuantityVideo(int quantity) {
        mQuantityText.setText(Integer.toString(quantity));
    }

    public void setTotalVideo(int total) {
        mTotalText.setText(Integer.toString(total));
    }

    public void setPromo(ChannelListingPromo promo) {
        // no promos on the ChannelHistory video list
    }

    /**
     * set up the month selection filter for this channel data.
     */
    public void setupMonthFilters(List<String> availableMonths) {
        // add a hint to the first position of the month spinner
        availableMonths.add(0, "Months");
        // Inserting at index 0 requires a mutable list and shifts the caller's months down one
        // place. This matches the position-0 hint check in the listener.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.spinner_dropdown_item, availableMonths);
        mMonthSpinner.setAdapter(adapter);
    }
}
