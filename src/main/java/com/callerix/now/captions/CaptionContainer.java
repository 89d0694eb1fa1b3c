/*
 * Keeps a 608 renderer and a 708 caption view in step by forwarding each styling, layout, clear
 * and refresh call to both of them. It also owns the 708 struct that the 708 view is given, and a
 * flag that CaptionHelper reads and writes to decide whether 608 packets are still handled. The
 * constructor attaches the struct and sets the 608 borders; reset replaces the struct and sets the
 * borders again. After release nulls the views and the struct, the other methods can no longer be
 * called, because each one uses those fields.
 */
package com.callerix.now.captions;

import android.graphics.Typeface;

import com.lanlaza.nexplayerengine.NexCaptionRenderer;
import com.lanlaza.nexplayerengine.NexClosedCaption;
import com.lanlaza.nexplayerengine.NexEIA708CaptionView;
import com.lanlaza.nexplayerengine.NexEIA708Struct;
import com.lanlaza.nexplayerengine.nfl.CommonCaption;

/**
 * container for CC view
 */
public class CaptionContainer implements CommonCaption {
    /**
     * The 608 view is the only renderer that gets border offsets; they are set in the constructor
     * and again in reset.
     */
    private NexCaptionRenderer mCaption608View;
    private NexEIA708CaptionView mCaption708View;
    private NexEIA708Struct mEIA708CC;
    /**
     * True while 608 packets should reach the 608 view; CaptionHelper sets it to false once 708
     * data is shown with captions on.
     */
    private boolean mNoti608Channel;
    private static final int BORDER_608_X = 10;
    private static final int BORDER_608_Y = 10;

    public CaptionContainer(NexEIA708CaptionView view708, NexCaptionRenderer view608) {
        mCaption708View = view708;
        mCaption608View = view608;
        // The same struct instance is handed to the 708 view and returned by get708Struct, so the
        // caller feeding bytes into it and the view share one object.
        mEIA708CC = new NexEIA708Struct();
        view708.setEIA708CC(mEIA708CC);
        mNoti608Channel = false;
        mCaption608View.setM_border_X(BORDER_608_X);
        mCaption608View.setM_border_Y(BORDER_608_Y);
    }

    public NexEIA708CaptionView getCaptionView708() {
        return mCaption708View;
    }

    public NexCaptionRenderer getCaptionView608() {
        return mCaption608View;
    }

    /**
     * Clears the text on both views and redraws them, so captions already on screen disappear; the
     * visibility of the views is left as it was.
     */
    public void disable() {
        clearCaptionString();
        refresh();
    }

    public NexEIA708Struct get708Struct() {
        return mEIA708CC;
    }

    /**
     * Only the 608 view receives this data; 708 data goes through the struct from get708Struct
     * instead.
     */
    public void setCaption608Data(NexClosedCaption cc608Data) {
        mCaption608View.setData(cc608Data);
    }

    public void set608ChannelSupport(boolean supported) {
        mNoti608Channel = supported;
    }

    public boolean get608ChannelStatus() {
        return mNoti608Channel;
    }

    @Override
    public void setVisibility(int visibility) {
        mCaption608View.setVisibility(visibility);
        mCaption708View.setVisibility(visibility);
    }

    @Override
    public void setFonts(Typeface normal, Typeface bold,
                         Typeface italic, Typeface boldItalic) {
        mCaption608View.setFonts(normal, bold, italic, boldItalic);
        mCaption708View.setFonts(normal, bold, italic, boldItalic);
    }

    @Override
    public void changeFontSize(int fontRate) {
        mCaption608View.changeFontSize(fontRate);
        mCaption708View.changeFontSize(fontRate);
    }

    @Override
    public void setFGCaptionColor(Integer fgColor, int opacity) {
        mCaption608View.setFGCaptionColor(fgColor, opacity);
        mCaption708View.setFGCaptionColor(fgColor, opacity);
    }

    @Override
    public void setCaptionWindowColor(Integer windowColor, int opacity) {
        mCaption608View.setCaptionWindowColor(windowColor, opacity);
        mCaption708View.setCaptionWindowColor(windowColor, opacity);
    }

    @Override
    public void setBGCaptionColor(Integer bgColor, int opacity) {
        mCaption608View.setBGCaptionColor(bgColor, opacity);
        mCaption708View.setBGCaptionColor(bgColor, opacity);
    }

    @Override
    public void setCaptionStroke(Integer edgeColor, float edgeSize) {
        mCaption608View.setCaptionStroke(edgeColor, edgeSize);
        mCaption708View.setCaptionStroke(edgeColor, edgeSize);
    }

    @Override
    public void setRaise(boolean isRaise) {
        mCaption608View.setRaise(isRaise);
        mCaption708View.setRaise(isRaise);
    }

    @Override
    public void setDepressed(boolean isDepressed) {
        mCaption608View.setDepressed(isDepressed);
        mCaption708View.setDepressed(isDepressed);
    }

    @Override
    public void setShadow(boolean cShadowStyle) {
        mCaption608View.setShadow(cShadowStyle);
        mCaption708View.setShadow(cShadowStyle);
    }

    @Override
    public void resetEdgeEffect() {
        mCaption608View.resetEdgeEffect();
        mCaption708View.resetEdgeEffect();
    }

    @Override
    public void setDisplayArea(int left, int top, int width, int height) {
        mCaption608View.setDisplayArea(left, top, width, height);
        mCaption708View.setDisplayArea(left, top, width, height);
    }

    @Override
    public void clearCaptionString() {
        mCaption608View.clearCaptionString();
        mCaption708View.clearCaptionString();
    }

    @Override
    public void refresh() {
        mCaption608View.refresh();
        mCaption708View.refresh();
    }

    /**
     * Unlike disable, this does not call refresh, so the cleared text may stay drawn until the
     * next refresh.
     */
    public void reset() {
        mCaption608View.clearCaptionString();
        mCaption708View.clearCaptionString();
        mCaption608View.setM_border_X(BORDER_608_X);
        mCaption608View.setM_border_Y(BORDER_608_Y);
        // A new struct drops any 708 state decoded so far; the view must be pointed at it, or the
        // view would keep drawing from the old struct while get708Struct returned the new one.
        mEIA708CC = new NexEIA708Struct();
        mCaption708View.setEIA708CC(mEIA708CC);
    }

    /**
     * Views are cleared before the references are dropped, since afterwards nothing here can reach
     * them.
     */
    public void release() {
        mCaption608View.clearCaptionString();
        mCaption708View.clearCaptionString();
        mCaption608View = null;
        mCaption708View = null;
        mEIA708CC = null;
    }
}
