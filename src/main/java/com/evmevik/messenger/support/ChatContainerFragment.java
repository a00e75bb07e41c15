/*
 * Hosts a two-tab pager holding a contacts list and a support chat, using child fragments so the
 * pages belong to this fragment. onCreateView inflates the layout, fills the adapter, binds the
 * tabs to the pager and opens on the second page.
 */
package com.evmevik.messenger.support;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.Hala.Messenger.R;
import com.evmevik.messenger.adapters.FragmentPageAdapter;

public class ChatContainerFragment extends Fragment {
    View rootView;
    FragmentManager childFragmentManager;
    ViewPager mViewPager;
    TabLayout tabLayout;
    FragmentPageAdapter pageAdapter;

    public static ChatContainerFragment newInstance() {
        return new ChatContainerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_chats_container, container, false);
        childFragmentManager = getChildFragmentManager();
        mViewPager = (ViewPager) rootView.findViewById(R.id.channels_container);
        tabLayout = (TabLayout) rootView.findViewById(R.id.channel_tabs);
        // Without the pager, nothing is set up and the tab layout stays unbound.
        if (mViewPager != null) {
            setupViewPager(mViewPager);
            setupTabLayout(tabLayout);
            // Index 1 is the SupportFragment page added second, so the chats tab opens first.
            mViewPager.setCurrentItem(1);
        }
        return rootView;
    }

    private void setupViewPager(ViewPager viewPager) {
        pageAdapter = new FragmentPageAdapter(getActivity(), childFragmentManager);
        pageAdapter.addFragment(ContactsListFragment.newInstance(), getString(R.string.favorites));
        pageAdapter.addFragment(SupportFragment.newInstance(""), getString(R.string.chats));
        viewPager.setAdapter(pageAdapter);
        // A limit of 2 covers both pages, so neither is destroyed when swiping between them.
        viewPager.setOffscreenPageLimit(2);
    }

    public void setupTabLayout(TabLayout mTabLayout) {
        mTabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.white));
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // Runs after setupViewPager has set the adapter, since the tab titles are taken from the
        // pager's adapter.
        mTabLayout.setupWithViewPager(mViewPager);
    }

}
