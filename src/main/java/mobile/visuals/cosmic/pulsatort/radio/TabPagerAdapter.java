/*
 * Supplies the radio pager with one genre fragment per position, in the same order as the
 * activity's tabs. Each new fragment gets the activity's floating button so its channel buttons
 * can switch the icon. The page count is the tab count given at construction.
 */
package mobile.visuals.cosmic.pulsatort.radio;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class TabPagerAdapter extends FragmentPagerAdapter {

    private int tabcount;
    private FloatingActionButton fab;

    /**
     * Only positions 0 to 8 have a fragment, so tabcount must be at most 9 or fragment stays null.
     */
    public TabPagerAdapter(FragmentManager fm, int tabcount) {
        super(fm);
        this.tabcount = tabcount;
    }

    public void setFab(FloatingActionButton fab) {
        this.fab = fab;
    }

    /**
     * FragmentPagerAdapter calls this only when its FragmentManager holds no fragment for the
     * position, so only fragments created here receive the fab.
     */
    @NonNull
    public Fragment getItem(int position) {
        RadioFragment fragment = null;
        switch (position) {
            case 0:
                fragment = new HouseFragment();
                break;
            case 1:
                fragment = new AmbientFragment();
                break;
            case 2:
                fragment = new RockFragment();
                break;
            case 3:
                fragment = new TranceFragment();
                break;
            case 4:
                fragment = new EightiesFragment();
                break;
            case 5:
                fragment = new FunkFragment();
                break;
            case 6:
                fragment = new ReggaeFragment();
                break;
            case 7:
                fragment = new CountryFragment();
                break;
            case 8:
                fragment = new ClassicalFragment();
                break;
        }

        // Given before the fragment is returned so startRadio in RadioFragment can set the pause
        // icon.
        fragment.setFab(fab);

        return fragment;
    }

    @Override
    public int getCount() {
        return tabcount;
    }
}
