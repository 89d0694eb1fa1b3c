/*
 * Reads caption settings from a private preference file, applies them to a CaptionContainer, and
 * sends decoded caption packets to the 608 or 708 renderer. setupCaptionStream, clearCaptionString
 * and resetRenderer post their view work to a Handler on the main looper, while
 * applyCaptionPreferences and setCaptionPositioning act on the calling thread. The 608 flag held
 * in the container is shared state: it starts true, is switched off when 708 data arrives with
 * captions on, and 608 packets are dropped while it is off. destroy removes pending posts and then
 * releases the container, so it must be the last call.
 */
package com.callerix.now.captions;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.lanlaza.nexplayerengine.NexCaptionRenderer;
import com.lanlaza.nexplayerengine.NexClosedCaption;
import com.lanlaza.nexplayerengine.NexEIA708CaptionView;
import com.callerix.now.util.Logger;

/**
 * Helper for synchronizing all renderer quality and caption processing.
 */
public final class CaptionHelper {
    private static final String TAG = "CaptionHelper";

    private final CaptionContainer mCaptionContainer;
    private SharedPreferences mPref;
    private Handler mHandler;

    @SuppressWarnings("PMD.ConstructorCallsOverridableMethod")
    public CaptionHelper(Context context, NexCaptionRenderer baseRenderer, NexEIA708CaptionView view) {
        mHandler = new Handler(Looper.getMainLooper());
        mPref = context.getApplicationContext().getSharedPreferences("NFLNOW_APP", Context.MODE_PRIVATE);
        mCaptionContainer = new CaptionContainer(view, baseRenderer);
        // Starts with 608 handling on, so 608 packets are drawn until 708 data turns it off.
        is608Channel(true);
    }

    /**
     * Sets the driver up by applying the styling/sizing options stored in SharedPrefs.
     */
    public void applyCaptionPreferences() {
        int font = mPref.getInt(ClosedCaptionConstants.CAPTION_FONT_KEY, ClosedCaptionConstants.DEFAULT_FONT);
        // Each font fills only the normal slot; the bold, italic and bold-italic slots are passed
        // as null. A stored value outside 0 to 3 is logged and treated as the default font.
        switch (font) {
            case ClosedCaptionConstants.DEFAULT_FONT:
                mCaptionContainer.setFonts(Typeface.DEFAULT, null, null, null);
                break;

            case ClosedCaptionConstants.SANSSERIF_FONT:
                mCaptionContainer.setFonts(Typeface.SANS_SERIF, null, null, null);
                break;

            case ClosedCaptionConstants.SERIF_FONT:
                mCaptionContainer.setFonts(Typeface.SERIF, null, null, null);
                break;

            case ClosedCaptionConstants.MONOSPACED_FONT:
                mCaptionContainer.setFonts(Typeface.MONOSPACE, null, null, null);
                break;

            default:
                Logger.w(TAG, "Invalid font detected. Using default font.");
                mCaptionContainer.setFonts(Typeface.DEFAULT, null, null, null);
                break;
        }

        int fontRate = getFontRate(mPref.getInt(ClosedCaptionConstants.CAPTION_SIZE_KEY,
                ClosedCaptionConstants.DEFAULT_TEXT_SIZE));
        mCaptionContainer.changeFontSize(fontRate);

        int textFG = mPref.getInt(ClosedCaptionConstants.CAPTION_COLOR_KEY, ClosedCaptionConstants.DEFAULT_FOREGROUND_COLOR);
        int textFGopacity = mPref.getInt(ClosedCaptionConstants.CAPTION_TEXT_OPACITY_KEY, ClosedCaptionConstants.MAX_OPACITY);
        mCaptionContainer.setFGCaptionColor(textFG, textFGopacity);

        int textWC = mPref.getInt(ClosedCaptionConstants.CAPTION_WINDOW_COLOR_KEY, ClosedCaptionConstants.DEFAULT_BACKGROUND_COLOR);
        int textWCopacity = mPref.getInt(ClosedCaptionConstants.CAPTION_WINDOW_OPACITY_KEY, ClosedCaptionConstants.MAX_OPACITY);
        mCaptionContainer.setCaptionWindowColor(textWC, textWCopacity);

        int textBG = mPref.getInt(ClosedCaptionConstants.CAPTION_BG_COLOR_KEY, ClosedCaptionConstants.DEFAULT_BACKGROUND_COLOR);
        int textBGopacity = mPref.getInt(ClosedCaptionConstants.CAPTION_BG_OPACITY_KEY, ClosedCaptionConstants.MAX_OPACITY);
        mCaptionContainer.setBGCaptionColor(textBG, textBGopacity);

        String style = mPref.getString(ClosedCaptionConstants.CAPTION_TEXT_STYLE_KEY, ClosedCaptionConstants.DEFAULT_TEXT_STYLE);
        loadStyle(style);

        // Styles are applied even when captions are off; disable then clears any text already
        // drawn.
        if (!areCaptionsEnabled()) {
            mCaptionContainer.disable();
        }
    }

    /**
     * Maps a stored size code to a font rate. For example, code 0 gives 50, 1 gives 100 and 2
     * gives 200; any other code logs a warning and keeps DEFAULT_FONT_RATE, which is 100.
     */
    private int getFontRate(int txtSize) {
        int fontRate = ClosedCaptionConstants.DEFAULT_FONT_RATE;
        switch (txtSize) {
            case ClosedCaptionConstants.SMALL_TEXT_SIZE:
                fontRate = 50;
                break;

            case ClosedCaptionConstants.DEFAULT_TEXT_SIZE:
                fontRate = 100;
                break;

            case ClosedCaptionConstants.LARGE_TEXT_SIZE:
                fontRate = 200;
                break;

            default:
                Logger.w(TAG, "Invalid font size selected.");
                break;
        }

        return fontRate;
    }

    /**
     * Names are compared without regard to case, and at most one edge effect is applied per call.
     * Uniform draws a black stroke 1.0 wide, and any unknown name, including the default None,
     * resets the edge effect.
     */
    private void loadStyle(String style) {
        if (ClosedCaptionConstants.UNIFORM_STYLE.equalsIgnoreCase(style)) {
            mCaptionContainer.setCaptionStroke(ClosedCaptionConstants.DEFAULT_BACKGROUND_COLOR, 1.0f);
        } else if (ClosedCaptionConstants.RAISED_STYLE.equalsIgnoreCase(style)) {
            mCaptionContainer.setRaise(true);
        } else if (ClosedCaptionConstants.DEPRESSED_STYLE.equalsIgnoreCase(style)) {
            mCaptionContainer.setDepressed(true);
        } else if (ClosedCaptionConstants.SHADOW_STYLE.equalsIgnoreCase(style)) {
            mCaptionContainer.setShadow(true);
        } else {
            mCaptionContainer.resetEdgeEffect();
        }
    }

    /**
     * Passes the caption data to the matching renderer on the main thread.
     *
     * @param cc holder of caption data
     */
    public void setupCaptionStream(NexClosedCaption cc) {
        // Returns without doing anything when the packet is null or when captions are off in
        // preferences.
        if (!((cc == null) || !areCaptionsEnabled())) {
            final int captionType = cc.getTextType();

            switch (captionType) {
                // EIA-708 caption data
                case 17:
                    // These fields are read now on the caller's thread, so the posted runnable
                    // uses the values the packet held when this method was called.
                    final byte[] byteData = cc.mCEA708Data;
                    final int serviceNO = cc.mCEA708ServiceNO;
                    final int dataLen = cc.mCEA708Len;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The preference is read again because captions may be turned off
                            // between the post and the run; in that case the 708 view is hidden
                            // and 608 handling is switched back on.
                            if (mPref.getBoolean(ClosedCaptionConstants.CAPTION_ACTIVE_KEY, false)) {
                                mCaptionContainer.getCaptionView708().setVisibility(View.VISIBLE);
                                mCaptionContainer.getCaptionView608().setVisibility(View.GONE);
                                is608Channel(false);

                            } else {
                                mCaptionContainer.getCaptionView708().setVisibility(View.GONE);
                                is608Channel(true);
                            }
                            // The container redraws only when the struct reports that the bytes
                            // were taken; otherwise the views are left as they are.
                            if (mCaptionContainer.get708Struct().SetSourceByteStream(serviceNO, byteData, dataLen))
                                mCaptionContainer.refresh();
                        }
                    });
                    break;

                // CEA-608 caption data, channels 1 and 2
                case 20:
                case 21:
                    // The flag is checked here to avoid posting work, and again inside the
                    // runnable, because a 708 runnable queued earlier may have turned it off
                    // before this one runs.
                    if (mCaptionContainer.get608ChannelStatus()) {
                        final NexClosedCaption cc608 = cc;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!mCaptionContainer.get608ChannelStatus()) {
                                    return;
                                }
                                if (mPref.getBoolean(ClosedCaptionConstants.CAPTION_ACTIVE_KEY, false)) {
                                    mCaptionContainer.getCaptionView608().setVisibility(View.VISIBLE);

                                } else {
                                    mCaptionContainer.getCaptionView608().setVisibility(View.GONE);
                                }
                                mCaptionContainer.setCaption608Data(cc608);
                                mCaptionContainer.getCaptionView608().setMode(1);
                                mCaptionContainer.set608ChannelSupport(true);
                                mCaptionContainer.refresh();
                            }
                        });
                    }
                    break;

                default:
                    Logger.w(TAG, "Caption type not supported: %s", cc.getTextType());
                    break;
            }
        }
    }

    public void setCaptionPositioning(int left, int top, int width, int height) {
        // A zero or negative size is ignored, so a call such as width 0 and height 720 leaves the
        // previous display area in place.
        if ((width > 0) && (height > 0)) {
            mCaptionContainer.setDisplayArea(left, top, width, height);
        }
    }

    public void clearCaptionString() {
        // The refresh after the clear is what removes text that is already on screen; clearing
        // alone does not redraw the views.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCaptionContainer.clearCaptionString();
                mCaptionContainer.refresh();
            }
        });
    }

    /**
     * Resets the caption renderers on the main thread.
     */
    public void resetRenderer() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCaptionContainer.reset();
            }
        });
    }

    /**
     * When the caption handler is destroyed, we need to cancel outstanding callbacks
     * to draw stuff on the caption handler, and make sure we nullify our references
     * to the caption views so we don't leak anything.
     */
    public void destroy() {
        // Pending runnables must be removed before release, since each of them uses the container
        // views that release sets to null.
        mHandler.removeCallbacksAndMessages(null);
        mCaptionContainer.release();
    }

    /**
     * Only writes the 608 flag stored in the container; it does not change visibility.
     */
    public void is608Channel(boolean res) {
        mCaptionContainer.set608ChannelSupport(res);
    }

    public boolean areCaptionsEnabled() {
        // When the key has never been written, captions count as off.
        return mPref.getBoolean(ClosedCaptionConstants.CAPTION_ACTIVE_KEY, false);
    }
}
