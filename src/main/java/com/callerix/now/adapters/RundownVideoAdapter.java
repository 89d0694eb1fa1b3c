/*
 * Backs the mini player's rundown list with the adapter's own list of NFLVideo items, which
 * refreshList replaces wholesale before notifying observers so that the list redraws. Each row
 * shows the video's short headline and a thumbnail taken from its CDN data. When there is no CDN
 * data, the row falls back to a placeholder background.
 */
package com.callerix.now.adapters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.now.R;
import com.callerix.now.api.nflnow.model.metadata.CdnData;
import com.callerix.now.common.PicLoader;
import com.callerix.now.db.now.models.NFLVideo;
import com.callerix.now.presentation.exceptions.InvalidLayoutException;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link BaseAdapter} used for the mini player's rundown video clips
 */
public class RundownVideoAdapter extends BaseAdapter {

    private ArrayList<NFLVideo> mVideos = new ArrayList<>();

    /**
     * replaces the list contents with the given videos
     */
    public void refreshList(@NonNull List<NFLVideo> videoList) {
        // Refilling the adapter's own list instead of keeping the caller's list means later
        // changes to the caller's list do not reach the view until refreshList runs again.
        this.mVideos.clear();
        this.mVideos.addAll(videoList);
        notifyDataSetChanged();
    }



    @Override
    public int getCount() {
        return mVideos.size();
    }

    @NonNull
    @Override
    public NFLVideo getItem(int position) {
        return mVideos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so the same id can point to a different video after a
        // refresh.
        return position;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final View v;
        final ViewHolder vh;
        if (convertView == null) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_mini_video_rundown, parent, false);
            // A null inflation result is reported through InvalidLayoutException instead of
            // returning a null row.
            if(v == null) {
                throw new InvalidLayoutException(getClass());
            }
            vh = new ViewHolder();
            vh.mVideoThumb = (ImageView) v.findViewById(R.id.pic);
            vh.mVideoName = (TextView) v.findViewById(R.id.video_name);
            v.setTag(vh);
        } else {
            v = convertView;
            vh = (ViewHolder) v.getTag();
        }

        NFLVideo video = getItem(position);
        vh.mVideoName.setText(video.getShortHeadline());

        // load image if possible
        CdnData cdnData = video.getCdnData();
        // Without CDN data, the image drawable is cleared first so that a recycled row does not
        // keep the previous video's thumbnail over the placeholder background.
        if (cdnData != null) {
            PicLoader.loadImage(cdnData.getVideoImageUrl(), vh.mVideoThumb);
        } else {
            // just use the placeholder
            vh.mVideoThumb.setImageDrawable(null);
            vh.mVideoThumb.setBackgroundResource(R.drawable.nflvideo_placeholder);
        }
        return v;
    }

    private static final class ViewHolder {
        TextView mVideoName;
        ImageView mVideoThumb;
    }
}
