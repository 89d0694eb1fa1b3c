package com.callerix.now.fragments.settings.favorites;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.callerix.now.R;

/**
 * Modal dialog for selecting your (up to) 6 favorite teams, to keep the app personalized
 */
public class SettingsTeamSelectorDialogFragment extends DialogFragment {
	/**
	 * Prepares dialog window and view
	 *
	 * @param savedInstanceState Previously saved state
	 * @return The dialog
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Must come before super.onCreateDialog, which builds the dialog from the style set here.
		setStyle(STYLE_NO_TITLE, 0);
		return super.onCreateDialog(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final View parent = inflater.inflate(R.layout.dialog_settings_team_selector, container, false);

		if (parent != null) {
			// Load team selector fragment
			if (savedInstanceState == null) {
				// Only on first creation. After recreation the child fragment manager restores the
				// selector, and adding it again would stack a second copy.
				final FragmentManager fragmentManager = getChildFragmentManager();
				final FragmentTransaction tx = fragmentManager.beginTransaction();

				final SettingsTeamSelectorFragment teamSelector = new SettingsTeamSelectorFragment();
				// Forwards the caller's arguments, including the "Teams" list, unchanged.
				teamSelector.setArguments(getArguments());

				tx.replace(R.id.team_selector, teamSelector);
				tx.commit();
			}

			//wire up the close button to just dismiss the modal dialog fragment
			Button buttonCloseTerms = (Button) parent.findViewById(R.id.dismiss_button);
			buttonCloseTerms.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// Closing only dismisses the dialog; nothing is saved here.
					dismiss();
				}

			});

		}

		return parent;
	}
}
