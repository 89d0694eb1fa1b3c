/*
 * Final registration screen: its single button logs a registration-complete analytics event and
 * then advances the host activity.
 */
package com.callerix.now.fragments.register;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.callerix.now.R;
import com.callerix.now.analytics.omniture.AnalyticEventWatcher;
import com.callerix.now.fragments.base.BaseFragment;
import com.callerix.now.ui.navi.OnNextStepListener;

public class PersonalizatonStepsCompleteFragment extends BaseFragment {
    private OnNextStepListener mOnNextListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement OnNextStepListener.
        mOnNextListener = (OnNextStepListener)activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_personalization_complete_step, container, false);

        View startButton = rootView.findViewById(R.id.start_watching_button);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });

        return rootView;
    }

    private void next() {
        // Logging comes before onNextStep, so the event is recorded before the host moves on.
        AnalyticEventWatcher.getInstance().logRegistrationComplete();
        mOnNextListener.onNextStep();
    }
}
