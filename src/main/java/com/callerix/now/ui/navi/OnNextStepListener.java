package com.callerix.now.ui.navi;

/**
 * Implemented by hosts that want to be notified when a step-by-step flow is ready to move on
 * to its next step.
 */
public interface OnNextStepListener {
    /**
     * Called when the caller is ready to move on to the next step. The host should
     * do whatever it needs to in order to handle these calls accordingly.
     */
    public void onNextStep();
}
