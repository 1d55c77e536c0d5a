/*
 * Shows image urls from the launching intent as a swipeable pager of BannerFragment pages over a
 * dimmed background, starting at a given position. The intent's url array goes through
 * ArrayHelper.sanitize, and the activity finishes if the array is missing or nothing is left after
 * sanitizing. A single confirmed tap on the pager closes it.
 */
package kg.mobileapps.baraktar.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.manuelpeinado.numericpageindicator.NumericPageIndicator;

import java.util.List;

import kg.mobileapps.baraktar.R;
import kg.mobileapps.baraktar.helpers.ArrayHelper;

public class GalleryActivity extends BaseActivity {

	public static final String EXTRA_URLS = "extra_urls";
	public static final String EXTRA_POSITION = "extra_position";
	private GestureDetector tapGestureDetector;
	private List<String> sanitizedUrls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Dims what lies behind the window to 75%, and the flag is what makes the dim amount take
		// effect.
		getWindow().getAttributes().dimAmount = 0.75f;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		setContentView(R.layout.activity_gallery);
		String[] urls = getIntent().getStringArrayExtra(EXTRA_URLS);
		if (urls == null) {
			finish();
		} else {
			int startPosition = getIntent().getIntExtra(EXTRA_POSITION, 0);
			sanitizedUrls = ArrayHelper.sanitize(urls);
			if (sanitizedUrls.size() == 0) {
				finish();
			} else {
				// A start position past the end falls back to the first page: with 3 urls, a
				// position of 5 becomes 0.
				if (startPosition >= sanitizedUrls.size()) {
					startPosition = 0;
				}
				ViewPager pager = (ViewPager) findViewById(R.id.pager);
				tapGestureDetector = new GestureDetector(this, new TapGestureListener());
				// Touches go to the tap detector, but false is returned so the pager still
				// receives them and swiping keeps working.
				pager.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						tapGestureDetector.onTouchEvent(event);
						return false;
					}
				});
				pager.setAdapter(new GalleryAdapter(getSupportFragmentManager()));
				pager.setCurrentItem(startPosition);
				// Keeps two pages on each side of the current one alive.
				pager.setOffscreenPageLimit(2);
				NumericPageIndicator numericPageIndicator = (NumericPageIndicator) findViewById(R.id.pageIndicator);
				numericPageIndicator.setViewPager(pager);
			}
		}
	}

	class GalleryAdapter extends FragmentStatePagerAdapter {

		public GalleryAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Pages index into the sanitized list, whose size also gives getCount.
			String url = sanitizedUrls.get(position);
			return BannerFragment.newInstance(url);
		}

		@Override
		public int getCount() {
			return sanitizedUrls.size();
		}

	}

	class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			finish();
			return true;
		}

	}

}
