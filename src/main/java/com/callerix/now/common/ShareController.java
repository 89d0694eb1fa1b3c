/*
 * Builds a chooser for sharing a fixed plain-text message that ends with the given video id,
 * appended directly to the link; a null id appends "null".
 */
package com.callerix.now.common;

import android.content.Intent;

public final class ShareController {

    private static final String SHARE =
            "Check out this video I'm watching on Video Hub http://www.videohub.example/watch/share?id=";

    private ShareController() { }

    public static Intent generateShareIntent(String videoId) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.putExtra(Intent.EXTRA_TEXT, SHARE + videoId);
        return Intent.createChooser(intent, "Share");
    }
}
