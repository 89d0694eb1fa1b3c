/*
 * Runs a multi-step sign-up flow in a pager that can't be swiped: login, favorite teams, an
 * optional favorite-players page, then a completion page. A subclass calls setupViewPager after
 * onCreate to build the adapter, wire the dot indicator and, if the intent asks, jump to the teams
 * page. Fragments move the flow forward through onNextStep, while Back and Up go to
 * navigateBackwards. Each move also updates the action-bar title from the fragment at the new
 * index. The last step returns RESULT_OK to the caller.
 */
package com.callerix.now.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;

import com.callerix.now.R;
import com.callerix.now.activities.base.BaseActivity;
import com.callerix.now.fragments.register.FavoritePlayerFragment;
import com.callerix.now.fragments.register.FavoriteTeamsFragment;
import com.callerix.now.fragments.register.PersonalizatonStepsCompleteFragment;
import com.callerix.now.fragments.register.RegisterFragment;
import com.callerix.now.ui.NoSwipeViewPager;
import com.callerix.now.ui.navi.OnNextStepListener;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class BaseRegisterActivity extends BaseActivity implements OnNextStepListener {

    private NoSwipeViewPager mPager;
    private CirclePageIndicator mIndicator;
    /**
     * Read from the launch intent in onCreate and used only in setupViewPager, so onCreate has to
     * run before the pager is built.
     */
    private boolean mShouldGoToPersonalization = false;
    /**
     * These are page indices for the four-page flow; without the players page the completion page
     * sits at index 2, not 3.
     */
    private static final int REGISTER_LOGIN = 0;
    private static final int FAVORITE_TEAMS = 1;
    private static final int FAVORITE_PLAYERS = 2;
    private static final int PERSONALIZATION_COMPLETE = 3;
    public final static String GO_TO_PERSONALIZATION = "go_to_personalization";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        assert getActionBar() != null;
        
        setStylizedTitle(R.string.register_action_login);

        mShouldGoToPersonalization = getIntent().getBooleanExtra(GO_TO_PERSONALIZATION, false);

        if (!isLandscapeLocked()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Has to be called after onCreate, because onNextStep, navigateBackwards and setPageTitle all
     * use the mPager field that is set here.
     */
    protected void setupViewPager(boolean shouldIncludeFavoritePlayersFragment) {
        RegisterFragmentAdapter mFragmentAdapter = new RegisterFragmentAdapter(getSupportFragmentManager());
        mFragmentAdapter.buildFragments(shouldIncludeFavoritePlayersFragment);
        mPager = (NoSwipeViewPager) findViewById(R.id.register_pager);
        mPager.setAdapter(mFragmentAdapter);
        // Placed after setAdapter because setPageTitle reads the fragment from the pager's
        // adapter.
        setPageTitle(REGISTER_LOGIN);

        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);
        mPager.setOffscreenPageLimit(2);

        // This listener takes the pager's single listener slot, so each callback is passed on to
        // the indicator to keep its dots in step.
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mIndicator != null) {
                    mIndicator.onPageSelected(position);
                }
                // Only index 1, the teams page, gets focus moved to its grid; getItem returns the
                // stored fragment, whose view stays null until it has been created.
                View page = mPager != null && position == 1 ? mFragmentAdapter.getItem(position).getView() : null;
                if (page != null) {
                    View v = page.findViewById(R.id.gridview);
                    if (v != null) {
                        v.requestFocus();
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mIndicator != null) {
                    mIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mIndicator != null) {
                    mIndicator.onPageScrollStateChanged(state);
                }
            }
        });

        if (mShouldGoToPersonalization) {
            int index = mFragmentAdapter.getFavoriteTeamsFragmentIndex();
            mPager.setCurrentItem(index, true);
            setPageTitle(index);
        }
    }

    /**
     * On index 0 the activity closes. Otherwise it steps back only when the target index is above
     * 0: from players (2) it goes to teams (1), but from teams (1) the target is 0, so nothing
     * happens.
     */
    private void navigateBackwards() {
        if (mPager.getCurrentItem() == REGISTER_LOGIN) {
            finish();
        } else {
            int i = mPager.getCurrentItem() - 1;
            if (i > REGISTER_LOGIN) {
                mPager.setCurrentItem(i, true);
                setPageTitle(i);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                navigateBackwards();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        navigateBackwards();
    }

    /**
     * Moves forward one page until the last index, which is count minus one, and there sets
     * RESULT_OK and finishes. With players the count is 4: next on index 2 goes to 3, and next on
     * 3 ends the flow.
     */
    @Override
    public void onNextStep() {
        if (mPager.getCurrentItem() != mPager.getAdapter().getCount() - 1) {
            int i = mPager.getCurrentItem() + 1;
            mPager.setCurrentItem(i, true);
            setPageTitle(i);
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Chooses the title by the fragment's class rather than by the index constants, so it stays
     * right whether or not the players page exists; any other type leaves the title unchanged.
     */
    private void setPageTitle(int i) {
        FragmentStatePagerAdapter mAdapter = (FragmentStatePagerAdapter) mPager.getAdapter();
        Fragment fragment = mAdapter.getItem(i);
        if (fragment instanceof RegisterFragment) {
            setStylizedTitle(R.string.register_action_login);
        } else if (fragment instanceof FavoriteTeamsFragment) {
            setStylizedTitle(R.string.favorite_teams_title);
        } else if (fragment instanceof FavoritePlayerFragment){
            setStylizedTitle(R.string.favorite_players_title);
        } else if (fragment instanceof PersonalizatonStepsCompleteFragment){
            setStylizedTitle(R.string.personalization_complete_title);
        }
    }

    private static final class RegisterFragmentAdapter extends FragmentStatePagerAdapter {

        private List<Fragment> mFragments = new ArrayList<Fragment>();
        private RegisterFragment mRegisterFragment;
        private FavoriteTeamsFragment mFavoriteTeamsFragment;
        private FavoritePlayerFragment mFavoritePlayersFragment;
        private PersonalizatonStepsCompleteFragment mPersonalizatonStepsCompleteFragment;

        private RegisterFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Appends pages in flow order: login at 0, teams at 1, players at 2 when requested, and
         * completion last, at index 3 or 2.
         */
        public void buildFragments(boolean optionalFavoritePlayers) {
            mRegisterFragment = new RegisterFragment();
            mFragments.add(mRegisterFragment);

            mFavoriteTeamsFragment = new FavoriteTeamsFragment();
            mFragments.add(mFavoriteTeamsFragment);

            if (optionalFavoritePlayers) {
                mFavoritePlayersFragment = new FavoritePlayerFragment();
                mFragments.add(mFavoritePlayersFragment);
            }
            
            mPersonalizatonStepsCompleteFragment = new PersonalizatonStepsCompleteFragment();
            mFragments.add(mPersonalizatonStepsCompleteFragment);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public Fragment getItem(int i) {
            return mFragments.get(i);
        }

        /**
         * Gives 1 once buildFragments has run; before that, indexOf returns -1.
         */
        public int getFavoriteTeamsFragmentIndex() {
            return mFragments.indexOf(mFavoriteTeamsFragment);
        }
    }
}
