/*
 * Supplies five fixed swing-analysis tabs, each an MTFragment subclass, to a ViewPager. getItem
 * creates a fragment with a Bundle holding the two-result flag and whichever results are set, and
 * records it in fragments. updateGolfResult stores new results for later pages and pushes them
 * into every recorded fragment. destroyItem drops a page from both the list and its
 * FragmentManager, so going back to it builds a new instance from the latest results.
 */
package jp.co.dradania.exilimanalyzerforgolf.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import java.util.ArrayList;

import jp.co.dradania.exilimanalyzerforgolf.R;
import jp.co.dradania.exilimanalyzerforgolf.entity.GolfResult;
import jp.co.dradania.exilimanalyzerforgolf.fragment.MTAngleViewFragment;
import jp.co.dradania.exilimanalyzerforgolf.fragment.MTEvaluationViewFragment;
import jp.co.dradania.exilimanalyzerforgolf.fragment.MTFragment;
import jp.co.dradania.exilimanalyzerforgolf.fragment.MTMovementViewFragment;
import jp.co.dradania.exilimanalyzerforgolf.fragment.MTRotationSpeedViewFragment;
import jp.co.dradania.exilimanalyzerforgolf.fragment.MTSwingRhythmFragment;

/**
 * Page positions 0 to 4 map to the same tabs in getPageTitle and getItem.
 */
public class MTInfoViewsPagerAdapter extends FragmentPagerAdapter {
    /**
     * Passed to every fragment under the itemIs_TwoValue key.
     */
    private boolean isTwoValue;
    private GolfResult golfResult1, golfResult2;
    private Context context;
    /**
     * Fragments created by getItem and not yet destroyed; updateGolfResult uses it to reach live
     * pages.
     */
    private ArrayList<MTFragment> fragments;

    public MTInfoViewsPagerAdapter(FragmentManager fm, Context c, boolean itemIs_TwoValue) {
        super(fm);
        context = c;
        isTwoValue = itemIs_TwoValue;
        fragments = new ArrayList<>();
    }

    /**
     * Either result may be null; fragments created later receive only the non-null ones in their
     * arguments.
     */
    public void updateGolfResult(GolfResult result1, GolfResult result2) {
        golfResult1 = result1;
        golfResult2 = result2;
        if (!fragments.isEmpty()) {
            for (MTFragment fragment : fragments) {
                fragment.updateGolfResult(golfResult1, golfResult2);
            }
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions outside 0 to 4 have no title.
        return position == 0 ? context.getResources().getString(R.string.mt_pager_tab_title_1)
                : position == 1 ? context.getResources().getString(R.string.mt_pager_tab_title_2)
                : position == 2 ? context.getResources().getString(R.string.mt_pager_tab_title_3)
                : position == 3 ? context.getResources().getString(R.string.mt_pager_tab_title_4)
                : position == 4 ? context.getResources().getString(R.string.mt_pager_tab_title_5)
                : null;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Prepare the parameters to be sent to the fragment
        Bundle bundle = new Bundle();
        // Keys read by the fragments; a null result is left out, so its key is absent rather than
        // mapped to null.
        bundle.putBoolean("itemIs_TwoValue", isTwoValue);
        if (golfResult1 != null) {
            bundle.putSerializable("itemResultValue1", golfResult1);
        }
        if (golfResult2 != null) {
            bundle.putSerializable("itemResultValue2", golfResult2);
        }
        // A position outside 0 to 4 returns null and records nothing.
        switch (position) {
            case 0:
                //get the MTRotationSpeedViewFragment.
                fragment = new MTRotationSpeedViewFragment();
                fragment.setArguments(bundle);
                fragments.add((MTFragment) fragment);
                break;

            case 1:
                //get the MTAngleViewFragment.
                fragment = new MTAngleViewFragment();
                fragment.setArguments(bundle);
                fragments.add((MTFragment) fragment);
                break;

            case 2:
                //get the MTMovementViewFragment.
                fragment = new MTMovementViewFragment();
                fragment.setArguments(bundle);
                fragments.add((MTFragment) fragment);
                break;

            case 3:
                //get MTSwingRhythmFragment.
                fragment = new MTSwingRhythmFragment();
                fragment.setArguments(bundle);
                fragments.add((MTFragment) fragment);
                break;

            case 4:
                //get MTEvaluationViewFragment.
                fragment = new MTEvaluationViewFragment();
                fragment.setArguments(bundle);
                fragments.add((MTFragment) fragment);
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        // Matches the five cases in getItem and getPageTitle.
        return 5;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // After the detach by super, the fragment is also removed from its manager and from the
        // updated list, so showing the page again calls getItem for a new instance.
        super.destroyItem(container, position, object);
        // Keeps updateGolfResult from reaching a page that is gone.
        fragments.remove(object);
        //remove fragment.
        if (position <= getCount()) {
            // The removal is committed through the manager that owns the page and runs
            // asynchronously.
            FragmentManager manager = ((Fragment) object).getFragmentManager();
            FragmentTransaction trans = manager.beginTransaction();
            trans.remove((Fragment) object);
            trans.commit();
        }
    }
}
