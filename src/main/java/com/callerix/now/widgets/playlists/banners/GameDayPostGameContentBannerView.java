/*
 * Displays a finished game card for two teams: a blurred background, team nicknames, win-loss-tie
 * records, logos and final scores. Both constructors inflate the layout into this view and cache
 * the child views, so every setter writes straight into them. Team names arrive as abbreviations
 * and are turned into nicknames via TeamRosterUtils, and logos come from TeamLogoManager, using
 * the tile on phones and the logo on tablets.
 */
package com.callerix.now.widgets.playlists.banners;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.now.R;
import com.callerix.now.common.PicLoader;
import com.callerix.now.common.TeamLogoManager;
import com.callerix.now.db.nflnow.TeamRosterUtils;
import com.callerix.now.util.Util;

public class GameDayPostGameContentBannerView extends FrameLayout {

    /**
     * Views
     */
    private ImageView mBkImageView;
    private TextView mTeam1NameTextView;
    private TextView mTeam1RecordTextView;
    private ImageView mTeam1LogoImageView;
    private TextView mTeam1ScoreTextView;

    private TextView mTeam2NameTextView;
    private TextView mTeam2RecordTextView;
    private ImageView mTeam2LogoImageView;
    private TextView mTeam2ScoreTextView;

    public GameDayPostGameContentBannerView(Context context) {
        super(context);

        init();
    }

    public GameDayPostGameContentBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    /**
     * Inflates with attachToRoot true so the children belong to this FrameLayout, then caches each
     * child for the setters; the background starts as the placeholder.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_gameday_postgame_content_banner, this, true);

        mBkImageView = (ImageView)findViewById(R.id.imageview_background);
        mBkImageView.setImageResource(R.drawable.nflvideo_placeholder);

        mTeam1NameTextView = (TextView)findViewById(R.id.textview_team1_name);
        mTeam1RecordTextView = (TextView)findViewById(R.id.textview_team1_record);
        mTeam1LogoImageView = (ImageView)findViewById(R.id.imageview_team1_logo);
        mTeam1ScoreTextView = (TextView)findViewById(R.id.textview_team1_score);

        mTeam2NameTextView = (TextView)findViewById(R.id.textview_team2_name);
        mTeam2RecordTextView = (TextView)findViewById(R.id.textview_team2_record);
        mTeam2LogoImageView = (ImageView)findViewById(R.id.imageview_team2_logo);
        mTeam2ScoreTextView = (TextView)findViewById(R.id.textview_team2_score);
    }

    public void setBackgroundImage(String type){
        // An empty or null type is ignored, leaving the placeholder or an earlier image shown.
        if (!TextUtils.isEmpty(type)) {
            PicLoader.loadBlurImage(type, mBkImageView);
        }
    }

    public void setTeam1Name(String abbr){
        setTeamName(mTeam1NameTextView, abbr);
    }

    /**
     * Looks up the nickname for the abbreviation; if none is found the label keeps its previous
     * text.
     */
    private void setTeamName(TextView textView, String abbr){
        String name = TeamRosterUtils.getTeamNicknameUsingAbbreviation(getContext(), abbr);
        if (!TextUtils.isEmpty(name)) {
            textView.setText(name);
        }
    }

    /**
     * Shown as wins-losses-ties, e.g. (12, 4, 0) becomes "12-4-0".
     */
    public void setTeam1Record(int win, int loss, int tie){
        mTeam1RecordTextView.setText(String.format("%d-%d-%d", win, loss, tie));
    }

    public void setTeam2Logo(String abbr){
        setTeamLogo(mTeam2LogoImageView, abbr);
    }

    public void setTeam1Logo(String abbr){
        setTeamLogo(mTeam1LogoImageView, abbr);
    }
    /**
     * Phones load the team tile and tablets the team logo requested with false, each straight into
     * the given ImageView.
     */
    private void setTeamLogo(ImageView imageView, String abbr){
        TeamLogoManager teamLogoManager = TeamLogoManager.getInstance();
        if (Util.isPhoneMode(getContext())) {
            TeamLogoManager.TeamLogo teamMedium = teamLogoManager.getTeamTile(abbr);
            teamMedium.loadImage(imageView);
        } else { // Full tablet
            TeamLogoManager.TeamLogo teamMedium = teamLogoManager.getTeamLogo(abbr, false);
            teamMedium.loadImage(imageView);
        }
    }

    /**
     * Final scores are whole numbers, shown as plain integers such as "27".
     */
    public void setTeam1Score(int score){
        mTeam1ScoreTextView.setText(String.valueOf(score));
    }

    public void setTeam2Name(String abbr){
        setTeamName(mTeam2NameTextView, abbr);
    }

    public void setTeam2Record(int win, int loss, int tie){
        mTeam2RecordTextView.setText(String.format("%d-%d-%d", win, loss, tie));
    }

    public void setTeam2Score(int score){
        mTeam2ScoreTextView.setText(String.valueOf(score));
    }
}
