/*
 * Registration form screen: it builds the sign-up form, keeps the day list in step with the chosen
 * month and year, sends a NewUser through UserManager and shows the outcome. onCreateView binds
 * the views, fills the month, day, year and country spinners, and registers every input with a
 * FormValidator. It also attaches spinner listeners that clear birthday error styling and
 * revalidate. Between onResume and onPause the fragment listens on CommBus: a ValidationEvent
 * turns the register button on or off, and a LoginEvent either marks the failing field with a
 * tooltip or hands control to the host's OnNextStepListener.
 */
package com.callerix.now.fragments.register;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.now.R;
import com.callerix.now.analytics.omniture.AnalyticEventWatcher;
import com.callerix.now.api.sso.model.NewUser;
import com.callerix.now.common.CommBus;
import com.callerix.now.events.login.LoginEvent;
import com.callerix.now.events.validation.ValidationEvent;
import com.callerix.now.fragments.base.BaseFragment;
import com.callerix.now.sync.UserManager;
import com.callerix.now.ui.navi.OnNextStepListener;
import com.callerix.now.ui.tooltips.DismissToolTipTask;
import com.callerix.now.util.Logger;
import com.callerix.now.validators.FormValidator;
import com.callerix.now.validators.model.ValidatedView;
import com.callerix.now.widgets.CountrySpinner;
import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.MissingResourceException;

import org.joda.time.DateTime;

public class BaseRegisterFragment extends BaseFragment implements ToolTipView.OnToolTipViewClickedListener
{
    private static final String US = "United States";
    /**
     * Error codes read from LoginEvent.getErrorCode() in onEventMainThread; each group picks which
     * field gets the error styling and tooltip, and any code not listed here falls through to a
     * Toast.
     */
    private static final int MISSING_USER_NAME = 2003;
    private static final int BAD_USER_NAME = 2004;
    private static final int INVALID_USER_NAME = 2005;
    private static final int MISSING_PASSWORD = 2007;
    private static final int BAD_PASSWORD = 2008;
    private static final int INVALID_PASSWORD = 2009;
    private static final int BAD_FIRST_NAME = 474;
    private static final int BAD_LAST_NAME = 478;
    private static final int BAD_EMAIL = 463;
    private static final int INVALID_EMAIL = 467;
    private static final int BAD_DOB = 466;
    private static final int USER_NAME_TAKEN = 2015;
    /**
     * Two-letter code compared with Locale.getCountry() so the United States is left out of the
     * sorted list and added once at the top.
     */
    private static final String US_COUNTRY_CODE = "US";
    private static final String TAG = RegisterFragment.class.getSimpleName();

    private EditText mUserNameEditText;
    private EditText mPasswordEditText;
    private EditText mFirstNameEditText;
    private EditText mLastNameEditText;
    private EditText mEmailEditText;
    private Spinner mMonthSpinner;
    private Spinner mDaySpinner;
    private Spinner mYearSpinner;
    private CheckBox mEmailOptIn;
    private Button mRegisterButton;
    private ViewGroup mNameLayout;
    private ViewGroup mBirthdayLayout;
    private ToolTipRelativeLayout mTooltip;
    private FormValidator mValidator;
    private CountrySpinner mCountrySpinner;
    /**
     * Kept as a field because setupDaySpinner clears and refills it each time the month or year
     * changes.
     */
    private ArrayAdapter<String> mDaysAdapter;

    /**
     * Set in onAttach from the host activity; called after a successful registration to move to
     * the next step.
     */
    private OnNextStepListener mOnNextListener;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement
        // OnNextStepListener, so every host must implement it.
        mOnNextListener = (OnNextStepListener) activity;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_register, container, false);

        if (rootView != null)
        {
            //hide the keyboard if anything external is touched
            rootView.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    // Runs for touches that reach the root view, i.e. touches outside the child
                    // views that handle them themselves.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    //also return false so click events on buttons are still recognized
                    return false;
                }
            });

            mFirstNameEditText = (EditText) rootView.findViewById(R.id.firstname);
            mLastNameEditText = (EditText) rootView.findViewById(R.id.lastname);
            mEmailEditText = (EditText) rootView.findViewById(R.id.email);
            mUserNameEditText = (EditText) rootView.findViewById(R.id.username);
            mPasswordEditText = (EditText) rootView.findViewById(R.id.password);
            // Sets the password field back to the default typeface so it matches the other text
            // fields, whatever typeface its input type would otherwise give it.
            mPasswordEditText.setTypeface(Typeface.DEFAULT);

            mMonthSpinner = (Spinner) rootView.findViewById(R.id.month);
            mDaySpinner = (Spinner) rootView.findViewById(R.id.day);
            mYearSpinner = (Spinner) rootView.findViewById(R.id.year);
            mCountrySpinner = (CountrySpinner) rootView.findViewById(R.id.country);
            mEmailOptIn = (CheckBox) rootView.findViewById(R.id.email_optin);
            mRegisterButton = (Button) rootView.findViewById(R.id.sign_in_button);
            mNameLayout = (ViewGroup) rootView.findViewById(R.id.name_layout);
            mBirthdayLayout = (ViewGroup) rootView.findViewById(R.id.birthday_layout);
            mTooltip = (ToolTipRelativeLayout) rootView.findViewById(R.id.error_tooltip);

            mRegisterButton.setOnClickListener(new RegisterClickListener());

            // Adapters must be in place before setupFormValidation wraps the spinners and before
            // the selection listeners are attached, because those listeners call setupDaySpinner
            // and the validator, which read the spinners' items.
            prepareAllSpinners();

            setupFormValidation();
            // Month and year share one listener because either can change how many days the month
            // has.
            mMonthSpinner.setOnItemSelectedListener(new UpdateDaySpinnerListener());
            mYearSpinner.setOnItemSelectedListener(new UpdateDaySpinnerListener());
            mDaySpinner.setOnItemSelectedListener(new SimpleUpdateErrorListener());
            mCountrySpinner.setOnItemSelectedListener(new SimpleCountryErrorListener());

        }
        else
            Logger.e("RegisterFragment", "Unable to load");

        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // LoginEvent and ValidationEvent posted on CommBus reach the onEventMainThread handlers
        // only while the fragment is registered, i.e. between onResume and onPause.
        CommBus.getInstance().register(this);
    }

    @Override
    public void onPause()
    {
        CommBus.getInstance().unregister(this);
        super.onPause();
    }

    /********************************************************************************
     * Birthday/Country Spinner Setup
     ********************************************************************************/
    private void prepareAllSpinners()
    {
        // Years run from the current year down to 120 years earlier, newest first. Index 0 of each
        // spinner is a placeholder ("Year", "Day", "Country") that the other methods treat as
        // "nothing chosen".
        DateTime today = DateTime.now();
        int maxYear = today.getYear();

        // The oldest a user may be is 120 years
        int minYear = maxYear - 120;

        // Set up the month spinner
        ArrayAdapter<CharSequence> monthAdapter = ArrayAdapter.createFromResource(getActivity(),
            R.array.month_array, android.R.layout.simple_spinner_item);
        monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mMonthSpinner.setAdapter(monthAdapter);

        // Set up the year spinner
        ArrayAdapter<String> yearAdapter = new ArrayAdapter<>(getActivity(),
            android.R.layout.simple_spinner_item);
        yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mYearSpinner.setAdapter(yearAdapter);

        // The placeholder must be at index 0: setupDaySpinner checks position 0 as "no year", and
        // the year list starts at position 1.
        yearAdapter.add("Year");
        for (int year = maxYear; year >= minYear; year--)
            yearAdapter.add(String.valueOf(year));
        yearAdapter.notifyDataSetChanged();

        // Set up the day spinner
        mDaysAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item);
        mDaysAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mDaySpinner.setAdapter(mDaysAdapter);
        // Fills the day list for the current month, since month and year both still sit on their
        // placeholders at this point.
        setupDaySpinner();

        // Set up the country spinner
        ArrayAdapter<CountrySpinner.CountryObj> countryAdapter = new ArrayAdapter<>(getActivity(),
            android.R.layout.simple_spinner_item);
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mCountrySpinner.setAdapter(countryAdapter);
        countryAdapter.add(CountrySpinner.constructCountry("Country", "Country"));

        addCountriesToAdapter(countryAdapter);
    }

    private void setupDaySpinner()
    {
        // Works out how many days the chosen month has by moving today's date to the chosen year
        // and month, falling back to the current year or month while a placeholder (position 0) or
        // nothing is selected. Joda adjusts the day-of-month down when it is out of range, so the
        // 31st moved to February does not fail.
        DateTime today = DateTime.now();
        int previousDay = mDaySpinner.getSelectedItemPosition();

        if (mYearSpinner.getSelectedItemPosition() == 0 || mYearSpinner.getSelectedItemPosition() == Spinner.INVALID_POSITION)
            today = today.year().setCopy(today.year().get());
        else
            today = today.year().setCopy(Integer.parseInt((String) mYearSpinner.getSelectedItem()));

        if (mMonthSpinner.getSelectedItemPosition() == 0 || mMonthSpinner.getSelectedItemPosition() == Spinner.INVALID_POSITION)
            today = today.monthOfYear().setCopy(today.monthOfYear().get());
        else
            today = today.monthOfYear().setCopy(mMonthSpinner.getSelectedItemPosition());

        int monthDayMax = today.dayOfMonth().getMaximumValue();
        mDaysAdapter.clear();
        // Day position equals the day number because "Day" sits at index 0;
        // convertBirthdayToString depends on this.
        mDaysAdapter.add("Day");
        for (int day = 1; day <= monthDayMax; day++)
            mDaysAdapter.add(String.valueOf(day));
        mDaysAdapter.notifyDataSetChanged();

        // Keeps the previous day when it still exists and otherwise clamps to the last day.
        // Example: day 31 (position 31) is selected and the month changes to February 2023, so
        // monthDayMax is 28 and position 28, day "28", is selected.
        if (previousDay > monthDayMax)
            mDaySpinner.setSelection(monthDayMax, true);
        else
            mDaySpinner.setSelection(previousDay, true);
    }

    private void addCountriesToAdapter(ArrayAdapter<CountrySpinner.CountryObj> adapter)
    {
        // The United States entry is built separately so it can be pinned just after the
        // placeholder instead of sorted with the rest.
        CountrySpinner.CountryObj startCountry = CountrySpinner.constructCountry(US, Locale.US.getISO3Country());

        // Many locales share one country (for example several languages for the same region), so
        // the loop skips entries already present, as judged by CountryObj's equals. Display names
        // come from Locale.getDisplayCountry() in the device's default locale.
        Locale[] locales = Locale.getAvailableLocales();
        ArrayList<CountrySpinner.CountryObj> countries = new ArrayList<>();
        for (Locale locale : locales)
        {
            // Filter locales without a country
            String country = locale.getDisplayCountry();
            try
            {
                // United States is kept out of the loop by country code so it can be placed at the
                // top instead of at its sorted position.
                if (!country.trim().isEmpty() && !US_COUNTRY_CODE.equals(locale.getCountry()))
                {
                    // Add the country to the list if it has a country code available
                    // If a country is missing a code, it will be excluded from the list, and a debug message will state this
                    CountrySpinner.CountryObj cobj = CountrySpinner.constructCountry(country, locale.getISO3Country());
                    if (!countries.contains(cobj))
                        countries.add(cobj);
                }
            }
            catch(MissingResourceException e)
            {
                Logger.d(TAG, "Country " + country + " is missing country code, not adding to list");
            }
        }

        // Sorting uses CountryObj's natural ordering, so CountryObj has to implement Comparable.
        Collections.sort(countries);

        // In both branches the adapter ends up as placeholder, United States, then the sorted
        // countries.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
        {
            // addAll is not available, so add United States first and then each country one by one
            adapter.add(startCountry);
            for (CountrySpinner.CountryObj item : countries)
                adapter.add(item);
        }
        else
        {
            // Put United States at the front of the spinner
            countries.remove(startCountry);
            adapter.add(startCountry);
            adapter.addAll(countries);
        }
        adapter.notifyDataSetChanged();
    }

    // Event encapsulates success or failure of registration, along with error code and description
    public void onEventMainThread(LoginEvent event)
    {
        resetEditTextFields();

        if (event.getStatus().equals(LoginEvent.LoginStatus.LOGIN_ERROR))
        {
            if (event.getErrorMsg() != null)
            {
                ToolTipView toolTipView = null;

                ToolTip toolTip = new ToolTip();
                toolTip.withColor(this.getResources().getColor(R.color.nflnow_error_dropdown_red))
                    .withTextColor(Color.WHITE)
                    .withShadow()
                    .withAnimationType(ToolTip.AnimationType.FROM_TOP);

                int errorColor = getResources().getColor(R.color.nflnow_edittext_error_text);
                String errorMsg = event.getErrorMsg();
                toolTip.withText(errorMsg);
                // Each known code styles its field red and anchors the tooltip to it. Name errors
                // anchor to the shared name row, and birthday errors mark all three spinners and
                // anchor to the birthday row.
                switch (event.getErrorCode())
                {
                    case BAD_EMAIL:
                    case INVALID_EMAIL:
                        mEmailEditText.setBackgroundResource(R.drawable.edittext_error);
                        mEmailEditText.setTextColor(errorColor);
                        toolTipView = mTooltip.showToolTipForView(toolTip, mEmailEditText);
                        AnalyticEventWatcher.getInstance().logRegistrationBadEmail();
                        break;
                    case BAD_DOB:
                        mMonthSpinner.setBackgroundResource(R.drawable.spinner_error);
                        mDaySpinner.setBackgroundResource(R.drawable.spinner_error);
                        mYearSpinner.setBackgroundResource(R.drawable.spinner_error);

                        changeSelectedSpinnerViewTextColor(mMonthSpinner, true);
                        changeSelectedSpinnerViewTextColor(mDaySpinner, true);
                        changeSelectedSpinnerViewTextColor(mYearSpinner, true);
                        toolTipView = mTooltip.showToolTipForView(toolTip, mBirthdayLayout);
                        break;
                    case BAD_FIRST_NAME:
                        mFirstNameEditText.setBackgroundResource(R.drawable.edittext_error);
                        mFirstNameEditText.setTextColor(errorColor);
                        toolTipView = mTooltip.showToolTipForView(toolTip, mNameLayout);
                        break;
                    case BAD_LAST_NAME:
                        mLastNameEditText.setBackgroundResource(R.drawable.edittext_error);
                        mLastNameEditText.setTextColor(errorColor);
                        toolTipView = mTooltip.showToolTipForView(toolTip, mNameLayout);
                        break;
                    case MISSING_PASSWORD:
                    case BAD_PASSWORD:
                    case INVALID_PASSWORD:
                        mPasswordEditText.setBackgroundResource(R.drawable.edittext_error);
                        mPasswordEditText.setTextColor(errorColor);
                        toolTipView = mTooltip.showToolTipForView(toolTip, mPasswordEditText);
                        break;
                    case USER_NAME_TAKEN:
                    case MISSING_USER_NAME:
                    case BAD_USER_NAME:
                    case INVALID_USER_NAME:
                        mUserNameEditText.setBackgroundResource(R.drawable.edittext_error);
                        mUserNameEditText.setTextColor(errorColor);
                        toolTipView = mTooltip.showToolTipForView(toolTip, mUserNameEditText);
                        break;
                    default:
                        Toast.makeText(getActivity(),
                            "Error Code: " + event.getErrorCode() + " " + event.getErrorMsg(),
                            Toast.LENGTH_LONG).show();
                }

                // Only the known codes create a tooltip; the default branch leaves toolTipView
                // null and shows a Toast instead. Tapping the tooltip removes it through
                // onToolTipViewClicked, and it is also passed to DismissToolTipTask.
                if (toolTipView != null)
                {
                    toolTipView.setOnToolTipViewClickedListener(this);
                    new DismissToolTipTask().execute(toolTipView);
                }
            }
            else
                Toast.makeText(getActivity(),
                    "An unknown error occurred. Try again later.",
                    Toast.LENGTH_LONG).show();
        }
        else if (event.getStatus().equals(LoginEvent.LoginStatus.NEW_REGISTRATION))
        {
            // RESULT_OK tells the activity's caller that registration succeeded before the flow
            // moves on.
            getActivity().setResult(Activity.RESULT_OK);
            mOnNextListener.onNextStep();
        }
        mFragmentUtils.dismissLoadingOverlay();
    }

    /**
     * The FormValidator's overall result enables or disables the register button.
     */
    public void onEventMainThread(ValidationEvent event)
    {
        mRegisterButton.setEnabled(event.isValidated());
    }

    /**
     * Each ValidatedView ties one input to a rule and to mValidator; setFormObservers gives the
     * validator the full set to check. The text rules run from the validator itself, while the
     * spinners are rechecked through the selection listeners calling validateForm.
     */
    private void setupFormValidation()
    {
        mValidator = new FormValidator();

        ValidatedView mFirstNameText = new ValidatedView(mFirstNameEditText, mValidator);
        mFirstNameText.isNotNull();

        ValidatedView mLastNameText = new ValidatedView(mLastNameEditText, mValidator);
        mLastNameText.isNotNull();

        ValidatedView mUserNameText = new ValidatedView(mUserNameEditText, mValidator);
        mUserNameText.isNotNull();

        ValidatedView mEmailText = new ValidatedView(mEmailEditText, mValidator);
        mEmailText.isNotNull();

        ValidatedView mPassWordText = new ValidatedView(mPasswordEditText, mValidator);
        mPassWordText.isNotNull();

        ValidatedView mMonthText = new ValidatedView(mMonthSpinner, mValidator);
        mMonthText.isMonth();

        ValidatedView mYearText = new ValidatedView(mYearSpinner, mValidator);
        // The year is checked only as an integer, which rules out the "Year" placeholder;
        // convertBirthdayToString later parses it with Integer.parseInt.
        mYearText.isInteger();

        ValidatedView mDayText = new ValidatedView(mDaySpinner, mValidator);
        mDayText.isDay();

        ValidatedView mCountryText = new ValidatedView(mCountrySpinner, mValidator);
        mCountryText.isCountry();

        mValidator.setFormObservers(mFirstNameText, mLastNameText, mUserNameText, mEmailText, mPassWordText, mMonthText,
            mYearText, mDayText, mCountryText);
    }

    /**
     * Builds a NewUser from the form and starts registration. The result comes back as a
     * LoginEvent, and onEventMainThread(LoginEvent) dismisses the overlay shown here.
     */
    private class RegisterClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            Editable userNameEditable = mUserNameEditText.getText();
            Editable passwordEditable = mPasswordEditText.getText();
            Editable firstNameEditable = mFirstNameEditText.getText();
            Editable lastNameEditable = mLastNameEditText.getText();
            Editable emailEditable = mEmailEditText.getText();
            String birthday = convertBirthdayToString();
            String countryCode = mCountrySpinner.getCountryCode();

            mFragmentUtils.showLoadingOverlay();

            NewUser user = new NewUser();
            if (userNameEditable != null)
                user.setUsername(userNameEditable.toString().trim());

            if (passwordEditable != null)
            {
                // The same trimmed password fills both password fields, so the confirmation always
                // matches. Username and password are trimmed; names and email are sent as typed.
                user.setPassword(passwordEditable.toString().trim());
                user.setPassword2(passwordEditable.toString().trim());
            }

            if (firstNameEditable != null)
                user.setFirstName(firstNameEditable.toString());

            if (lastNameEditable != null)
                user.setLastName(lastNameEditable.toString());

            if (emailEditable != null)
                user.setEmail(emailEditable.toString());

            user.setGeneralOptIn(mEmailOptIn.isChecked());

            // Hardcode the user agreement at true
            user.setAgreement(true);

            user.setDateOfBirth(birthday); // yyyy-mm-dd

            user.setCountry(countryCode);

            UserManager.register(getActivity(), user);
            AnalyticEventWatcher.getInstance().logRegistrationClick(mEmailOptIn.isChecked());
        }

        // Convert the spinner inputs to a date in yyyy-mm-dd format
        private String convertBirthdayToString()
        {
            // Uses spinner positions as month and day numbers, relying on the placeholder at index
            // 0 of each. Example: year "1990", month position 3, day position 7 gives
            // "1990-03-07". Locale.ENGLISH keeps the digits ASCII whatever the device locale.
            int month = mMonthSpinner.getSelectedItemPosition();
            int day = mDaySpinner.getSelectedItemPosition();
            int year = Integer.parseInt((String) mYearSpinner.getSelectedItem());
            return String.format(Locale.ENGLISH, "%d-%02d-%02d", year, month, day);
        }
    }

    /**
     * Fires when the day changes; it clears any birthday error styling on all three spinners and
     * rechecks the form, without rebuilding the day list.
     */
    private class SimpleUpdateErrorListener implements AdapterView.OnItemSelectedListener
    {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
            mMonthSpinner.setBackgroundResource(R.drawable.spinner_gray);
            mDaySpinner.setBackgroundResource(R.drawable.spinner_gray);
            mYearSpinner.setBackgroundResource(R.drawable.spinner_gray);

            changeSelectedSpinnerViewTextColor(mMonthSpinner, false);
            changeSelectedSpinnerViewTextColor(mDaySpinner, false);
            changeSelectedSpinnerViewTextColor(mYearSpinner, false);

            mValidator.validateForm();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent)
        {

        }
    }

    /**
     * Rechecks the form when the country changes, so the register button follows the country rule.
     */
    private class SimpleCountryErrorListener implements AdapterView.OnItemSelectedListener
    {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
            mValidator.validateForm();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent)
        {

        }
    }

    /**
     * Rebuilds the day list first so the day count matches the newly chosen month and year, then
     * clears the birthday error styling and revalidates.
     */
    private class UpdateDaySpinnerListener implements AdapterView.OnItemSelectedListener
    {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
            setupDaySpinner();
            mMonthSpinner.setBackgroundResource(R.drawable.spinner_gray);
            mDaySpinner.setBackgroundResource(R.drawable.spinner_gray);
            mYearSpinner.setBackgroundResource(R.drawable.spinner_gray);

            changeSelectedSpinnerViewTextColor(mMonthSpinner, false);
            changeSelectedSpinnerViewTextColor(mDaySpinner, false);
            changeSelectedSpinnerViewTextColor(mYearSpinner, false);

            mValidator.validateForm();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent)
        {

        }
    }

    /**
     * Puts every text field and the three birthday spinners back to the normal gray background and
     * standard text color. The country spinner is not touched because no error code styles it.
     */
    private void resetEditTextFields()
    {
        int textColor = getResources().getColor(R.color.nflnow_standard_text);
        int background = R.drawable.edittext_gray;

        mUserNameEditText.setBackgroundResource(background);
        mFirstNameEditText.setBackgroundResource(background);
        mLastNameEditText.setBackgroundResource(background);
        mEmailEditText.setBackgroundResource(background);
        mPasswordEditText.setBackgroundResource(background);

        mMonthSpinner.setBackgroundResource(R.drawable.spinner_gray);
        mDaySpinner.setBackgroundResource(R.drawable.spinner_gray);
        mYearSpinner.setBackgroundResource(R.drawable.spinner_gray);

        changeSelectedSpinnerViewTextColor(mMonthSpinner, false);
        changeSelectedSpinnerViewTextColor(mDaySpinner, false);
        changeSelectedSpinnerViewTextColor(mYearSpinner, false);

        mUserNameEditText.setTextColor(textColor);
        mFirstNameEditText.setTextColor(textColor);
        mLastNameEditText.setTextColor(textColor);
        mEmailEditText.setTextColor(textColor);
        mPasswordEditText.setTextColor(textColor);
    }

    private void changeSelectedSpinnerViewTextColor(Spinner spinner, boolean isError)
    {
        // Child 0 is the view showing the current selection; it is null before the spinner has
        // been laid out, in which case nothing is recolored.
        TextView curView = (TextView) spinner.getChildAt(0);
        if (curView != null)
        {
            if (isError)
                curView.setTextColor(getResources().getColor(R.color.nflnow_edittext_error_text));
            else
                curView.setTextColor(getResources().getColor(R.color.nflnow_standard_text));
        }
    }

    @Override
    public void onToolTipViewClicked(ToolTipView toolTipView)
    {
        // Lets the user dismiss an error tooltip by tapping it; registered for each tooltip
        // created in onEventMainThread(LoginEvent).
        toolTipView.remove();
    }

}
