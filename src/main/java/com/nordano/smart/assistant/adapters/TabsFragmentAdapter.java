/*
 * Gives a pager three fragments, creating a new one for each position it asks for. Page titles
 * come from an array that setContent supplies later.
 */
package com.nordano.smart.assistant.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.nordano.smart.assistant.fragments.CarrierUssdListFragment;
import com.nordano.smart.assistant.fragments.ContactListFragment;
import com.nordano.smart.assistant.fragments.FavouriteListFragment;

/**
 * The three tabs: call back, favourites, the operator's codes.
 */
public class TabsFragmentAdapter extends FragmentPagerAdapter {
	/**
	 * The array stays empty until setContent runs, so titles for positions 0 to 2 must be set
	 * before the pager asks for them.
	 */
	private String[] titles = new String[0];

	public TabsFragmentAdapter(FragmentManager fragmentManager) {
		super(fragmentManager);
	}

	public void setContent(String[] titles) {
		this.titles = titles;
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
		case 0:
			return new ContactListFragment();
		case 1:
			return new FavouriteListFragment();
		default:
			// Any position past 1 gets the codes list, and getCount keeps positions to 0 to 2.
			return new CarrierUssdListFragment();
		}
	}

	@Override
	public int getCount() {
		return 3;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}
}
