/*
 * Menu fragment that adds no behavior to its base class.
 */
package com.callerix.now.fragments.settings;

public class SettingsMenuFragment extends BaseSettingsMenuFragment {
}
