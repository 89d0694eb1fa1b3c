/*
 * Gives the first video a second tag, plays it in the full screen player and opens the tags dialog
 * through the player's why control. The dialog's grid must list both tags in order, and its
 * settings link must lead to the settings screen.
 */
package com.callerix.now.fragments.video.dialog;

import static org.junit.Assert.assertEquals;

import android.widget.Adapter;
import android.widget.GridView;

import com.callerix.now.R;
import com.callerix.now.fragments.settings.SettingsFragment;
import com.callerix.now.fragments.video.PlayerAppTest;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Why this video: the full screen player's tags dialog lists the playing video's tags and leads to
 * the settings.
 */
public class VideoTagsDialogTest extends PlayerAppTest {

    @Override
    protected void prepareData() throws IOException {
        // The literal edit matches the tag list's closing line and indentation in the sample file,
        // appending rivalries after highlights.
        edit("videos/1001.json", "\"highlights\"\n  ]", "\"highlights\",\n    \"rivalries\"\n  ]");
    }

    @Test
    public void tagsDialogListsTagsAndOpensSettings() {
        startApp();
        // With nothing played yet, the first video is 1001, the one whose tags were edited.
        assertEquals("1001", nextPlayed(null));
        fullScreen();
        mHost.top().findViewById(R.id.video_controls_why).performClick();
        mHost.idle();

        VideoTagsDialogFragment why = dialog(VideoTagsDialogFragment.class);
        Adapter tags = ((GridView) why.getView().findViewById(R.id.grid_tags)).getAdapter();
        List<Object> shown = new ArrayList<>();
        for (int i = 0; i < tags.getCount(); i++) {
            shown.add(tags.getItem(i));
        }
        // The adapter's items are compared in order, so the tags must appear as listed in the
        // file.
        assertEquals(List.of("highlights", "rivalries"), shown);

        why.getView().findViewById(R.id.video_tag_settings).performClick();
        mHost.waitFor("the settings", TIMEOUT_MS, () -> mainFragment() instanceof SettingsFragment);
    }
}
