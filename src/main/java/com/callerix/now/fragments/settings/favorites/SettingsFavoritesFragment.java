package com.callerix.now.fragments.settings.favorites;

/**
 * The purpose of this fragment is solely for having favorite teams / favorite players
 * configuration.
 */
public class SettingsFavoritesFragment extends BaseSettingsFavoritesFragment {

}
