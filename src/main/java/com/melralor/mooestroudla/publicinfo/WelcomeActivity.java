/*
 * Runs the welcome screen: a two-page ViewPager of WelcomeFragment pages over a background, with
 * two indicator images marking the selected page. On API levels above 10 a muted looping video
 * plays behind it. The activity is its own page-change listener and swaps which indicator gets the
 * filled circle. The video is set up in onResume and stopped in onPause, and a static reference to
 * the last created instance lets finishActivity close the screen from elsewhere.
 */
package com.melralor.mooestroudla.publicinfo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.Constants;
import com.melralor.mooestroudla.app.FragmentActivityMelralor;

public class WelcomeActivity extends FragmentActivityMelralor implements OnPageChangeListener{
    private ViewPager      mPager;
	private RelativeLayout mVideoBg;
	private ImageView[]    indicatorImgs;
	private VideoView      mVideo;
	/**
	 * Playback offset in milliseconds passed to seekTo once the video is prepared. It stays 0 in
	 * this class, so the video starts from the beginning.
	 */
	private int            position = 0;


    /**
     * Index of the page last reported by onPageSelected.
     */
    private int currentSelectedPage = 0;
    private SharedPreferences user;
    private Editor editor;

    /**
     * Holds the most recently created WelcomeActivity so the static finishActivity can reach it;
     * it is assigned at the end of onCreate.
     */
    private static Context context;

    /**
     * Before all initialize window
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_activity);

        user = this.getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);
        editor = user.edit();

        // The flag is read here but acted on only after the pager and background are set up. As in
        // PublicInfoActivity, it is reset to false after the dialog is shown.
        boolean showLoginAlert = user.getBoolean("showAlertDaily", false);

        // Size 2 matches SlidePagerAdapter.getCount, and setIndicatorImgs writes both slots.
        indicatorImgs = new ImageView[2];

		indicatorImgs[0] = (ImageView) findViewById(R.id.btn1);
		indicatorImgs[1] = (ImageView) findViewById(R.id.btn2);

		mPager = (ViewPager) findViewById(R.id.viewpager);

		SlidePagerAdapter pagerAdapter = new SlidePagerAdapter(getSupportFragmentManager());

		mPager.setAdapter(pagerAdapter);
		// With the activity as listener, onPageSelected updates the indicators whenever the page
		// changes.
		mPager.setOnPageChangeListener(this);

        // Starting state is page 0 selected: the first indicator gets the filled circle and the
        // second the white border.
        setIndicatorImgs(R.drawable.round_cell_color_circle, R.drawable.round_cell_white_border);

        mVideoBg = (RelativeLayout) findViewById(R.id.welcome_bg);
		mVideoBg.setBackground(getResources().getDrawable(R.drawable.dash_bg_new));


        if(showLoginAlert){
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setPositiveButton(getString(R.string.ok), null);
            dialog.setCancelable(false);
            dialog.setMessage(getString(R.string.daily_login_message));
            dialog.show();
            editor.putBoolean("showAlertDaily", false);
            editor.commit();
        }
        context = this;
        getSupportActionBar().hide();
	}

    /** Set the video to the window */
    @Override
	protected void onResume() {
        super.onResume();
        // The background video is set up only above API 10; at lower levels mVideo stays null.
        if(Constants.API > 10){
            mVideo = (VideoView) findViewById(R.id.welcome_video);
            // The android.resource URI addresses the bundled raw resource bg_video by its numeric
            // id within this package.
            Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.bg_video);
            mVideo.setVideoURI(uri);
            mVideo.setOnPreparedListener(new OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {
                    try {
                        // Once prepared, the player is set to volume 0 on both channels, looping
                        // and started, and the view then seeks to position. Any exception is
                        // printed and swallowed, so a media failure does not crash the screen.
                        if (mp.isPlaying()) {
                            mp.stop();
                            mp.release();
                            mp = new MediaPlayer();
                        }

                        mp.setVolume(0f, 0f);
                        mp.setLooping(true);
                        mp.start();

                        mVideo.seekTo(position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            mVideo.setOnErrorListener(new OnErrorListener() {
                // On a playback error the video view is hidden so the static background shows.
                // Returning true marks the error as handled, which keeps VideoView from showing
                // its own error dialog.
                public boolean onError(MediaPlayer player, int arg1, int arg2) {
                    mVideo.setVisibility(View.GONE);
                    return true;
                }
            });
        }
	}


    @Override
	protected void onPause() {
		super.onPause();
		// mVideo is null when the API check in onResume skipped the video setup, hence the guard.
		if (mVideo != null) {
			mVideo.stopPlayback();
		}
	}

    /**
     * Closes the current welcome activity, if any
     */
    public static void finishActivity(){
        // context is only ever assigned a WelcomeActivity in onCreate. The null check covers calls
        // made before any instance has been created.
        if(context != null){
            ((WelcomeActivity) context).finish();
        }
    }

	@Override protected void addToRemove() {}
	@Override public void    removeModel() {}
	@Override public void    onPageScrollStateChanged(int arg0) {}
	@Override public void    onPageScrolled(int arg0, float arg1, int arg2) {}

	@Override
	public void onPageSelected(int pagerIndex){
        // Both branches set the same background drawable; only the order of the indicator
        // drawables differs. For example, page 1 gives the first image the white border and the
        // second the filled circle.
        currentSelectedPage = pagerIndex;
        if(pagerIndex == 0){
            mVideoBg.setBackground(getResources().getDrawable(R.drawable.dash_bg_new));
            setIndicatorImgs(R.drawable.round_cell_color_circle, R.drawable.round_cell_white_border);
        }
        else{
            mVideoBg.setBackground(getResources().getDrawable(R.drawable.dash_bg_new));
            setIndicatorImgs(R.drawable.round_cell_white_border, R.drawable.round_cell_color_circle);
        }
	}

	/**
	 * indicator1 styles the image for page 0 and indicator2 the image for page 1; both are
	 * drawable resource ids.
	 */
	private void setIndicatorImgs(int indicator1, int indicator2){
		indicatorImgs[0].setImageResource(indicator1);
		indicatorImgs[1].setImageResource(indicator2);
	}

    /**
     * Opens the public dashboard, then sets firstTime to true in the package-named preferences
     * with a synchronous commit.
     */
    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent intent = new Intent(WelcomeActivity.this, PublicInfoActivity.class);
            startActivity(intent);

            SharedPreferences preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("firstTime", true);
            editor.commit();
        }
    };


    /**
     * Halves a view's alpha on press and restores it on release. Returning false lets click
     * handling continue.
     */
    private OnTouchListener onTouch = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                view.setAlpha(0.5f);
            }
            else if(event.getAction() == MotionEvent.ACTION_UP){
                view.setAlpha(1.0f);
            }
            return false;
        }
    };




}
