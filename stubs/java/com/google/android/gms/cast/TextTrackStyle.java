// Stand-in for Play services' cast TextTrackStyle (play-services-cast is not served): how the
// receiver draws captions. The stand-in TV draws none, so the style carries no fields.
package com.google.android.gms.cast;

public final class TextTrackStyle {
}
