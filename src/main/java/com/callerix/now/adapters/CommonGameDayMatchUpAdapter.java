/*
 * Renders the GameDay feed as a list with six row layouts. getItemViewType classifies each item
 * from the base adapter by its runtime class: header, fantasy matchup, player, Matchup or
 * Schedule. A Matchup is split into live or final by isGameOver. getView then dispatches to one
 * builder per type, and each builder inflates its own layout and caches its child views in a
 * holder stored as the view tag. Live, final and upcoming rows share populateBaseViewHolder for
 * team logos, nicknames and scores. Fantasy rows fill the same holder shape from fantasy team data
 * instead.
 */
package com.callerix.now.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.now.R;
import com.callerix.now.api.fantasy.model.teams.FantasyTeamMatchUp;
import com.callerix.now.api.feedfactory.model.Matchup;
import com.callerix.now.api.feedfactory.model.Schedule;
import com.callerix.now.api.feedfactory.model.Score;
import com.callerix.now.common.PicLoader;
import com.callerix.now.common.TeamLogoManager;
import com.callerix.now.db.nflnow.TeamRosterUtils;
import com.callerix.now.db.nflnow.contract.Player;

import java.util.Date;

/**
 * Common adapter for the GameDay feed ListView.
 */
public class CommonGameDayMatchUpAdapter extends BaseGameDayMatchUpAdapter {
    private static final String TAG = "GameDayMatchUpAdapter";

    private static final String FINAL = "FINAL";

    /**
     * ListView needs each type to lie in 0 to getViewTypeCount() - 1, because it keeps a separate
     * recycle pool per type. Adding a type means raising VIEW_TYPE_COUNT.
     */
    public static final int HEADER_VIEW_TYPE = 0;
    public static final int FANTASY_VIEW_TYPE = 1;
    public static final int PLAYER_VIEW_TYPE = 2;
    public static final int LIVE_VIEW_TYPE = 3;
    public static final int FINAL_VIEW_TYPE = 4;
    public static final int UPCOMING_VIEW_TYPE = 5;
    public static final int VIEW_TYPE_COUNT = 6;
    public static final int SUNDAY_NIGHT_HOUR = 20;

    public CommonGameDayMatchUpAdapter(Context context) {
        super(context);
    }

    @Override
    protected boolean useScheduleHeaders() {
        // Answers the base adapter's hook with true, opting this feed into schedule headers.
        return true;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        Object content = getItem(position);

        // Starts as the header type; an item that matches none of the checks below keeps it.
        int viewType = HEADER_VIEW_TYPE;
        if (!(content instanceof Header)) {

            if (content instanceof FantasyTeamMatchUp) {
                viewType = FANTASY_VIEW_TYPE;
            } else if (content instanceof Player) {
                viewType = PLAYER_VIEW_TYPE;
            } else if (content instanceof Matchup) {
                viewType = LIVE_VIEW_TYPE;
                Matchup matchup = (Matchup) content;
                // A finished game switches to the final layout, so the same Matchup changes row
                // type once isGameOver turns true.
                if (matchup.isGameOver()) {
                    viewType = FINAL_VIEW_TYPE;
                }
            } else if (content instanceof Schedule) {
                viewType = UPCOMING_VIEW_TYPE;
            }
        }

        return viewType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Because types are stable per position, the convertView ListView passes in comes from the
        // same type's pool. Each builder can therefore cast its tag to the matching holder. A type
        // outside the switch leaves view null.
        int viewType = getItemViewType(position);
        View view = null;

        switch (viewType) {
            case HEADER_VIEW_TYPE:
                view = getHeaderView(position, convertView, parent);
                break;

            case FANTASY_VIEW_TYPE:
                view = getFantasyView(position, convertView, parent);
                break;

            case PLAYER_VIEW_TYPE:
                view = getPlayerView(convertView, parent);
                break;

            case LIVE_VIEW_TYPE:
                view = getLiveView(position, convertView, parent);
                break;

            case FINAL_VIEW_TYPE:
                view = getFinalView(position, convertView, parent);
                break;

            case UPCOMING_VIEW_TYPE:
                view = getUpcomingView(position, convertView, parent);
                break;
        }

        return view;
    }

    /**
     * Turns a missing nickname into "", so setText never receives null.
     */
    private String getTeamName(String abbr) {
        String name = TeamRosterUtils.getTeamNicknameUsingAbbreviation(getContext(), abbr);
        if (TextUtils.isEmpty(name)) name = "";
        return name;
    }

    /**
     * A null schedule gives an empty abbreviation for both teams. A null score leaves the points
     * views untouched. Upcoming rows depend on that, since they pass null and their holder never
     * looks up points views.
     */
    private void populateBaseViewHolder(final BaseViewHolder holder, Schedule schedule, Score score) {
        TeamLogoManager tlm = TeamLogoManager.getInstance();
        String abbr;
        String name;

        // Home Team
        abbr = (schedule == null) ? "" : schedule.mHomeTeamAbbr;
        name = getTeamName(abbr);
        tlm.getTeamTile(abbr).loadImage(holder.mHomeTeamIcon);
        holder.mHomeTeamName.setText(name);
        if (score != null) {
            // A missing side score shows as blank rather than 0.
            String points = (score.homeTeamScore == null) ? "" : String.valueOf(score.homeTeamScore.pointTotal);
            holder.mHomeTeamPoints.setText(points);
        }

        // Away Team
        abbr = (schedule == null) ? "" : schedule.mVisitorTeamAbbr;
        name = getTeamName(abbr);
        tlm.getTeamTile(abbr).loadImage(holder.mAwayTeamIcon);
        holder.mAwayTeamName.setText(name);
        if (score != null) {
            String points = (score.visitorTeamScore == null) ? "" : String.valueOf(score.visitorTeamScore.pointTotal);
            holder.mAwayTeamPoints.setText(points);
        }
    }

    private View getHeaderView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        HeaderViewHolder holder;

        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.list_item_match_up_header, parent, false);
            holder = new HeaderViewHolder();
            holder.mHeaderTitle = (TextView) view.findViewById(R.id.list_item_header_match_up_title);
            holder.mHeaderDesc = (TextView) view.findViewById(R.id.list_item_header_match_up_desc);
            view.setTag(holder);

        } else {
            holder = (HeaderViewHolder) view.getTag();
        }

        // The cast relies on getItemViewType having classified this position as a header.
        Header header = (Header) getItem(position);
        holder.mHeaderTitle.setText(header.mTitle);
        holder.mHeaderDesc.setText(header.mDescription);
        return view;
    }

    private View getFantasyView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        BaseViewHolder holder;

        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.list_item_fantasy_match_up, parent, false);
            holder = new BaseViewHolder();
            holder.mHomeTeamIcon = (ImageView) view.findViewById(R.id.list_item_fantasy_home_team_icon);
            holder.mAwayTeamIcon = (ImageView) view.findViewById(R.id.list_item_fantasy_away_team_icon);
            holder.mHomeTeamName = (TextView) view.findViewById(R.id.list_item_fantasy_home_team_name_tv);
            holder.mAwayTeamName = (TextView) view.findViewById(R.id.list_item_fantasy_away_team_name_tv);
            holder.mHomeTeamPoints = (TextView) view.findViewById(R.id.list_item_fantasy_home_team_points_tv);
            holder.mAwayTeamPoints = (TextView) view.findViewById(R.id.list_item_fantasy_away_team_points_tv);
            view.setTag(holder);

        } else {
            holder = (BaseViewHolder) view.getTag();
        }

        FantasyTeamMatchUp matchUp = (FantasyTeamMatchUp) getItem(position);

        // A missing team or field falls back to an empty icon and name. Points fall back to "0"
        // when missing or equal to "FALSE" in any case: "false" shows "0", while "87.5" is shown
        // as given.
        String icon = (matchUp.mHomeTeam != null && matchUp.mHomeTeam.mLogoUrl != null) ? matchUp.mHomeTeam.mLogoUrl : "";
        String name = (matchUp.mHomeTeam != null && matchUp.mHomeTeam.mName != null) ? matchUp.mHomeTeam.mName : "";
        String points = (matchUp.mHomeTeam != null && matchUp.mHomeTeam.mPts != null && !"FALSE".equalsIgnoreCase(matchUp.mHomeTeam.mPts)) ? matchUp.mHomeTeam.mPts : "0";

        // An empty URL shows the placeholder drawable; otherwise the logo loads through PicLoader
        // without its memory cache.
        if (TextUtils.isEmpty(icon)) {
            holder.mHomeTeamIcon.setImageResource(R.drawable.nflvideo_placeholder);
        } else {
            PicLoader.loadImageNoMemCache(icon, holder.mHomeTeamIcon);
        }

        holder.mHomeTeamName.setText(name);
        holder.mHomeTeamPoints.setText(points);


        icon = (matchUp.mAwayTeam != null && matchUp.mAwayTeam.mLogoUrl != null) ? matchUp.mAwayTeam.mLogoUrl : "";
        name = (matchUp.mAwayTeam != null && matchUp.mAwayTeam.mName != null) ? matchUp.mAwayTeam.mName : "";
        points = (matchUp.mAwayTeam != null && matchUp.mAwayTeam.mPts != null && !"FALSE".equalsIgnoreCase(matchUp.mAwayTeam.mPts)) ? matchUp.mAwayTeam.mPts : "0";

        if (TextUtils.isEmpty(icon)) {
            holder.mAwayTeamIcon.setImageResource(R.drawable.nflvideo_placeholder);
        } else {
            PicLoader.loadImageNoMemCache(icon, holder.mAwayTeamIcon);
        }

        holder.mAwayTeamName.setText(name);
        holder.mAwayTeamPoints.setText(points);

        return view;
    }

    /**
     * Player rows are a fixed layout with no per-item data bound, so the position is not needed.
     */
    private View getPlayerView(View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.list_item_player_match_up, parent, false);
        }

        return view;
    }

    private View getLiveView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        LiveViewHolder holder;

        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.list_item_live_match_up, parent, false);
            holder = new LiveViewHolder();
            holder.mHomeTeamIcon = (ImageView) view.findViewById(R.id.list_item_live_home_team_icon);
            holder.mAwayTeamIcon = (ImageView) view.findViewById(R.id.list_item_live_away_team_icon);
            holder.mHomeTeamPossession = (ImageView) view.findViewById(R.id.list_item_live_home_team_possession_iv);
            holder.mAwayTeamPossession = (ImageView) view.findViewById(R.id.list_item_live_away_team_possession_iv);
            holder.mHomeTeamName = (TextView) view.findViewById(R.id.list_item_live_home_team_name_tv);
            holder.mAwayTeamName = (TextView) view.findViewById(R.id.list_item_live_away_team_name_tv);
            holder.mHomeTeamPoints = (TextView) view.findViewById(R.id.list_item_live_home_team_points_tv);
            holder.mAwayTeamPoints = (TextView) view.findViewById(R.id.list_item_live_away_team_points_tv);
            holder.mTimeRemaining = (TextView) view.findViewById(R.id.list_item_live_time_remaining_tv);
            view.setTag(holder);

        } else {
            holder = (LiveViewHolder) view.getTag();
        }

        Matchup matchup = (Matchup) getItem(position);
        populateBaseViewHolder(holder, matchup.gameSchedule, matchup.score);

        // The possession marker shows beside the team whose id equals possessionTeamId. Neither
        // marker shows when the score, the possession id or the schedule is missing. INVISIBLE
        // keeps both slots in the layout.
        if (matchup.score != null && matchup.score.possessionTeamId != null && matchup.gameSchedule != null) {
            boolean isHomePossession = matchup.score.possessionTeamId.equals(matchup.gameSchedule.mHomeTeamId);
            boolean isAwayPossession = matchup.score.possessionTeamId.equals(matchup.gameSchedule.mVisitorTeamId);

            holder.mHomeTeamPossession.setVisibility(isHomePossession ? View.VISIBLE : View.INVISIBLE);
            holder.mAwayTeamPossession.setVisibility(isAwayPossession ? View.VISIBLE : View.INVISIBLE);
        } else {
            holder.mHomeTeamPossession.setVisibility(View.INVISIBLE);
            holder.mAwayTeamPossession.setVisibility(View.INVISIBLE);
        }

        String phase;
        String time;
        // PREGAME shows the raw phase, and any other phase shows its description; both are
        // followed by the clock. Example: phase "PREGAME" and time "8:20" give "PREGAME 8:20", and
        // a null score gives a single space.
        if (matchup.score == null) {
            phase = "";
            time = "";
            
        } else if ("PREGAME".equals(matchup.score.phase)) {
            phase = matchup.score.phase;
            time = matchup.score.time;
            
        } else {
            phase = matchup.score.phaseDescription;
            time = matchup.score.time;
        }

        String timeRemaining = phase + " " + time;
        holder.mTimeRemaining.setText(timeRemaining);

        return view;
    }

    private View getFinalView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        BaseViewHolder holder;

        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.list_item_final_match_up, parent, false);
            holder = new BaseViewHolder();
            holder.mHomeTeamIcon = (ImageView) view.findViewById(R.id.list_item_final_home_team_icon);
            holder.mAwayTeamIcon = (ImageView) view.findViewById(R.id.list_item_final_away_team_icon);
            holder.mHomeTeamName = (TextView) view.findViewById(R.id.list_item_final_home_team_name_tv);
            holder.mAwayTeamName = (TextView) view.findViewById(R.id.list_item_final_away_team_name_tv);
            holder.mHomeTeamPoints = (TextView) view.findViewById(R.id.list_item_final_home_team_points_tv);
            holder.mAwayTeamPoints = (TextView) view.findViewById(R.id.list_item_final_away_team_points_tv);
            view.setTag(holder);

        } else {
            holder = (BaseViewHolder) view.getTag();
        }

        Matchup matchup = (Matchup) getItem(position);
        populateBaseViewHolder(holder, matchup.gameSchedule, matchup.score);

        Resources r = getContext().getResources();
        int winningTeamColor = r.getColor(R.color.game_day_text_color);
        int losingTeamColor = r.getColor(R.color.game_day_losing_team_text_color);

        // Missing scores count as 0 for the colour comparison below.
        int homeTeamPoints = 0;
        int awayTeamPoints = 0;

        if (matchup.score != null) {
            if (matchup.score.homeTeamScore != null) {
                homeTeamPoints = matchup.score.homeTeamScore.pointTotal;
            }

            if (matchup.score.visitorTeamScore != null) {
                awayTeamPoints = matchup.score.visitorTeamScore.pointTotal;
            }
        }


        // Only a strictly higher score gets the winning colour, so a tie colours both teams as
        // losing. Example: 24 to 17 colours home as winning and away as losing; 20 to 20 colours
        // both as losing.
        int homeTeamNameColor = (homeTeamPoints > awayTeamPoints) ? winningTeamColor : losingTeamColor;
        int awayTeamNameColor = (homeTeamPoints < awayTeamPoints) ? winningTeamColor : losingTeamColor;

        holder.mHomeTeamName.setTextColor(homeTeamNameColor);
        holder.mHomeTeamPoints.setTextColor(homeTeamNameColor);

        holder.mAwayTeamName.setTextColor(awayTeamNameColor);
        holder.mAwayTeamPoints.setTextColor(awayTeamNameColor);

        return view;
    }

    private View getUpcomingView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        UpcomingViewHolder holder;

        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.list_item_upcoming_match_up, parent, false);
            holder = new UpcomingViewHolder();
            holder.mHomeTeamIcon = (ImageView) view.findViewById(R.id.list_item_upcoming_home_team_icon);
            holder.mAwayTeamIcon = (ImageView) view.findViewById(R.id.list_item_upcoming_away_team_icon);
            holder.mHomeTeamName = (TextView) view.findViewById(R.id.list_item_upcoming_home_team_name_tv);
            holder.mAwayTeamName = (TextView) view.findViewById(R.id.list_item_upcoming_away_team_name_tv);
            holder.mHomeRecord = (TextView) view.findViewById(R.id.list_item_upcoming_home_team_record);
            holder.mAwayRecord = (TextView) view.findViewById(R.id.list_item_upcoming_away_team_record);
            holder.mGameTime = (TextView) view.findViewById(R.id.list_item_upcoming_game_time);
            view.setTag(holder);

        } else {
            holder = (UpcomingViewHolder) view.getTag();
        }

        Schedule schedule = (Schedule) getItem(position);
        populateBaseViewHolder(holder, schedule, null);

        // The schedule's time is formatted with the formatter from getUpcomingTime.
        String time = getUpcomingTime().format(new Date(schedule.mIsoTime));
        holder.mGameTime.setText(time);

        // Team records are left blank
        holder.mHomeRecord.setText("");
        holder.mAwayRecord.setText("");

        return view;
    }

    /**
     * Fantasy and final rows use this holder directly. Live and upcoming holders extend it, so
     * populateBaseViewHolder can fill any of them.
     */
    private static class BaseViewHolder {
        ImageView mHomeTeamIcon;
        ImageView mAwayTeamIcon;

        TextView mHomeTeamName;
        TextView mAwayTeamName;

        TextView mHomeTeamPoints;
        TextView mAwayTeamPoints;
    }

    private static final class HeaderViewHolder {
        TextView mHeaderTitle;
        TextView mHeaderDesc;
    }

    /**
     * Adds the clock text and one possession marker per team.
     */
    private static final class LiveViewHolder extends BaseViewHolder {
        TextView mTimeRemaining;

        ImageView mHomeTeamPossession;
        ImageView mAwayTeamPossession;
    }

    /**
     * Adds record and kick-off time views. The inherited points fields stay unset for these rows.
     */
    private static final class UpcomingViewHolder extends BaseViewHolder {
        TextView mHomeRecord;
        TextView mAwayRecord;

        TextView mGameTime;
    }
}
