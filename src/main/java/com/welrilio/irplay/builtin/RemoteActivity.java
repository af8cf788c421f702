/*
 * Shows the remote controls the application holds as a row of radio buttons. Checking one builds
 * up to three vertically paged button screens for that remote. init fetches the list from IRApp,
 * and an empty list sends the user to SettingActivity. The result from settings either closes this
 * activity or rebuilds the button row. Checking a button runs mRgCheckedChangeListener. It slices
 * that remote's bg.png into 320x416 pages, paints each onto a page bitmap, and places every
 * RemoteImageButton on the page its Y position falls in.
 */
package com.welrilio.irplay.builtin;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.welrilio.irplay.controller.IRApp;
import com.welrilio.irplay.data.IRPLAY;
import com.welrilio.irplay.model.RemoteInfo;
import com.welrilio.irplay.view.RemoteButtonView;
import com.welrilio.irplay.view.RemoteImageButton;
import com.welrilio.irplay.view.VerticalPager;

import java.util.List;

public class RemoteActivity extends Activity{

	private TextView mTvTitlebar;
	private TextView mTvBackground;
	private VerticalPager mVpRemoteView;
	private RadioGroup mRgRemoteList;
	private SharedPreferences mPrefs;
	private IRApp mIRApp;
	private List<RemoteInfo> mRemoteList;
	private boolean isKeepScreen;
	private boolean isBackPressed;
	private Intent mSettingIntent;
	/**
	 * Radio button ids are ID_START plus the list index, so the listener gets the index back by
	 * subtracting it. For example, the third remote has id 10002.
	 */
	private static final int ID_START = 10000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remote);
		init();
	}
	
	private void init() {
		mIRApp = (IRApp) getApplication();
		mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		mTvTitlebar = this.findViewById(R.id.tv_titlebar);
		mTvBackground = this.findViewById(R.id.tv_background);
		mVpRemoteView = this.findViewById(R.id.vp_remoteView); 
		mRgRemoteList = this.findViewById(R.id.rg_remoteList);
		mRemoteList = mIRApp.getRemoteList();
		// An empty remote list opens settings right away instead of building buttons.
		if(mRemoteList.size()>0) setRemoteList();
		else invokeSettingIntent();
	}
	
	private void invokeSettingIntent() {
		// The listener is detached before check(9999) so the change does not run the page builder.
		// No generated button has id 9999, since their ids start at 10000, so the previously
		// checked button is simply unchecked.
		mRgRemoteList.setOnCheckedChangeListener(null);
		mRgRemoteList.check(9999);
		mTvTitlebar.setText(R.string.remote_title);
		// The intent is built once and reused for later openings, including the ones from the
		// options menu.
		if(mSettingIntent == null) mSettingIntent = new Intent(this,SettingActivity.class);
		startActivityForResult(mSettingIntent, IRPLAY.REQ_REMOTE);
	}

	private void setRemoteList() {
		// Old buttons are cleared first so a refresh after settings does not add duplicates.
		if(mRgRemoteList.getChildCount()>0) mRgRemoteList.removeAllViews();
		mRgRemoteList.setOnCheckedChangeListener(mRgCheckedChangeListener);
		RadioButton[] rButtons = new RadioButton[mRemoteList.size()];
		for(int i=0,j=rButtons.length;i<j;i++){
			rButtons[i] = (RadioButton) getLayoutInflater().inflate(R.layout.radiobutton_flat, null);
			rButtons[i].setText(mRemoteList.get(i).getName());
			rButtons[i].setId(ID_START+i);
			mRgRemoteList.addView(rButtons[i]);
		}
		// Paging stays off until a remote is checked and its pages are added.
		mVpRemoteView.canScroll(false);
	}
	
	private RadioGroup.OnCheckedChangeListener mRgCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			Log.d("lognl", "체인지 : "+checkedId);
			RemoteButtonView rbv[] = null;
			mVpRemoteView.removeAllViews();
			mVpRemoteView.canScroll(true);
			// A checked id of 10001 maps to index 1 of mRemoteList.
			RemoteInfo ri = mRemoteList.get(checkedId - ID_START);
			mTvTitlebar.setText(ri.getName());
			RemoteImageButton rib[] = mIRApp.getRemoteData(ri.getNumber());
			
			try {
				rbv = new RemoteButtonView[IRPLAY.NUMBER_OF_VIEWS];

				for(int i=0;i<IRPLAY.NUMBER_OF_VIEWS;i++){
					rbv[i] = new RemoteButtonView(getApplicationContext(),i);
				}

				// The background image holds two or three stacked 320x416 pages
				Bitmap background = BitmapFactory.decodeFile(getFilesDir().getAbsolutePath()+"/"+ri.getNumber()+"/bg.png");
				// Pages 0 and 1 are always cut, so a missing file or an image shorter than 832
				// pixels makes these calls throw. The catch below then logs the error and leaves
				// the pager empty.
				Bitmap page0 = Bitmap.createBitmap(background, 0, 0,320,416);
				Bitmap page1 = Bitmap.createBitmap(background, 0,416, 320,416);
				
				Bitmap page2 = null;
				// A third page is cut only when the image is exactly 1248 pixels tall, which is
				// three times 416.
				if(background.getHeight() == 1248) 
					page2 = Bitmap.createBitmap(background, 0,832 , 320,416);
				
				Drawable pageDrawable0 = new BitmapDrawable(getResources(),page0);
				Drawable pageDrawable1 = new BitmapDrawable(getResources(),page1);
				Drawable pageDrawable2 = null;
				if(background.getHeight() == 1248)
					pageDrawable2 = new BitmapDrawable(getResources(),page2);
				
				// Every page uses the same bounds. With pageInsetX 0 and pageShrinkY equal to
				// pageOffsetY, the page is drawn at full 320 wide and 416 - pageOffsetY tall,
				// starting pageOffsetY down.
				pageDrawable0.setBounds(mIRApp.getPageInsetX(),mIRApp.getPageOffsetY(),320-mIRApp.getPageInsetX(),416-mIRApp.getPageShrinkY()+mIRApp.getPageOffsetY());
				pageDrawable1.setBounds(mIRApp.getPageInsetX(),mIRApp.getPageOffsetY(),320-mIRApp.getPageInsetX(),416-mIRApp.getPageShrinkY()+mIRApp.getPageOffsetY());
				if(background.getHeight() == 1248)
					pageDrawable2.setBounds(mIRApp.getPageInsetX(),mIRApp.getPageOffsetY(),320-mIRApp.getPageInsetX(),416-mIRApp.getPageShrinkY()+mIRApp.getPageOffsetY());
				
				// All three target bitmaps are created regardless of height, so with a two-page
				// image the third page keeps an empty transparent bitmap.
				Bitmap pageBitmap1 = Bitmap.createBitmap(320, 416, Bitmap.Config.ARGB_8888);
				Bitmap pageBitmap2 = Bitmap.createBitmap(320, 416, Bitmap.Config.ARGB_8888);
				Bitmap pageBitmap3 = Bitmap.createBitmap(320, 416, Bitmap.Config.ARGB_8888);
				Canvas cn1 = new Canvas(); Canvas cn2 = new Canvas(); Canvas cn3 = new Canvas();
				cn1.setBitmap(pageBitmap1); cn2.setBitmap(pageBitmap2); cn3.setBitmap(pageBitmap3);
				pageDrawable0.draw(cn1); pageDrawable1.draw(cn2);
				if(background.getHeight() == 1248)
					pageDrawable2.draw(cn3);
				
				Drawable pageBackground1 = new BitmapDrawable(getResources(),pageBitmap1);
				Drawable pageBackground2 = new BitmapDrawable(getResources(),pageBitmap2);
				Drawable pageBackground3 = new BitmapDrawable(getResources(),pageBitmap3);
								
				// Indices 0 to 2 of rbv are used directly, so IRPLAY.NUMBER_OF_VIEWS must be at
				// least 3.
				rbv[0].setBackground(pageBackground1);
				rbv[1].setBackground(pageBackground2);
				rbv[2].setBackground(pageBackground3);
				
				
				for(int i=0,j=rib.length,k;i<j;i++){
					// k defaults to page 0 for any quotient other than 1 or 2, and posY is then
					// left unchanged.
					k = 0;
					int posX = rib[i].getPosX(),posY = rib[i].getPosY();
					// Move each button onto the page it falls in
					switch(posY/412){
					// Example: posY 500 gives 500/412 = 1, so the button lands on page 1 with posY
					// 500 - 416 = 84.
					case 1:
						k=1;
						posY = posY-416;
						break;
					case 2:
						k=2;
						posY = posY-832;
						break;
					}
					rib[i].setPosX(posX);
					rib[i].setPosY(posY);
					rbv[k].addView(rib[i]);
				}
				// All three pages are added on this path, so the pager holds three screens whether
				// or not the image had a third page.
				mVpRemoteView.addView(rbv[0]);
				mVpRemoteView.addView(rbv[1]);
				mVpRemoteView.addView(rbv[2]);
				// Hiding mTvBackground reveals the pages; onActivityResult shows it again after
				// clearing them.
				mTvBackground.setVisibility(View.GONE);
				mVpRemoteView.setCurrentScreen(0);
			} catch (Exception e) {
				Log.e(IRPLAY.TAG,"Exception : "+e.getMessage());
			}
		}
	};
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Sizes are set once the window has focus because the group's height is 0 before layout.
		// Each button gets a quarter of IRApp's width.
		if(hasFocus){
			int size = mRgRemoteList.getChildCount();
			for(int i=0;i<size;i++){
				View v = mRgRemoteList.getChildAt(i);
				RadioGroup.LayoutParams lParams = (RadioGroup.LayoutParams) v.getLayoutParams();
				lParams.width = mIRApp.getWidth()/4;
				lParams.height = mRgRemoteList.getHeight();
				v.setLayoutParams(lParams);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Leaving settings without a result closes the app.
		if(resultCode == RESULT_CANCELED){
			finish();
		}
		else {
			// On any other result the list is reloaded and the button row rebuilt. The old pages
			// are removed so no earlier remote stays on screen until a new one is checked.
			mRemoteList = mIRApp.getRemoteList();
			setRemoteList();
			mVpRemoteView.removeAllViews();
			mTvBackground.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The keep-screen setting is read on every resume, so a change made in settings applies on
		// return.
		isKeepScreen = mPrefs.getBoolean(this.getString(R.string.setting_etc_keepscreen_key),false);
		if(isKeepScreen) this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// This selects the first remote. It has no effect while the listener is detached.
		mRgRemoteList.check(ID_START);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Opening the menu goes to settings instead, and returning false keeps any menu from
		// showing.
		invokeSettingIntent();
		return false;
	}

	@Override
	public void onBackPressed() {
		// A second back press within 1500 ms exits. The first press only shows a toast and sets
		// the flag, which the delayed runnable clears.
		if(isBackPressed) super.onBackPressed();
		else{
			isBackPressed = true;
			Toast.makeText(getApplicationContext(), R.string.one_more_backpressed, Toast.LENGTH_SHORT).show();
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					isBackPressed = false;
				}
			}, 1500);
		}
	}
}
