/*
 * Shows a six-page tutorial in a ViewPager with a row of dot indicators beneath it.
 * TutorialAdapter inflates each page from mTutorialViews, and each page change calls
 * setSelectMinidot to move the highlighted dot. The login and sign buttons open
 * LoginSelectorActivity or SignActivity and finish, unless a stored user id is present, in which
 * case they show an "already logged in" toast. The last page starts a frame animation and has a
 * close button. The tutorial is marked as seen as soon as the screen is created.
 */
package com.telredex.app.iconshop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telredex.app.iconshop.data.Pref;

public class TutorialActivity extends Activity {
	
	private DisplayMetrics mDisplayMetrics;
	private ViewPager mPager;
	/**
	 * Page order. Its length sets the page count, the number of dots and which page counts as
	 * last.
	 */
	private int[] mTutorialViews = new int[] {R.layout.tutorial1,R.layout.tutorial2,R.layout.tutorial3,R.layout.tutorial4,R.layout.tutorial5, R.layout.tutorial6};
	private LinearLayout mMinidotContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mDisplayMetrics = getResources().getDisplayMetrics();
		
		setContentView(R.layout.activity_tutorial);
		
		mPager = (ViewPager)findViewById(R.id.pager);
		mPager.setAdapter(new TutorialAdapter());
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				setSelectMinidot(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
			}
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
		// Read once at creation, so a login completed elsewhere while this screen stays open is
		// not noticed by either button.
		final String id = (String)Pref.load(this, "key_user_id");
		
		findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A non-null, non-empty id counts as already logged in.
				if(id != null && id.length() != 0)
				{
					Toast.makeText(TutorialActivity.this, R.string.already_login, Toast.LENGTH_SHORT).show();
				}
				else
				{
					startActivity(new Intent(TutorialActivity.this, LoginSelectorActivity.class));
					finish();
				}
			}			
		});
		
		findViewById(R.id.btn_sign).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				if(id != null && id.length() != 0)
				{
					Toast.makeText(TutorialActivity.this, R.string.already_login, Toast.LENGTH_SHORT).show();
				}
				else
				{
					startActivity(new Intent(TutorialActivity.this, SignActivity.class));
					finish();	
				}
						
			}
		});
		// Must run after setContentView, because initDot looks up the dot container in the
		// inflated layout.
		initDot();
		
		// Saved on creation, whether or not any page is viewed or any button is pressed.
		Pref.save(this, "key_boolean_tutorial", true);
	}
	
	private void initDot() {
		mMinidotContainer = (LinearLayout)findViewById(R.id.minidot_container);
		int count = mTutorialViews.length;
		
		// Dots are 6dp with 5dp side margins. At a density of 2.0 this gives 12px dots with 10px
		// margins.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)(6*mDisplayMetrics.density), (int)(6*mDisplayMetrics.density));
		lp.rightMargin = (int)(5*mDisplayMetrics.density);
		lp.leftMargin =(int) (5*mDisplayMetrics.density);
		
		for (int i=0; i<count; i++) {
			View dot = new View(this);
			dot.setBackgroundResource(R.drawable.selector_dot);
			// The first dot starts selected to match page 0, since onPageSelected only fires when
			// the page changes.
			dot.setSelected(i==0);
			mMinidotContainer.addView(dot, lp);
		}
	}
	
	public void setSelectMinidot(int position) {
		if(mMinidotContainer!=null){			
			int count = mMinidotContainer.getChildCount();
			
			// Clears every dot, then selects one. A position with no matching child returns null
			// and is skipped.
			for (int i=0; i<count; i++) {
				mMinidotContainer.getChildAt(i).setSelected(false);
			}
		
			if(mMinidotContainer.getChildAt(position) != null)
			{
				mMinidotContainer.getChildAt(position).setSelected(true);
			}
		}
	}
	
	
	public class TutorialAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mTutorialViews.length;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {			
			// Inflated without a parent and added to the container by hand. The returned view is
			// the page's key, which isViewFromObject compares by identity.
			View v = LayoutInflater.from(TutorialActivity.this).inflate(mTutorialViews[position], null);
			
			// Only the last page gets the looping character animation and the close button that
			// ends the tutorial.
			if (position == mTutorialViews.length -1)
			{
				ImageView imgView = (ImageView) v.findViewById(R.id.img_tutorial);
				imgView.setBackgroundResource(R.anim.tutorial_character_anim);
				AnimationDrawable frameAnimation = (AnimationDrawable) imgView.getBackground();
				frameAnimation.start();
						
				v.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() { 
						@Override
						public void onClick(View v) {
							finish();
						}
					});
			}
			
			container.addView(v);
			
			return v;
		}
		
		@Override
		public boolean isViewFromObject(View v, Object o) {
			return v == o;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same view object that instantiateItem added and returned.
			container.removeView((View) object);
		}
	}
}
