/*
 * Header for a channel's video list that lets the user narrow videos by team, week and unwatched
 * status, and shows a banner plus video counts. The constructor inflates the layout and wires each
 * control to one of three fields; every change updates its field and then calls the inherited
 * onFilterChange. getFilter turns those fields into a new ChannelContentVideoFilter, where a null
 * team or week and false for unwatched mean no narrowing on that criterion. The spinners have no
 * items until setupTeamFilter and setupWeekFilter are called, and the count texts are filled
 * through the quantity setters.
 */
package com.callerix.now.widgets.playlists.headers;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.callerix.now.R;
import com.callerix.now.api.nflnow.model.channel.ChannelListingPromo;
import com.callerix.now.common.filters.ChannelContentVideoFilter;
import com.callerix.now.common.filters.VideoFilter;
import com.callerix.now.rules.entitlement.BannerEntitlementRules;
import com.callerix.now.widgets.playlists.FilterView;
import com.callerix.now.widgets.playlists.banners.BannerView;

import java.util.ArrayList;
import java.util.Set;

public class ChannelContentHeaderView extends FilterView {

    private Spinner mTeamSpinner;
    private Spinner mWeekSpinner;
    private TextView mQuantityText;
    private TextView mTotalText;
    private CheckBox mUnwatchedOnlyCheckBox;
    private BannerView mBannerView;

    /**
     * Current filter choices; team and week stay null while the hint at position 0 is selected or
     * nothing is selected.
     */
    private String mTeam = null;
    private Integer mWeek = null;
    private boolean mUnwatchedOnly = false;
    private BannerEntitlementRules mBannerEntitlementRules;

    public ChannelContentHeaderView(Context context, BannerEntitlementRules bannerEntitlementRules) {
        super(context);
        // Assigned before init runs because init passes the rules on to the banner view.
        mBannerEntitlementRules = bannerEntitlementRules;
        init();
    }

    /**
     * generates a  VideoFilter that filters out videos by user's selected choices or no filter if non selected.
     *
     * @return the filter based on user's selected choices.
     */
    @Override
    public VideoFilter getFilter() {
        // Builds a fresh filter from the current choices on every call, so a filter taken earlier
        // does not see later selections.
        return new ChannelContentVideoFilter(mTeam, mWeek, mUnwatchedOnly);
    }

    private void init() {
        // Attaches the inflated layout to this view, which is what lets the findViewById calls
        // below find its children.
        LayoutInflater.from(getContext()).inflate(R.layout.list_header_channel_content, this, true);

        // banner data
        mBannerView = (BannerView) findViewById(R.id.channel_content_banner_view);
        mBannerView.init(mBannerEntitlementRules);

        // team filter
        mTeamSpinner = (Spinner) findViewById(R.id.team_spinner);
        mTeamSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 holds the hint entry and maps to no team; any other position takes
                // that item's text as the team.
                mTeam = (position == 0) ? null : (String) mTeamSpinner.getAdapter().getItem(position);
                onFilterChange();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                mTeam = null;
                onFilterChange();
            }
        });

        // week filter
        mWeekSpinner = (Spinner) findViewById(R.id.week_spinner);
        mWeekSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A non-hint item must be a numeric string, for example "5" becomes 5; any other
                // text makes parseInt throw NumberFormatException.
                mWeek = (position == 0) ? null : Integer.parseInt((String) mWeekSpinner.getAdapter().getItem(position));
                onFilterChange();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                mWeek = null;
                onFilterChange();
            }
        });

        // total videos quantity
        mQuantityText = (TextView) findViewById(R.id.content_videos_number);
        mTotalText = (TextView) findViewById(R.id.content_total_videos);

        // unwatched videos filter
        mUnwatchedOnlyCheckBox = (CheckBox) findViewById(R.id.unwatched_checkbox);
        mUnwatchedOnlyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The box's own state equals isChecked here, so the field always mirrors what the
                // user sees.
                mUnwatchedOnly = mUnwatchedOnlyCheckBox.isChecked();
                onFilterChange();
            }
        });
    }

    public void setQuantityVideo(int quantity) {
        mQuantityText.setText(Integer.toString(quantity));
    }

    public void setTotalVideo(int total) {
        mTotalText.setText(Integer.toString(total));
    }

    /**
     * Puts one number in both texts, for example 12 sets the shown and the total count to "12".
     */
    public void setVideoQuantity(int quantity) {
        setQuantityVideo(quantity);
        setTotalVideo(quantity);
    }

    public void setPromo(ChannelListingPromo promo) {
    }

    /**
     * set up the team selection filter for this channel data.
     */
    public void setupTeamFilter(Set<String> teams, @Nullable String selectedFilter) {
        // add a hint entry to the team spinner
        teams.add("Team");
        // The hint is added into the caller's set itself, and nothing is added if the set already
        // holds "Team". The adapter gets a copy in the set's iteration order, and the listener
        // treats whatever sits at position 0 as no team.
        ArrayAdapter<String> teamsAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_dropdown_item, new ArrayList<>(teams));
        mTeamSpinner.setAdapter(teamsAdapter);

        // if no additional selections available, hide the filter
        if (teamsAdapter.getCount() <= 1) {
            // A count of 1 or less means only the hint is present, so there is no team to choose.
            mTeamSpinner.setVisibility(View.GONE);
        }

        // set the selected item
        int index = 0;
        // Walks the set in the same order as the adapter copy, so the index equals the adapter
        // position; a null or unmatched selectedFilter leaves the selection unchanged.
        for (String team : teams) {
            if (team.equals(selectedFilter)) {
                mTeamSpinner.setSelection(index);
            }
            index++;
        }
    }

    /**
     * set up the week selection filter for this channel data.
     */
    public void setupWeekFilter(Set<String> weeks, @Nullable String selectedFilter) {
        weeks.add("Week");
        // Unlike the team filter, the week spinner stays visible even when the "Week" hint is its
        // only entry.
        ArrayAdapter<String> weeksAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_dropdown_item, new ArrayList<>(weeks));
        mWeekSpinner.setAdapter(weeksAdapter);

        // set the selected item
        int index = 0;
        for (String week : weeks) {
            if (week.equals(selectedFilter)) {
                mWeekSpinner.setSelection(index);
            }
            index++;
        }
    }

    @Nullable
    public String getTeamFilterSelection() {
        // Returns the selected item's text, which is the hint text itself rather than null while
        // position 0 is selected; null comes back only when the spinner has no selected item.
        if (mTeamSpinner != null && mTeamSpinner.getSelectedItem() != null) {
            return mTeamSpinner.getSelectedItem().toString();
        }
        else return null;
    }

    @Nullable
    public String getWeekFilterSelection() {
        // As with the team getter, a selected hint yields "Week" rather than null.
        if (mWeekSpinner != null && mWeekSpinner.getSelectedItem() != null) {
            return mWeekSpinner.getSelectedItem().toString();
        }
        else return null;
    }
}
