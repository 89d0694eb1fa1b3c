package com.callerix.now.presentation.gameday;

/**
 * Fire TV reuses the tablet game-day helper with no changes.
 */
public class FireTVHelper extends TabletHelper
{
}
