package com.callerix.now.events;

import android.support.annotation.NonNull;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EntitlementsEvent {
	public static final String COMPLIMENTARY = "COMPLIMENTARY";
	public static final String ANONYMOUS = "ANONYMOUS";
	public static final String REGISTERED = "REGISTERED";
	public static final String SUBSCRIBED = "SUBSCRIBED";
	public static final String TRIAL = "TRIAL";

    /**
     * An enumeration of possible accepted values for the entitlements status.
     *
     * THIS MUST ALWAYS BE IN SYNC WITH THE STRING CONSTANTS OF
     * {@link com.callerix.now.events.EntitlementsEvent}
     */
	public enum State {
		COMPLIMENTARY, ANONYMOUS, REGISTERED, SUBSCRIBED, TRIAL
	}

	private final String mStatus;

	/**
	 * Init an EntitlementsEvent with a new Entitlements status.
	 *
	 * @param status Must be one of:
	 *               {@link EntitlementsEvent#TRIAL}, {@link EntitlementsEvent#SUBSCRIBED},
	 *               {@link EntitlementsEvent#REGISTERED}, {@link EntitlementsEvent#ANONYMOUS},
	 *               or  {@link EntitlementsEvent#COMPLIMENTARY}
	 */
	public EntitlementsEvent(@NonNull String status) {
		// Stored raw and normalized on every getStatus call. A null status makes Pattern.matcher
		// throw there.
		mStatus = status;
	}

	/**
	 * Return the Entitlement status.
	 *
	 * @return One of:
     *           {@link EntitlementsEvent#TRIAL}, {@link EntitlementsEvent#SUBSCRIBED},
     *           {@link EntitlementsEvent#REGISTERED}, {@link EntitlementsEvent#ANONYMOUS},
     *           or  {@link EntitlementsEvent#COMPLIMENTARY}
	 */
	public @NonNull String getStatus() {
		// Matching is case-insensitive and substring-based, so "Subscribed_User" counts as
		// SUBSCRIBED.
		Pattern compPattern = Pattern.compile(".*complimentary.*", Pattern.CASE_INSENSITIVE);
		Pattern subscribedPattern = Pattern.compile(".*subscribed.*", Pattern.CASE_INSENSITIVE);
		Pattern trialPattern = Pattern.compile(".*trial.*", Pattern.CASE_INSENSITIVE);
		// Matches "register" rather than "registered", so "registration" also maps to REGISTERED.
		Pattern registeredPattern = Pattern.compile(".*register.*", Pattern.CASE_INSENSITIVE);
		Matcher compMatcher = compPattern.matcher(mStatus);
		Matcher subMatcher = subscribedPattern.matcher(mStatus);
		Matcher trialMatcher = trialPattern.matcher(mStatus);
		Matcher regMatcher = registeredPattern.matcher(mStatus);

		// The order sets precedence: subscribed, then trial, register, complimentary. Anything
		// else, including an empty string, becomes ANONYMOUS. For example, "trial_registered"
		// yields TRIAL.
		String lcStatus = subMatcher.find() ? SUBSCRIBED : (trialMatcher.find() ? TRIAL : (regMatcher.find() ? REGISTERED : (compMatcher.find() ? COMPLIMENTARY : ANONYMOUS)));
		return lcStatus;
	}

	/**
	 * Return the Entitlement status as one of the values of {@link com.callerix.now.events.EntitlementsEvent.State}
	 *
	 * @return One of:
	 *           {@link State#TRIAL}, {@link State#SUBSCRIBED},
	 *           {@link State#REGISTERED}, {@link State#ANONYMOUS},
	 *           or  {@link State#COMPLIMENTARY}
	 */
	public State getState() {
		// valueOf cannot fail because getStatus returns only constants whose text equals the enum
		// names.
		return State.valueOf(getStatus());
	}
}
