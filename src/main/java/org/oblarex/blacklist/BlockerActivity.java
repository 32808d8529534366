/*
 * Runs the app's main screen: it applies an optional PIN gate, builds a three-tab pager, adds a
 * banner ad, styles the action bar, shows occasional rate and buy prompts, and starts the
 * call-blocking service. onCreate drives all of this in a fixed order. It returns early, before
 * any UI exists, when the PIN is required and the intent did not pass auth. The paging code and
 * ViewPagerAdapter share one fragment list, and the page listener walks that same list.
 */
package org.oblarex.blacklist;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.oblarex.blacklist.Blockers.BlacklistPhoneStateListener;
import org.oblarex.blacklist.Handlers.SettingsHandler;
import org.oblarex.blacklist.UI.AbstractFragment;
import org.oblarex.blacklist.UI.LogListFragment;
import org.oblarex.blacklist.UI.PasswordActivity;
import org.oblarex.blacklist.UI.PhoneListFragment;
import org.oblarex.blacklist.UI.WhiteListFragment;

public class BlockerActivity extends FragmentActivity {
	private ViewPagerAdapter mPagerAdapter;
	private TabPageIndicator indicator;
	private ViewPager pager;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // A missing extras bundle counts as not authenticated, so auth falls back to false.
        Bundle extras = getIntent().getExtras();
   	 	boolean auth = extras == null? false
   	 			 : extras.getBoolean("auth");
   	 	// When protectWithPin is on and auth is not true, PasswordActivity is started in place of
   	 	// this screen.
   	 	if (SettingsHandler.getInstance(this).getBoolean("protectWithPin", false) &&
   	 			!auth) {
   	 		startActivity(new Intent(this, PasswordActivity.class));
   	 		// finish and return skip setContentView, so the later init calls never look up views
   	 		// in a layout that was not set.
   	 		finish();
   	 		return;
   	 	}

        setContentView(R.layout.main);
        
        initialisePaging();
        initialiseAds();
        initialiseActionBar();
        
        showFeedbackWindow();
        showBuyWindow();
        
        // Enable blocker
        this.getApplicationContext().startService(
				new Intent(this, BlacklistPhoneStateListener.class));
    }
	
	private void showFeedbackWindow() {
		// These preferences belong to this activity, so the run counter and the rated flag persist
		// across launches.
		final SharedPreferences mPref = getPreferences(MODE_PRIVATE);
        int c = mPref.getInt("numRun", 0);
        int r = mPref.getInt("rated", 0);
        c += 1;
        mPref.edit().putInt("numRun", c).commit();
        
        // Every 25th counted run asks for a rating, for example runs 25 and 50 but not 26, until
        // rated is stored as 1.
        if (c % 25 == 0 && r != 1) {
        	AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        		dialog.setMessage(R.string.like);
        		dialog.setNegativeButton(R.string.showlater, new OnClickListener() {
				
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
        		dialog.setPositiveButton(R.string.rate, new OnClickListener() {
				
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Storing rated as 1 stops the prompt from showing again. The "show later"
						// button only dismisses the dialog, so the count keeps running.
						mPref.edit().putInt("rated", 1).commit();
						
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, 
                				Uri.parse("https://play.google.com/store/apps/details?id=org.oblarex.blacklist"));
                		startActivity(browserIntent);
					}
				});
        	dialog.show();
        }
	}
	
	private void showBuyWindow() {
		final SharedPreferences mPref = getPreferences(46775437);
        int c = mPref.getInt("numRun", 0);
        int b = mPref.getInt("bougth", 0);
        c += 1;
        mPref.edit().putInt("numRun", c).commit();
        
        // Uses the same scheme with a period of 30, for example runs 30 and 60, until bougth is
        // stored as 1.
        if (c % 30 == 0 && b != 1) {
        	AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        		dialog.setMessage(R.string.buyMessage);
        		dialog.setNegativeButton(R.string.showlater, new OnClickListener() {
				
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
        		dialog.setPositiveButton(R.string.buy, new OnClickListener() {
				
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mPref.edit().putInt("bougth", 1).commit();
						
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, 
                				Uri.parse("https://play.google.com/store/apps/details?id=org.oblarex.blacklist.pro"));
                		startActivity(browserIntent);
					}
				});
        	dialog.show();
        }
	}
	
	private void initialisePaging() {
    	// The order here sets the page indices: 0 is the phone list, 1 the white list and 2 the
    	// log. The currentPage extra uses these indices.
    	final List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new PhoneListFragment());
		fragments.add(new WhiteListFragment());
		fragments.add(new LogListFragment());

    	mPagerAdapter = new ViewPagerAdapter(fragments, getSupportFragmentManager());

    	ViewPager.OnPageChangeListener onPageListener =
    		    new ViewPager.OnPageChangeListener()  {
					
					@Override
					public void onPageSelected(int position) {
						// Ends any open action mode on every tab, so a selection made on one page
						// does not survive a swipe. Each fragment must be an AbstractFragment, or
						// the cast fails.
						for (Fragment f : fragments) { 
							((AbstractFragment)f).finishActionMode();
						}
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {}
					
					@Override
					public void onPageScrollStateChanged(int arg0) {}                           
    		   };
    		   
        pager = (ViewPager) findViewById(R.id.viewpager);
        indicator = (TabPageIndicator)findViewById(R.id.indicator);
        pager.setAdapter(mPagerAdapter);
        indicator.setViewPager(pager);
        // The listener goes on the indicator, not the pager, because setViewPager makes the
        // indicator the pager's own listener and it forwards page events.
        indicator.setOnPageChangeListener(onPageListener);
        
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
        	// getInt returns 0 when the key is absent, so an extras bundle without currentPage
        	// opens the first tab.
        	int page = bundle.getInt("currentPage");
        	pager.setCurrentItem(page);
        }
    }
	
	private void initialiseAds() {
        AdView adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");

		LinearLayout layout = (LinearLayout)findViewById(R.id.mainLayout);
		// The height of 75 is in pixels. The width wraps the banner.
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, 75);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		
		// addView appends, so the banner sits after whatever mainLayout already holds.
		layout.addView(adView, lp);

		AdRequest adRequest = new AdRequest();
		adView.loadAd(adRequest);
    }
	
	private void initialiseActionBar() {
		ActionBar bar = getActionBar();
		bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.app_background));
	}
	
	public class ViewPagerAdapter extends FragmentPagerAdapter {
		List<Fragment> fragments;
		
		/**
		 * The adapter keeps the caller's list itself, so it shares the same fragment instances
		 * that the page listener iterates.
		 */
		public ViewPagerAdapter(List<Fragment> fragments, FragmentManager fm) {
			super(fm);
			this.fragments = fragments;
		}
		
		@Override
		public String getPageTitle(int position) {
			// Tab titles come from the fragments. Each fragment must be an AbstractFragment for
			// the cast to succeed.
			return ((AbstractFragment)getItem(position)).getTitle(getApplicationContext());
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the prebuilt instance instead of creating a new fragment, and getCount is
			// the list size, which is 3 here.
			return fragments.get(position);
		}
		
		@Override
		public int getCount() {
			return fragments.size();
		}
	}
}
