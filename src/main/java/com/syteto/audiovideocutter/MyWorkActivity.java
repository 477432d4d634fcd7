/*
 * Shows a two-page swipeable screen, videos first and audios second, with a tab strip bound to the
 * pager. onCreate inflates the layout and fills a fragment pager adapter with one fragment and one
 * title per page. Only after that does it link the tab layout, which builds its tabs from the
 * adapter's page titles.
 */
package com.syteto.audiovideocutter;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.syteto.videocutter.R;

import java.util.ArrayList;
import java.util.List;

public class MyWorkActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * The order of the addFragment calls sets the page order, so position 0 is the video list and
     * position 1 the audio list.
     */
    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new VideoListFragment(), "VIDEOS");
        adapter.addFragment(new AudioListFragment(), "AUDIOS");
        viewPager.setAdapter(adapter);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_work);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // This must run after setAdapter so the tabs can be built from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * fragments and titles are parallel lists, and addFragment appends to both so that index i in
     * each describes the same page; a position outside 0..size-1 throws from List.get.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<String>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
