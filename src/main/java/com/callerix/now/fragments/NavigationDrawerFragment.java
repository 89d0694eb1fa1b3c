/*
 * Concrete navigation drawer; all menu behavior comes from BaseNavigationDrawerFragment.
 */
package com.callerix.now.fragments;

public class NavigationDrawerFragment extends BaseNavigationDrawerFragment {
}
