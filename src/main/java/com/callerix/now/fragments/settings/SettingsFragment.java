/*
 * Hosts the settings screen, nesting the menu fragment and swapping the page fragment beside it
 * when told which page to show. The menu is added only on first creation, because the child
 * fragment manager restores it after recreation. Page changes arrive through onSettingsPageChange,
 * which the menu calls on tablets and which is also called here when the arguments name a starting
 * screen.
 */
package com.callerix.now.fragments.settings;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.callerix.now.R;
import com.callerix.now.fragments.base.BaseFragment;
import com.callerix.now.fragments.settings.fantasy.SettingsFantasyFragment;
import com.callerix.now.fragments.settings.favorites.SettingsFavoritesFragment;
import com.callerix.now.ui.navi.OnSettingsPageChangeListener;
import com.callerix.now.util.Util;

public class SettingsFragment extends BaseFragment implements OnSettingsPageChangeListener {

    private FragmentManager mFragManager;
    /**
     * Set when arguments arrive in phone mode, in place of changing the page here.
     */
    private boolean mDeferNavi = false;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_settings, container, false);

        if (savedInstanceState == null) {

            mFragManager = getChildFragmentManager();

            final FragmentTransaction transaction = mFragManager.beginTransaction();

            SettingsMenuFragment fragSettingsMenu = new SettingsMenuFragment();

            transaction.add(R.id.setting_menu_layout, fragSettingsMenu);

            transaction.commit();

            Bundle bundle = this.getArguments();

            if (bundle != null) {
                if (!Util.isPhoneMode(getActivity())) {
                    // The "Screen ID" argument defaults to 1 (FAVORITES) when the bundle lacks it.
                    onSettingsPageChange(bundle.getInt("Screen ID", 1));
                } else {
                    mDeferNavi = true;
                }
            }
        }
        return root;
    }

    @Override
    public void onSettingsPageChange(int page) {
        // mFragManager is only set on first creation, so after a restore it is fetched here on
        // first use.
        if (mFragManager == null) {
            mFragManager = getChildFragmentManager();
        }

        final FragmentTransaction transaction = mFragManager.beginTransaction();
        // Any index without a case, such as MYCHANNEL (0), adds nothing, and the empty transaction
        // leaves the current page in place.
        switch (page) {
            case BaseSettingsMenuFragment.FAVORITES:
                SettingsFavoritesFragment fragFavorites = new SettingsFavoritesFragment();
                transaction.replace(R.id.settings_page, fragFavorites);
                break;

            case BaseSettingsMenuFragment.FANTASY:
                SettingsFantasyFragment fragFantasy = new SettingsFantasyFragment();
                transaction.replace(R.id.settings_page, fragFantasy);
                break;

            case BaseSettingsMenuFragment.ALERTS:
                SettingsAlertsFragment fragAlerts = new SettingsAlertsFragment();
                transaction.replace(R.id.settings_page, fragAlerts);
                break;
        }

        transaction.commit();
    }
}
