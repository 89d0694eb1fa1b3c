package com.callerix.now.ui.navi;

/**
 * Implemented by hosts that want to be notified when the settings flow changes to another page.
 */
public interface OnSettingsPageChangeListener {

    /**
     * Called when the settings flow changes page.
     *
     * @param nextPageCode Code of the page that is being shown next
     */
    public void onSettingsPageChange(int nextPageCode);
}
