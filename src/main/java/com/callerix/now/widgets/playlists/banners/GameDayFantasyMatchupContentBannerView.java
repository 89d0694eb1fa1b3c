/*
 * Displays a fantasy matchup card for two teams: a blurred background, and for each team a name, a
 * record, a logo and a score. Both constructors inflate the layout into this view and look up the
 * child views once, so every setter writes straight into a cached view. Names and records are
 * shown exactly as passed, scores as decimals with two places, and logos are loaded by PicLoader
 * from the given string or cleared when it is null or empty.
 */
package com.callerix.now.widgets.playlists.banners;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.now.R;
import com.callerix.now.common.PicLoader;

public class GameDayFantasyMatchupContentBannerView  extends FrameLayout {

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

    public GameDayFantasyMatchupContentBannerView(Context context) {
        super(context);

        init();
    }

    public GameDayFantasyMatchupContentBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    /**
     * Inflates with attachToRoot true, so the layout's children become children of this
     * FrameLayout and findViewById below can find them.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_gameday_fantasy_matchup_content_banner, this, true);

        mBkImageView = (ImageView)findViewById(R.id.imageview_background);
        // The placeholder stays visible until setBackgroundImage loads the blurred image.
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
        // The string is passed to PicLoader unchanged, with no empty check.
        PicLoader.loadBlurImage(type, mBkImageView);
    }

    public void setTeam1Name(String abbr){
        setTeamName(mTeam1NameTextView, abbr);
    }

    /**
     * Shared by both team name setters; the text is set as given, so null or empty clears the
     * label.
     */
    private void setTeamName(TextView textView, String name){
        textView.setText(name);
    }

    public void setTeam1Record(String record){
        mTeam1RecordTextView.setText(record);
    }

    public void setTeam2Logo(String abbr){
        setTeamLogo(mTeam2LogoImageView, abbr);
    }

    public void setTeam1Logo(String abbr){
        setTeamLogo(mTeam1LogoImageView, abbr);
    }
    private void setTeamLogo(ImageView imageView, String name){
        // A null or empty value shows the transparent drawable instead, which hides any logo left
        // over from an earlier call.
        if (name != null && !name.isEmpty()) {
            PicLoader.loadImageNoMemCacheNoPlaceholder(name, imageView);
        }else {
             imageView.setImageResource(R.drawable.transparent);
        }

    }

    /**
     * Fantasy scores are fractional and are rounded to two decimal places, e.g. 103.456f shows as
     * "103.46" and 98f as "98.00"; String.format uses the default locale for the decimal
     * separator.
     */
    public void setTeam1Score(float score){
        mTeam1ScoreTextView.setText(String.format("%.2f", score));
    }

    public void setTeam2Name(String abbr){
        setTeamName(mTeam2NameTextView, abbr);
    }

    public void setTeam2Record(String record){
        mTeam2RecordTextView.setText(record);
    }

    public void setTeam2Score(float score){
        mTeam2ScoreTextView.setText(String.format("%.2f", score));
    }
}
