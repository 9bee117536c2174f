/*
 * Keeps a two-page pager and a two-button radio group in step in both directions. Swiping selects
 * the matching button, and checking a button shows the matching page. The first page is selected
 * at start.
 */
package com.welrora.notices.running;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.selnedor.smartwatch.R;

/**
 * Running data: the history list (Fragment1) and the 7-day charts (Fragment2) in a ViewPager, with
 * a radio button per page kept in step with it.
 */
public class RunningActivity extends FragmentActivity {
	private ViewPager vp;
	private RadioGroup radioGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_running);
		vp = (ViewPager) findViewById(R.id.vp1);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		vp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// FragmentPagerAdapter calls getItem only for a page its fragment manager does not
				// already hold, so a new fragment is not made on every swipe.
				return position == 0 ? new Fragment1() : new Fragment2();
			}

			@Override
			public int getCount() {
				return 2;
			}
		});
		// Checking the radio button here fires onCheckedChanged, which sets the page already
		// shown. ViewPager does not select it again, so the two listeners do not loop.
		vp.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				radioGroup.check(position == 0 ? R.id.radio0 : R.id.radio1);
			}
		});
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any id other than radio0 maps to page 1.
				vp.setCurrentItem(checkedId == R.id.radio0 ? 0 : 1);
			}
		});
		// Called after both listeners are set, so it goes through onCheckedChanged and shows page
		// 0.
		radioGroup.check(R.id.radio0);
	}
}
