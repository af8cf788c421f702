/*
 * An image button on a remote layout that, when tapped, can vibrate, plays a click animation and
 * passes its data string to the application's playData. The constructor loads a bitmap from a file
 * path, scales it by the ratio and records its position, offsets and scaled size. Small touches
 * are treated as clicks, but once a drag passes the touch slop, the gesture is forwarded to the
 * enclosing VerticalPager so the button does not block paging. isOneTimeDown records whether the
 * pager has been started for the current gesture.
 */
package com.welrilio.irplay.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.welrilio.irplay.builtin.R;
import com.welrilio.irplay.controller.IRApp;

public class RemoteImageButton extends ImageView implements View.OnClickListener {
	private IRApp mIRApp;
	private String mData;
	private int mWidth;
	private int mHeight;
	private float mRatio;

	private int mOffsetX;
	private int mOffsetY;
	private int mX;
	private int mY;
	private VerticalPager mVpager;

	private float mPreX;
	private float mPreY;
	private boolean isOneTimeDown = true;
	private int mTouchSlop;

	private SharedPreferences mPrefs;
	private boolean isVibrate;

	private Animation mClickAnimation;

	@SuppressWarnings("unused")
	private RemoteImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@SuppressWarnings("unused")
	private RemoteImageButton(Context context) {
		this(context, null);
	}

	@SuppressWarnings("unused")
	private RemoteImageButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RemoteImageButton(Context context, String path, float ratio,
			int x, int offsetX, int y, int offsetY, String data) {
		this(context);

		// The context must be the IRApp instance itself, or this cast throws.
		mIRApp = (IRApp) context;
		
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The vibrate preference is read once here, so later changes do not reach buttons that
		// already exist.
		isVibrate = (mPrefs.getBoolean(
				getContext().getString(R.string.setting_etc_vibrate_key), false));
		
		setBackgroundColor(Color.TRANSPARENT);
		Bitmap bmp = BitmapFactory.decodeFile(path);
		// For example, a 200x100 image with ratio 0.5 becomes 100x50; fractional sizes are
		// truncated by the int cast.
		bmp = Bitmap.createScaledBitmap(bmp, (int) (bmp.getWidth() * ratio),
				(int) (bmp.getHeight() * ratio), true);
		setImageBitmap(bmp);
		setOnClickListener(this);
		// x and y are stored as given, unlike setPosX and setPosY, which apply the ratio and
		// offset.
		mX = x;
		mY = y;
		mOffsetX = offsetX;
		mOffsetY = offsetY;
		mRatio = ratio;
		mWidth = bmp.getWidth();
		mHeight = bmp.getHeight();
		mData = data;
		mClickAnimation = AnimationUtils.loadAnimation(context,
				R.anim.anim_btn_click);
		
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	public int getPosX() {
		return mX;
	}

	public void setPosX(int x) {
		// For example, ratio 0.5, offset 10 and x 40 give 30.
		mX = (int) (mRatio * x + mOffsetX);
	}

	public int getPosY() {
		return mY;
	}

	public void setPosY(int y) {
		mY = (int) (mRatio * y + mOffsetY);
	}

	public int getScaledWidth() {
		return mWidth;
	}

	public int getScaledHeight() {
		return mHeight;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVpager == null) {
			// The pager is looked up on first touch, as the grandparent through a RemoteButtonView
			// parent.
			mVpager = (VerticalPager) ((RemoteButtonView) getParent()).getParent();
		}
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			
			setPressed(true);
			
			mPreX = event.getX();
			// Y uses the raw screen coordinate, so the vertical distance is not changed by the
			// pager moving the button.
			mPreY = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float currentX = event.getX();
			float currentY = event.getRawY();
			
			int xDiff = (int) Math.abs(currentX - mPreX);
			int yDiff = (int) Math.abs(currentY - mPreY);
			
			// With a slop of 16, a 10-pixel drag on both axes stays below it and is not forwarded.
			boolean xMoved = xDiff > mTouchSlop;
			boolean yMoved = yDiff > mTouchSlop;
			
			// Once the touch slop is exceeded, hand the gesture to the pager,
			// starting it with a synthetic down event at the initial position.
			if (!xMoved && !yMoved) {
				return false;
			} else if (isOneTimeDown) {
				// The same event object is rewritten as a down at the starting point, then reset
				// to a move below.
				event.setAction(MotionEvent.ACTION_DOWN);
				event.setLocation(mPreX, mPreY);
				mVpager.onTouchEvent(event);
				isOneTimeDown = false;
			}
			
			event.setAction(MotionEvent.ACTION_MOVE);
			event.setLocation(currentX, currentY);
			mVpager.onTouchEvent(event);
			
			return false;
		case MotionEvent.ACTION_UP:
			// If the pager took over, the up goes only to the pager and no click fires; otherwise
			// super handles it and may call onClick.
			if (!isOneTimeDown) {
				setPressed(false);
				mVpager.onTouchEvent(event);
				isOneTimeDown = true;
				return false;
			}
			break;
		default:
			break;
		}

		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		if (isVibrate) { ((Vibrator) getContext().getSystemService (Context.VIBRATOR_SERVICE)).vibrate (50L); }
		
		v.startAnimation(mClickAnimation);

		mIRApp.playData(mData);
	}
}
