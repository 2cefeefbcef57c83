/*
 * Draws a horizontal buffering bar whose right edge glides toward a target width along a quadratic
 * ease-out curve. The bar is filled with a red rectangle, or with the background bitmap when one
 * is set, and an optional cycling frame image rides on the bar's end. setPercent turns a 0–100
 * value into a pixel target and restarts the clock. onDraw derives the current edge from the
 * elapsed time and requests its own redraws. setDuration keeps mCoefficient in step with
 * mDuration.
 */
package com.lorvavik.live.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * 视频缓冲进度动画
 */
@SuppressLint("DrawAllocation")
public class BufferView extends View {
	Paint mPaint = null;
	Bitmap mBufferBitmap; // 底纹图
	int mBufferHeight; // 底纹图高度
	int mPercent; // 缓冲百分比
	float mDestination; // 目标位置
	float mOrigin; // 初始位置
	float mRate; // 当前动画进度比例
	/**
	 * -1/(500*500) = -0.000004, which matches the default 500 ms duration; setDuration recomputes
	 * it for other durations.
	 */
	float mCoefficient = -0.000004f; // 二次曲线系数（跟动画时间的平方成反比）
	int mDuration = 500; // 动画时间
	ArrayList<Bitmap> mGifs = null; // 动画帧组
	int mGifIndex; // 当前动画帧
	/**
	 * When false, a lower percent makes the bar regrow from zero instead of sliding back.
	 */
	boolean mCanBack = false; // 百分比值是否可以回退

	long starTime; // 执行动画开始的时间
	long currentTime; // 执行动画当前的时间
	/**
	 * Also serves as the starting point of the next animation, because setPercent copies it into
	 * mOrigin.
	 */
	float mBuffer; // 二次曲线计算得到的当前缓冲值

	public BufferView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	void init() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.RED);
		mBufferHeight = this.getHeight();
	}

	/**
	 * 设置底纹图
	 * 
	 * @param drawableResId
	 */
	public void setBufferImageResource(int drawableResId) {
		mBufferBitmap = BitmapFactory.decodeResource(getResources(), drawableResId);
	}

	/**
	 * 设置底纹图
	 * 
	 * @param bm
	 */
	public void setBufferImageBitmap(Bitmap bm) {
		mBufferBitmap = bm;
	}

	public void setBufferHeight(int height) {
		mBufferHeight = height;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		currentTime = java.lang.System.currentTimeMillis();
		// Elapsed time is clamped so the curve ends exactly at the destination.
		long t = currentTime - starTime;

		if (t > mDuration)
			t = mDuration;

		// Ease-out: the rate is 0 at t=0 and 1 at t=duration; e.g. t=250 of 500 gives
		// -0.000004*250*(250-1000)=0.75, so three quarters of the distance is covered in half the
		// time.
		mRate = mCoefficient * t * (t - 2 * mDuration);
		mBuffer = mOrigin + (mDestination - mOrigin) * mRate;

		if (mBufferBitmap == null) {
			canvas.drawRect(0, 0, mBuffer, this.getHeight(), mPaint);
		} else {
			// The bitmap is stretched to the current edge inside a vertically centred band; e.g. a
			// view 40 tall with a band of 20 covers rows 10 to 30.
			canvas.drawBitmap(
					mBufferBitmap,
					null,
					new Rect(0, (this.getHeight() - mBufferHeight) / 2, 
							(int) mBuffer, (this.getHeight() + mBufferHeight) / 2),
					mPaint);
		}

		if (mGifs != null && mGifs.size() > 0) {
			// One frame per draw, 20 px wide and centred on the bar's edge; the index then wraps
			// to 0 after the last frame.
			canvas.drawBitmap(mGifs.get(mGifIndex), null,
					new Rect((int) mBuffer - 10, 0, (int) mBuffer + 10, this.getHeight()), mPaint);
			mGifIndex = (mGifIndex + 1) >= mGifs.size() ? 0 : ++mGifIndex;
		}

		// A redraw is requested whenever the edge differs from the origin, including after the
		// curve ends, which keeps the frames cycling; after clearBuffer both are 0 and drawing
		// stops.
		if (mBuffer != mOrigin) {
			invalidate();
		}
	}

	public void addGif(Bitmap bitmap) {
		if (mGifs == null)
			mGifs = new ArrayList<Bitmap>();
		mGifs.add(bitmap);
	}

	public void addGif(int drawableResId) {
		if (mGifs == null)
			mGifs = new ArrayList<Bitmap>();
		Bitmap bm = BitmapFactory.decodeResource(getResources(), drawableResId);
		mGifs.add(bm);
	}

	/**
	 * 设置百分比值
	 * 
	 * @param percent
	 */
	public void setPercent(int percent) {

		// Out-of-range values are only logged and then ignored, leaving all state unchanged.
		if (percent < 0 || percent > 100) {
			try {
				throw new IllegalArgumentException("please keep percent within 0 to 100");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}

		// An equal percent falls through both branches and does nothing.
		if (percent > mPercent) {
			mRate = 0;
			mPercent = percent;
			mOrigin = mBuffer;
			// Integer maths before conversion, e.g. width 300 and percent 33 gives 9900/100 = 99
			// px; the width is read at call time.
			mDestination = (this.getWidth() * percent / 100);
			starTime = java.lang.System.currentTimeMillis();
			this.invalidate();
		} else if (percent != mPercent){
			if (mCanBack){// 逐步回退更新视图宽度
				mRate = 0;
				mPercent = percent;
				mOrigin = mBuffer;
				mDestination = (this.getWidth() * percent / 100);
				starTime = java.lang.System.currentTimeMillis();
				this.invalidate();
			} else { // 瞬间回退视图宽度
				mRate = 0;
				mPercent = percent;
				// An origin of 0 makes the bar regrow from the left edge to the smaller target.
				mOrigin = 0;
				mDestination = (this.getWidth() * percent / 100);
				starTime = java.lang.System.currentTimeMillis();
				this.invalidate();
			}
		}
	}

	/**
	 * With both ends at zero, onDraw computes 0 and stops requesting redraws.
	 */
	public void clearBuffer() {
		mPercent = 0;
		mDestination = 0;
		mOrigin = 0;
		mRate = 0;
		mBuffer = 0;
		invalidate();
	}

	/**
	 * 设置动画总时间
	 * 
	 * @param millis
	 */
	public void setDuration(int millis) {
		mDuration = millis;
		// Keeps the rate reaching exactly 1 at t = millis; e.g. 1000 gives -0.000001.
		mCoefficient = -(1 / (float) (mDuration * mDuration));
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
	}

}
