/*
 * Declares what a caption view supports: refreshing and clearing its text, fonts and size, colors
 * with opacity, edge effects, visibility and the area it draws in.
 */
package com.lanlaza.nexplayerengine.nfl;

import android.graphics.Typeface;

public interface CommonCaption {
	
	public void refresh();
	public void setFonts(Typeface typefaceRegular, Typeface typefaceBold, Typeface typefaceItalic, Typeface typefaceBoldItalic);
	/**
	 * Each color is passed as a boxed Integer, which can be null, with its opacity given
	 * separately as an int.
	 */
	public void setBGCaptionColor(Integer bgColor, int opacity);
	public void setCaptionWindowColor(Integer windowColor, int opacity);
	public void setFGCaptionColor(Integer fgColor, int opacity);
	public void setCaptionStroke(Integer edgeColor, float edgeSize);
	public void changeFontSize(int captionSize);
	public void setDepressed(boolean isDepressed);
	public void setRaise(boolean isRaise);
	public void resetEdgeEffect();
	public void setShadow(boolean isShadow);
	public void setVisibility(int visibility);
	public void setDisplayArea(int left, int top, int right, int bottom);
	public void clearCaptionString();
}
