/*
 * Backs a channel list with its own copy-on-write copy of ChannelPayload items, and builds one
 * recycled cell per channel. Each cell shows the title, a video count with the content type, a
 * count of today's new videos and a thumbnail loaded through PicLoader. It also shows a premium
 * badge, set from the last entitlement status held by CommBus. The list is either replaced with
 * updateList or grown with appendIfNew, and each change notifies the attached view.
 * IdSortComparator lets callers order channels by ascending id.
 */
package com.callerix.now.adapters;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.now.R;
import com.callerix.now.api.nflnow.model.channel.ChannelPayload;
import com.callerix.now.common.CommBus;
import com.callerix.now.common.PicLoader;
import com.callerix.now.events.EntitlementsEvent;
import com.callerix.now.util.Logger;

import java.io.Serializable;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChannelAdapter extends BaseAdapter {
    private static final String TAG = "ChannelAdapter";
    private static final int CHANNEL_HEIGHT = 302;
    private static final int CHANNEL_WIDTH = 536;

    private final int mLayout;
    /**
     * Copy-on-write, so each add or clear copies the backing array and a reader such as getView
     * sees a consistent snapshot.
     */
    private CopyOnWriteArrayList<ChannelPayload> mChannels;

    public ChannelAdapter(@NonNull List<ChannelPayload> objects, int layout) {
        mLayout = layout;
        mChannels = new CopyOnWriteArrayList<ChannelPayload>(objects);
    }

    /**
     * Duplicates are judged by ChannelPayload.equals through contains. Example: holding [A, B] and
     * given [B, C], only C is added, with one notification; if nothing is new, no notification is
     * sent.
     */
    public void appendIfNew(@NonNull ChannelPayload[] updatedList) {
        for(ChannelPayload item : updatedList) {
            if(!mChannels.contains(item)) {
                Logger.d(TAG, "Adding Channel: %s", item.getId());
                mChannels.add(item);
                ChannelAdapter.this.notifyDataSetChanged();
            }
        }
    }

    /**
     * Refills the same list in place, so observers are notified once after the clear and again
     * after the new items are added.
     */
    public void updateList(@NonNull List<ChannelPayload> updatedList) {
        mChannels.clear();
        ChannelAdapter.this.notifyDataSetChanged();
        mChannels.addAll(updatedList);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mChannels.size();
    }

    @Override
    public ChannelPayload getItem(int position) {
        return mChannels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an item's id changes whenever items before it are added or
        // cleared.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View matchUpView = convertView;
        ViewHolder matchUpHolder;
        if (matchUpView == null) {
            matchUpView = LayoutInflater.from(parent.getContext()).inflate(mLayout,
                    parent, false);

            // A failed inflate is logged and returns null instead of a cell.
            if (matchUpView == null) {
                Logger.e(TAG, "View was null!");
                return null;
            }

            matchUpHolder = new ViewHolder();
            matchUpHolder.mChannelName = (TextView) matchUpView.findViewById(R.id.channel_name);
            matchUpHolder.mChannelThumb = (ImageView) matchUpView.findViewById(R.id.channel_thumb);
            matchUpHolder.mChannelVideos = (TextView) matchUpView.findViewById(R.id.channel_videos);
            matchUpHolder.mPremiumBadge = (ImageView) matchUpView.findViewById(R.id.premium_badge);
            matchUpHolder.mTotalNewVideos = (TextView) matchUpView.findViewById(R.id.text_new_quantity);
            matchUpView.setTag(matchUpHolder);
        } else {
            matchUpHolder = (ViewHolder) matchUpView.getTag();
        }

        ChannelPayload item = this.getItem(position);
        if(item != null) {

            EntitlementsEvent event = CommBus.getLastEntitlementUpdate();

            // Free tiers (REGISTERED, ANONYMOUS) see the premium badge only on channels that need
            // SUBSCRIBED; INVISIBLE keeps the badge's space. Paid tiers hide it with GONE. For any
            // other status or entitlement value, the badge keeps whatever state the recycled cell
            // already had.
            if ("REGISTERED".equalsIgnoreCase(event.getStatus()) || "ANONYMOUS".equalsIgnoreCase(event.getStatus())) {
                String channelReqEntitlement = item.getEntitlement();
                if ("REGISTERED".equalsIgnoreCase(channelReqEntitlement)) {
                    matchUpHolder.mPremiumBadge.setVisibility(View.INVISIBLE);
                } else if ("SUBSCRIBED".equalsIgnoreCase(channelReqEntitlement)) {
                    matchUpHolder.mPremiumBadge.setVisibility(View.VISIBLE);
                    matchUpHolder.mPremiumBadge.setImageResource(R.drawable.premium);
                }
            } else if ("SUBSCRIBED".equalsIgnoreCase(event.getStatus()) || "TRIAL".equalsIgnoreCase(event.getStatus()) || "COMPLIMENTARY".equalsIgnoreCase(event.getStatus())) {
                matchUpHolder.mPremiumBadge.setVisibility(View.GONE);
            }

            matchUpHolder.mChannelName.setText(item.getTitle());

            String channelString;
            // Example: 12 videos with content type "Clips" gives "12 Clips"; a null or empty type
            // gives "12 Videos".
            if (item.getContentType() != null && !item.getContentType().isEmpty()) {
                channelString = item.getTotalVideos() + " " + item.getContentType();
            }
            else {
                channelString = item.getTotalVideos() + " Videos";
            }
            matchUpHolder.mChannelVideos.setText(channelString);
            // A count of zero or less hides the badge with INVISIBLE, so the cell layout does not
            // shift.
            if(item.getNewVidsToday() > 0) {
                matchUpHolder.mTotalNewVideos.setVisibility(View.VISIBLE);
                matchUpHolder.mTotalNewVideos.setText(String.valueOf(item.getNewVidsToday()));
            } else {
                matchUpHolder.mTotalNewVideos.setVisibility(View.INVISIBLE);
            }

            ImageView imageView = matchUpHolder.mChannelThumb;

            PicLoader.loadImage(item.getChannelIcon(), imageView);
        }
        return matchUpView;
    }

    private static final class ViewHolder {
        TextView mTotalNewVideos;
        TextView mChannelName;
        ImageView mChannelThumb;
        TextView mChannelVideos;
        ImageView mPremiumBadge;
    }

    public static final class IdSortComparator implements Comparator<ChannelPayload>, Serializable {
        @Override
        public int compare(ChannelPayload lhs, ChannelPayload rhs) {
            // Negative when lhs has the smaller id, which sorts channels by ascending id.
            return lhs.getId() - rhs.getId();
        }
    }
}
