/*
 * Presents a dialog where the user edits closed-caption settings, shows each change on a live
 * caption preview and stores the settings in a private SharedPreferences file. onCreate opens that
 * file. onCreateView then reads the stored values into the member fields before it builds the
 * spinners, seek bars, style buttons and switch, so each control starts from its saved value. Each
 * control listener updates its field, redraws the preview and writes the whole set of fields back
 * through savePreferences. onPause posts a CCUpdateEvent on CommBus.
 */
package com.callerix.now.fragments.captions;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;

import com.lanlaza.nexplayerengine.NexCaptionPreview;
import com.callerix.now.R;
import com.callerix.now.adapters.SpinnerColorAdapter;
import com.callerix.now.analytics.omniture.AnalyticEventWatcher;
import com.callerix.now.common.CommBus;
import com.callerix.now.events.CCUpdateEvent;
import com.callerix.now.util.Logger;
import com.callerix.now.util.ResourcesUtils;
import com.callerix.now.util.Util;

import java.util.ArrayList;
import java.util.Collections;

public class ClosedCaptioningDialogFragment extends DialogFragment
{
	// Member Variables
    private SharedPreferences   mPrefs;
    /**
     * Preview widget from the player engine; listeners push their change here and call invalidate
     * so the new look is drawn.
     */
    private NexCaptionPreview   mCaptionPreview;

    /**
     * Working copies of the stored settings: loadCaptionPrefs fills them, listeners change them,
     * and savePreferences writes all of them together.
     */
    private String mLanguage;
    private boolean mAreCaptionsOn;
    /**
     * Index into the font spinner, not a typeface; the font listener maps 0 to 3 onto typefaces,
     * and the same index is used for setSelection.
     */
    private int mFont;
    /**
     * Opacities range from 0 to 255, matching the seek bar maximum set in loadSeekBars.
     */
    private int mTextOpacity;
    /**
     * Index into the size spinner; getFontRate turns 0, 1 and 2 into preview rates of 50, 100 and
     * 200.
     */
    private int mSize;
    private int mColor;
    /**
     * Edge style kept by name; it must match one of the strings loadStyle compares against, or the
     * preview gets no edge style.
     */
    private String mStyle;
    private int mWindowOpacity;
    private int mWindowColor;
    private int mBackgroundOpacity;
    private int mBackgroundColor;

    // Spinners
    private Spinner mSpinnerFont;
    /**
     * Controls are kept as fields so the switch listener can enable or disable them and
     * resetPreferences can move them back to the defaults.
     */
    private Spinner mSpinnerLang;
    private Spinner mSpinnerSize;
    private Spinner mSpinnerTextColor;
    private Spinner mSpinnerWindowColor;
    private Spinner mSpinnerBackgroundColor;

    // Seek Bars
    private SeekBar mSeekBarTextOpacity;
    /**
     * Seek bars are kept for the same reason as the spinners: the switch toggles them and reset
     * sets their progress.
     */
    private SeekBar mSeekWindowColorOpacity;
    private SeekBar mSeekBGColorOpacity;
    
    private static final double WIDTH_FACTOR = 1.0; // width-to-screen ratio for dialog fragment size. Values between 0 and 1. default 1
    /**
     * Used in onStart on non-phone screens; on a display 1000 pixels wide the dialog becomes 800
     * pixels wide.
     */
    private static final double WIDTH_FACTOR_TABLET = 0.8;
    private static final String TAG = ClosedCaptioningDialogFragment.class.getSimpleName();

	public static ClosedCaptioningDialogFragment newInstance()
	{
		return new ClosedCaptioningDialogFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The same file and key names are read by loadCaptionPrefs and written by savePreferences
		// and resetPreferences; it is opened here because onCreate runs before onCreateView needs
		// it.
		mPrefs = getActivity().getSharedPreferences("NFLNOW_APP", Context.MODE_PRIVATE);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
    	// Removes the title bar; a theme of 0 keeps the default dialog theme.
    	setStyle(DialogFragment.STYLE_NO_TITLE, 0);

		Dialog dialog = super.onCreateDialog(savedInstanceState);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams attributes = window.getAttributes();
		// Wrap content is only the starting size; onStart replaces the width each time the dialog
		// starts.
		attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
		attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
		attributes.gravity = Gravity.CENTER;
        window.setAttributes (attributes);

        return dialog;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		 View view = inflater.inflate(R.layout.dialog_closed_captioning, container, false);

         // Create an action listener for the button to dismiss this dialog fragment
        Button button = (Button) view.findViewById(R.id.done_button);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dismiss();
            }
        });

        // Create an action listener for the button to reset to default values
        View reset = view.findViewById(R.id.reset_button);
        reset.setOnClickListener(new View.OnClickListener()
        {
           @Override
           public void onClick(View v)
           {
        	   // Writes the default values and pushes them back into every control and the
        	   // preview.
        	   resetPreferences();
           }
        });

        // Converts the Done button's text size from pixels to scaled pixels before passing it with
        // the preview text; for example, 42 px at a scaled density of 3.0 gives 14.
        int sz = (int) (button.getTextSize()/getActivity().getResources().getDisplayMetrics().scaledDensity);

        // Create a caption viewer
        mCaptionPreview = (NexCaptionPreview) view.findViewById(R.id.caption_preview);
        mCaptionPreview.setPreviewText(getActivity().getResources().getText(R.string.closed_captioning_preview).toString(), sz);
        mCaptionPreview.setPreviewTextAlign(1, 1);

        // Fields must be filled before the controls are built, because each loader seeds its
        // control from them and the seeding can fire listeners that save all fields.
        loadCaptionPrefs();

        loadSpinners(view);            // language, color, size and font checker
        loadSeekBars(view);          // text, window and background opacity
        loadStyle(view);              // uniform, raised, etc
        // The switch comes last because its listener enables or disables the spinner and seek bar
        // fields, which are assigned only by the loaders above, and setChecked may call that
        // listener at once.
        loadSwitch(view);           // CC toggle

        return view;
	}

	@Override
	public void onStart(){
		super.onStart();
		// Phones use WIDTH_FACTOR and other devices use WIDTH_FACTOR_TABLET; both branches read
		// the display width in pixels.
		if (Util.isPhoneMode(getActivity())){
			// Set the width of the dialog proportional to the screen width
            DisplayMetrics displayMetrics = new android.util.DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;
            // set the height and width via attributes. height is wrap_content
            getDialog().getWindow().setLayout((int) (width * WIDTH_FACTOR), WindowManager.LayoutParams.WRAP_CONTENT);								
		}
		else{
			DisplayMetrics displayMetrics = new android.util.DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;
            getDialog().getWindow().setLayout((int) (width * WIDTH_FACTOR_TABLET), WindowManager.LayoutParams.WRAP_CONTENT);
		}

	}

	@Override
    public void onPause()
    {
		// Posted on every pause, not only after Done, so the settings already saved by the
		// listeners are announced however the dialog is left.
		CommBus.getInstance().post(new CCUpdateEvent());
		super.onPause();
    }
	
    private void loadCaptionPrefs()
    {
        // Subtitle settings to be used throughout the activities
        mAreCaptionsOn = mPrefs.getBoolean("Captions", false);
        mLanguage = mPrefs.getString("Language", "English");
        mFont = mPrefs.getInt("Font", 0);
        mSize = mPrefs.getInt("Size", 1);
        mColor = mPrefs.getInt("Color", Color.WHITE);
        mTextOpacity = mPrefs.getInt("Text Opacity", 255);
        mStyle = mPrefs.getString("Text Style", "None");
        mWindowColor = mPrefs.getInt("Window Color", Color.BLACK);
        mWindowOpacity = mPrefs.getInt("Window Opacity", 255);
        mBackgroundColor = mPrefs.getInt("Background Color", Color.BLACK);
        mBackgroundOpacity = mPrefs.getInt("Background Opacity", 255);
    }

    private void loadSeekBars(View view)
    {
    	// Text opacity seekbar
        mSeekBarTextOpacity = (SeekBar) view.findViewById(R.id.text_opacity);
        // Max is set before progress so that a stored 255 is not clamped to the default maximum of
        // 100.
        mSeekBarTextOpacity.setMax(255);
        // The listener is attached before setProgress, so the move from 0 to the stored value
        // updates the preview and saves; a stored 0 causes no callback because the progress does
        // not change.
        mSeekBarTextOpacity.setOnSeekBarChangeListener(new OnSeekOpacity(OnSeekOpacity.TEXT_OPACITY));
        mSeekBarTextOpacity.setProgress(mTextOpacity);

        // Window color opacity seek bar
        mSeekWindowColorOpacity = (SeekBar) view.findViewById(R.id.window_color_opacity);
        mSeekWindowColorOpacity.setMax(255);
        mSeekWindowColorOpacity.setOnSeekBarChangeListener(new OnSeekOpacity(OnSeekOpacity.WINDOW_OPACITY));
        mSeekWindowColorOpacity.setProgress(mWindowOpacity);

        // Background color opacity seek bar
        mSeekBGColorOpacity = (SeekBar) view.findViewById(R.id.background_color_opacity);
        mSeekBGColorOpacity.setMax(255);
        mSeekBGColorOpacity.setOnSeekBarChangeListener(new OnSeekOpacity(OnSeekOpacity.BG_OPACITY));
        mSeekBGColorOpacity.setProgress(mBackgroundOpacity);
    }

    private void loadSpinners(View view)
    {
        // Helper that finds the position of a stored value in an array resource, so a spinner can
        // be seeded from a saved string or colour.
        ResourcesUtils resourcesUtils = new ResourcesUtils(getActivity());

        // Caption language spinner
        mSpinnerLang = loadSpinnerWithData(view, R.id.language_spinner, R.array.cc_language, R.layout.spinner_dropdown_item, false);
        mSpinnerLang.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
			@Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// The language is stored as the displayed string, so the entries of
				// R.array.cc_language double as stored values.
				mLanguage = (String) parent.getItemAtPosition(position);
                savePreferences();
            }
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
        // Spinner also reports this initial selection through onItemSelected after layout, so
        // seeding it runs savePreferences as well.
        mSpinnerLang.setSelection(resourcesUtils.searchForInArrayResource(R.array.cc_language, mLanguage));

        // Caption font spinner
        mSpinnerFont = loadSpinnerWithData(view, R.id.font_spinner, R.array.cc_font, R.layout.spinner_dropdown_item, false);
        mSpinnerFont.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	        {
				// The position is saved rather than the typeface, so the order of R.array.cc_font
				// must stay in step with this switch.
				mFont = position;
				switch (position)
	           	{
					case    0: setFont(Typeface.DEFAULT);
							   break;
					case    1: setFont(Typeface.SANS_SERIF);
							   break;
					case    2: setFont(Typeface.SERIF);
							   break;
					case    3: setFont(Typeface.MONOSPACE);
							   break;
					// Positions past 3 fall back to the normal default typeface.
					default  : setFont(Typeface.defaultFromStyle(Typeface.NORMAL));
				}
					
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
			
			private void setFont(Typeface font)
			{
				// Only the first font argument is given; the other three are passed as null. The
				// choice is saved before the redraw.
				mCaptionPreview.setFonts(font, null, null ,null);
                savePreferences();
                mCaptionPreview.invalidate();
			}
        });
        mSpinnerFont.setSelection(mFont);

        // Text Color spinner
        mSpinnerTextColor = loadSpinnerWithData(view, R.id.text_color_spinner, R.array.cc_colors, R.layout.spinner_color, true);
        mSpinnerTextColor.setOnItemSelectedListener(new OnColorChange(OnColorChange.TEXT_COLOR));
        // The stored colour int is looked up in the same array to find its position.
        mSpinnerTextColor.setSelection(resourcesUtils.searchForInArrayResource(R.array.cc_colors, mColor));

        // Window color spinner
        mSpinnerWindowColor = loadSpinnerWithData(view, R.id.window_color_spinner, R.array.cc_colors, R.layout.spinner_color, true);
        mSpinnerWindowColor.setOnItemSelectedListener(new OnColorChange(OnColorChange.WINDOW_COLOR));
        mSpinnerWindowColor.setSelection(resourcesUtils.searchForInArrayResource(R.array.cc_colors, mWindowColor));

        // Background color spinner
        mSpinnerBackgroundColor = loadSpinnerWithData(view, R.id.background_color_spinner, R.array.cc_colors, R.layout.spinner_color, true);
        mSpinnerBackgroundColor.setOnItemSelectedListener(new OnColorChange(OnColorChange.BACKGROUND_COLOR));
        mSpinnerBackgroundColor.setSelection(resourcesUtils.searchForInArrayResource(R.array.cc_colors, mBackgroundColor));

        // Caption size spinner
        mSpinnerSize = loadSpinnerWithData(view, R.id.size_spinner, R.array.cc_size, R.layout.spinner_dropdown_item, false);
        mSpinnerSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
			@Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				mSize = position;
                // The rate is taken from the mSize just assigned; for example, position 2 gives
                // 200.
                mCaptionPreview.changeFontSize(getFontRate());
                savePreferences();
                mCaptionPreview.invalidate();
            }
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
        mSpinnerSize.setSelection(mSize);
    }

    private void loadStyle(View view)
    {
        // Uniform button
        ImageView uniform = (ImageView) view.findViewById(R.id.cc_uniform_button);
        uniform.setOnClickListener(new View.OnClickListener()
        {
			@Override
            public void onClick(View v)
			{
				// Each style button stores a name that loadStyle compares case-insensitively the
				// next time the view is built.
				mStyle = "Uniform";
                savePreferences();
                mCaptionPreview.setUniform(true);
                mCaptionPreview.invalidate();
            }
		});

        // Depressed button
        ImageView depressed = (ImageView) view.findViewById(R.id.cc_depressed_button);
        depressed.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				mStyle = "Depressed";
                savePreferences();
                mCaptionPreview.setDepressed(true);
                mCaptionPreview.invalidate();
			}
		});

        // Raised button
        ImageView raised = (ImageView) view.findViewById(R.id.cc_raised_button);
        raised.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				mStyle = "Raised";
                savePreferences();
                mCaptionPreview.setRaise(true);
                mCaptionPreview.invalidate();
			}
		});

        // Drop Shadow button
        ImageView dropshadow = (ImageView) view.findViewById(R.id.cc_dropshadow_button);
        dropshadow.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				mStyle = "Dropshadow";
                savePreferences();
                mCaptionPreview.setShadow(true, Color.BLACK, 255);
                mCaptionPreview.invalidate();
			}
		});

        // No styling button
        ImageView none = (ImageView) view.findViewById(R.id.cc_normal_button);
        none.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				mStyle = "None";
                savePreferences();
                mCaptionPreview.resetEdgeStyle();
                mCaptionPreview.invalidate();
			}
		});

        // Restores the stored style on the preview; any name not listed, including the default
        // None, resets the edge style.
        if ("Uniform".equalsIgnoreCase(mStyle))
        {
            mCaptionPreview.setUniform(true);
        }
        else if ("Raised".equalsIgnoreCase(mStyle))
        {
            mCaptionPreview.setRaise(true);
        }
        else if ("Depressed".equalsIgnoreCase(mStyle))
        {
            mCaptionPreview.setDepressed(true);
        }
        else if ("Dropshadow".equalsIgnoreCase(mStyle))
        {
            mCaptionPreview.setShadow(true, Color.BLACK, 255);
        }
        else
        {
            mCaptionPreview.resetEdgeStyle();
        }

        mCaptionPreview.invalidate();
    }

    private void loadSwitch(View view)
    {
        Switch ccSwitch = (Switch) view.findViewById(R.id.cc_switch);
        ccSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
        	@Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        	{
        		mAreCaptionsOn = isChecked;

        		// Enabled state follows the switch, so colour, size, font, language and opacity
        		// can only be changed while captions are on.
        		mSeekBarTextOpacity.setEnabled(isChecked);
        		mSeekBGColorOpacity.setEnabled(isChecked);
        		mSeekWindowColorOpacity.setEnabled(isChecked);

        		mSpinnerFont.setEnabled(isChecked);
        		mSpinnerLang.setEnabled(isChecked);
        		mSpinnerTextColor.setEnabled(isChecked);
        		mSpinnerSize.setEnabled(isChecked);
        		mSpinnerBackgroundColor.setEnabled(isChecked);
        		mSpinnerWindowColor.setEnabled(isChecked);

                savePreferences();
        		// Logs the toggle with an on or off value and passes the new state to the
        		// analytics watcher.
        		AnalyticEventWatcher.getInstance().logLinkClick(getString(R.string.omniture_value_video_cc), isChecked ? "on" : "off");
        		AnalyticEventWatcher.getInstance().setCcOn(isChecked);
            }
        });
        // CompoundButton calls the listener only when this changes the checked state, so a stored
        // false leaves the controls as they were built.
        ccSwitch.setChecked(mAreCaptionsOn);
    }

    private void savePreferences()
    {
        // Writes every field, not just the changed one, so any listener's save also persists
        // values held by the other controls; commit writes synchronously on the calling thread.
        SharedPreferences.Editor edit = mPrefs.edit();
        edit.putBoolean("Captions", mAreCaptionsOn);
        edit.putString("Language", mLanguage);
        edit.putInt("Font", mFont);
        edit.putInt("Size", mSize);
        edit.putInt("Color", mColor);
        edit.putInt("Text Opacity", mTextOpacity);
        edit.putString("Text Style", mStyle);
        edit.putInt("Window Color", mWindowColor);
        edit.putInt("Window Opacity", mWindowOpacity);
        edit.putInt("Background Color", mBackgroundColor);
        edit.putInt("Background Opacity", mBackgroundOpacity);
        edit.commit();
    }

    private void resetPreferences()
    {
        // These defaults repeat those in loadCaptionPrefs and must stay equal to them.
        String defaultLang = "English";
        int defaultFont = 0;
        int defaultSize = 1;
        int defaultColor = Color.WHITE;
        int defaultOpacity = 255;
        String defaultStyle = "None";
        int defaultWColor = Color.BLACK;
        int defaultWOpacity = 255;
        int defaultBGColor = Color.BLACK;
        int defaultBGOpacity = 255;

        // Set stored values to default
        SharedPreferences.Editor edit = mPrefs.edit();

        // The captions on or off flag keeps its current value; reset restores only the appearance
        // settings.
        edit.putBoolean("Captions", mAreCaptionsOn);
        edit.putString("Language", defaultLang);
        edit.putInt("Font",defaultFont);
        edit.putInt("Size",defaultSize);
        edit.putInt("Color",defaultColor);
        edit.putInt("Text Opacity",defaultOpacity);
        edit.putString("Text Style",defaultStyle);
        edit.putInt("Window Color",defaultWColor);
        edit.putInt("Window Opacity",defaultWOpacity);
        edit.putInt("Background Color",defaultBGColor);
        edit.putInt("Background Opacity",defaultBGOpacity);

        edit.commit();

        // Update display
        loadCaptionPrefs();

        // Once the defaults are re-read into the fields, each control is moved to them; changed
        // selections and progress fire the listeners, which update the preview and save again.
        ResourcesUtils resourcesUtils = new ResourcesUtils(getActivity());
        mSpinnerLang.setSelection(resourcesUtils.searchForInArrayResource(R.array.cc_language, mLanguage));
        mSpinnerFont.setSelection(mFont);
        mSpinnerSize.setSelection(mSize);
        mSpinnerTextColor.setSelection(resourcesUtils.searchForInArrayResource(R.array.cc_colors, mColor));
        mSpinnerBackgroundColor.setSelection(resourcesUtils.searchForInArrayResource(R.array.cc_colors, mBackgroundColor));
        mSpinnerWindowColor.setSelection(resourcesUtils.searchForInArrayResource(R.array.cc_colors, mWindowColor));

        mSeekBarTextOpacity.setProgress(mTextOpacity);
        mSeekBGColorOpacity.setProgress(mBackgroundOpacity);
        mSeekWindowColorOpacity.setProgress(mWindowOpacity);

        // The edge style is reset directly because no listener runs for it; None is the default
        // style.
        mCaptionPreview.resetEdgeStyle();
        mCaptionPreview.invalidate();
    }

    private Spinner loadSpinnerWithData(View view, int resourceID, int arrayID, int adapterLayout, boolean isArrayOfIntegers)
    {
	    Spinner mSpinner = (Spinner) view.findViewById(resourceID);
        // A raw list, so the same code can hold Integer colours or String labels.
        ArrayList cc_event = new ArrayList();

        if (isArrayOfIntegers)
        {
            int[] list = getActivity().getResources().getIntArray(arrayID);
            // Each int is boxed to Integer, which is the type OnColorChange casts items back to.
            for (Integer itr: list)
            {
                cc_event.add(itr);
            }
        }
        else
        {
        	String[] list = getActivity().getResources().getStringArray(arrayID);
                Collections.addAll(cc_event, list);
        }

        // The adapter is chosen by the layout id, not by isArrayOfIntegers, so callers pass the
        // two together.
        if(R.layout.spinner_color == adapterLayout)
        {
            SpinnerColorAdapter adapter = new SpinnerColorAdapter();
            adapter.addAll(cc_event);
            mSpinner.setAdapter(adapter);
        }
        else
        {
            // ArrayAdapter built with only a layout id needs that layout to be a TextView.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), adapterLayout);
            adapter.addAll(cc_event);
            mSpinner.setAdapter(adapter);
        }

        return mSpinner;
    }

    private int getFontRate()
    {
    	// Maps the size index to the rate passed to changeFontSize: 0 gives 50, 1 gives 100 and 2
    	// gives 200; any other index logs a warning and returns 1.
    	switch (mSize)
        {
    		case 0: return 50;
    		case 1: return 100;
    		case 2: return 200;
    		default:
    		Logger.w(TAG, "Unable to change font size. Invalid size detected.");
    		break;
    	}
    	return 1;
    }

    /**
     * Listener for the Color spinner. This spinner controls three separate values:
     * - Text Color
     * - Window Color
     * - Background Color
     */
    private final class OnColorChange implements AdapterView.OnItemSelectedListener
    {
        /**
         * One of the three constants below, fixed when the listener is constructed.
         */
        private int mMode;

    	public static final int TEXT_COLOR = 0;
        public static final int WINDOW_COLOR = 1;
        public static final int BACKGROUND_COLOR = 2;

        /**
         * Create a new listener with a specific mode
         * @param mode TEXT, WINDOW, or BACKGROUND mode
         */
        public OnColorChange(int mode)
        {
            mMode = mode;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
        	switch(mMode)
            {
                case TEXT_COLOR:
                    // The colour is read from the adapter at the selected position and paired with
                    // the current text opacity, so changing the colour keeps the opacity set on
                    // the seek bar.
                    mColor = (Integer) parent.getAdapter().getItem(position);
                    mCaptionPreview.setFGCaptionColor(mColor, mTextOpacity);
                    mCaptionPreview.invalidate();
                	break;
                case WINDOW_COLOR:
                    mWindowColor = (Integer) parent.getAdapter().getItem(position);
                    mCaptionPreview.setCaptionWindowColor(mWindowColor, mWindowOpacity);
                    mCaptionPreview.invalidate();
                    break;
                case BACKGROUND_COLOR:
                    mBackgroundColor = (Integer) parent.getAdapter().getItem(position);
                    mCaptionPreview.setBGCaptionColor(mBackgroundColor, mBackgroundOpacity);
                    mCaptionPreview.invalidate();
                    break;
                default:
                	Logger.w(TAG, "Attribute not set!");
                    break;
        	}

            // Saves even for an unknown mode; the fields are then written unchanged.
            savePreferences();
        }

		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
    }

    /**
     * Listens to the SeekBar modules for changes
     */
    private final class OnSeekOpacity implements SeekBar.OnSeekBarChangeListener
    {
        private int mMode;

    	/**
    	 * Numbered differently from the OnColorChange constants; each listener class compares only
    	 * against its own.
    	 */
    	public static final int TEXT_OPACITY = 1;
        public static final int WINDOW_OPACITY = 0;
        public static final int BG_OPACITY = 2;

        /**
         * Creates a new SeekBar listener
         * @param mode TEXT, BACKGROUND, or WINDOW depending on the SeekBar's use
         */
        public OnSeekOpacity(int mode){
            mMode = mode;
        }
        
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
        	// Progress lies between 0 and the maximum of 255 set in loadSeekBars; changes from the
        	// user and from setProgress are handled alike, since fromUser is not checked.
        	switch (mMode)
            {
            	case WINDOW_OPACITY:
                    mWindowOpacity = progress;
                    // The current window colour is paired with the new opacity, so the colour
                    // chosen on the spinner is kept.
                    mCaptionPreview.setCaptionWindowColor(mWindowColor, progress);
                    mCaptionPreview.invalidate();
                    break;
                case TEXT_OPACITY:
                    mTextOpacity = progress;
                    mCaptionPreview.setFGCaptionColor(mColor, progress);
                    mCaptionPreview.invalidate();
                    break;
                case BG_OPACITY:
                    mBackgroundOpacity = progress;
                    mCaptionPreview.setBGCaptionColor(mBackgroundColor, progress);
                    mCaptionPreview.invalidate();
                    break;
                default:
                    Logger.w(TAG, "Unable to set attribute!");
            		 break;
        	}
        	
            // Runs on every progress step, so dragging a seek bar commits the preferences
            // repeatedly.
            savePreferences();
        }
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {}
		@Override
		public void onStopTrackingTouch(SeekBar seekBar){}
		
    }
    
}
