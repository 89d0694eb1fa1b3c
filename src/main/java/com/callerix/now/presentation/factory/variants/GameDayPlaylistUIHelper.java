/*
 * Adds nothing to UIHelper; it only gives game-day playlist helpers their own type.
 */
package com.callerix.now.presentation.factory.variants;

public interface GameDayPlaylistUIHelper extends UIHelper
{
}
