/*
 * Shows the four settings menu entries and turns taps on them into page changes. A phone check in
 * onCreateView picks one of two wirings. On tablets, each tap highlights its entry and passes a
 * page index to the parent fragment through the listener captured in onAttach, and Favorites is
 * opened and highlighted right away. On phones, taps post a navigation event on the shared bus
 * naming the fragment class and title to open. onAttach must run before onCreateView, because the
 * tablet path uses the listener while the view is being created.
 */
package com.callerix.now.fragments.settings;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callerix.now.R;
import com.callerix.now.common.CommBus;
import com.callerix.now.events.navigation.SettingsScreenNavigationEvent;
import com.callerix.now.fragments.settings.fantasy.SettingsFantasyFragment;
import com.callerix.now.fragments.settings.favorites.SettingsFavoritesFragment;
import com.callerix.now.ui.navi.OnSettingsPageChangeListener;
import com.callerix.now.util.Util;

public class BaseSettingsMenuFragment extends Fragment {

    protected TextView mMyChannelText;
    protected TextView mFavoritesText;
    protected TextView mFantasyText;
    protected TextView mAlertsText;

    /**
     * Page indices passed to onSettingsPageChange. The parent's switch maps each one to the
     * fragment it shows, and it uses 1 (FAVORITES) as its default when no screen is given.
     */
    public static final int MYCHANNEL = 0;
    public static final int FAVORITES = 1;
    public static final int FANTASY = 2;
    public static final int ALERTS = 3;

    protected OnSettingsPageChangeListener mSetPage;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The parent fragment must implement OnSettingsPageChangeListener. A parent of another
        // type throws ClassCastException here, and with no parent fragment the field stays null.
        mSetPage = (OnSettingsPageChangeListener) getParentFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_settings_menu, container, false);
        if(view != null) {

            mMyChannelText = (TextView) view.findViewById(R.id.mychannel);
            mFavoritesText = (TextView) view.findViewById(R.id.favorites);
            mFantasyText = (TextView) view.findViewById(R.id.fantasy);
            mAlertsText = (TextView) view.findViewById(R.id.alerts);

            // Phone mode only posts bus events and never touches mSetPage. The tablet branch also
            // asks the parent to show Favorites at once, matching the entry highlighted below.
            if (Util.isPhoneMode(getActivity())) {
                goPhoneMode();
            } else {
                goTabletMode();
                mSetPage.onSettingsPageChange(FAVORITES);
            }
            // Favorites starts highlighted in both modes. In phone mode the highlight stays there,
            // since the phone listeners never call setSelectedOption.
            setSelectedOption(mFavoritesText);

        }

        return view;
    }

    /**
     * Keeps exactly one entry highlighted. All four backgrounds are cleared to 0, a fully
     * transparent color, and then the given view gets the background color. The view is expected
     * to be one of the four entries.
     */
    private void setSelectedOption(View view) {
        mMyChannelText.setBackgroundColor(0);
        mFavoritesText.setBackgroundColor(0);
        mFantasyText.setBackgroundColor(0);
        mAlertsText.setBackgroundColor(0);
        view.setBackgroundColor(getActivity().getResources().getColor(R.color.nflnow_background));

    }

    private void goTabletMode() {
        // Every tablet entry, My Channel included, sends its page index, and each updates the
        // highlight before notifying the parent.
        mMyChannelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedOption(v);
                mSetPage.onSettingsPageChange(MYCHANNEL);
            }
        });

        mFavoritesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedOption(v);
                mSetPage.onSettingsPageChange(FAVORITES);
            }
        });

        mFantasyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedOption(v);
                mSetPage.onSettingsPageChange(FANTASY);
            }
        });

        mAlertsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedOption(v);
                mSetPage.onSettingsPageChange(ALERTS);
            }
        });
    }

    private void goPhoneMode() {

        // Each tap posts a SettingsScreenNavigationEvent carrying the fragment class and title
        // string to open, and the listener on CommBus does the navigation. My Channel gets no
        // listener in phone mode, so tapping it does nothing here.
        mFavoritesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommBus.getInstance().post(new SettingsScreenNavigationEvent(SettingsFavoritesFragment.class, R.string.settings_favorite_title));

            }
        });

        mFantasyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommBus.getInstance().post(new SettingsScreenNavigationEvent(SettingsFantasyFragment.class, R.string.settings_fantasy_title));
            }
        });

        mAlertsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommBus.getInstance().post(new SettingsScreenNavigationEvent(SettingsAlertsFragment.class, R.string.settings_alerts_title));
            }
        });
    }
}
