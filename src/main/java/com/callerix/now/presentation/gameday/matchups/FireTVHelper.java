/*
 * Inherits every behaviour of the tablet matchups helper in this package without change, so it
 * does nothing either.
 */
package com.callerix.now.presentation.gameday.matchups;

public class FireTVHelper extends TabletHelper
{
}
