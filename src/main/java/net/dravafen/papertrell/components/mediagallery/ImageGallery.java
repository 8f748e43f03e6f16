/*
 * Pages through one folder's image files in a ViewPager, one full-screen image a page, under a
 * header that carries the folder's name. The folder is taken once from MG01.currentList in
 * onCreate, and the adapter reads its contentlist for both the page count and each page's file.
 */
package net.dravafen.papertrell.components.mediagallery;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.File;

import net.dravafen.papertrell.baselibrary.MenuItem;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.glide.GlideUtils;
import net.dravafen.papertrell.utils.FileUtils;
import net.dravafen.papertrell.utils.Utils;

/**
 * Shows the images of the folder MG01 chose (MG01.currentList), one a page, swiped between,
 * starting at extra "itemIndex" (the first image when it is negative). Extras "bgImage" and
 * "headerBG" are the gallery's background and header ("#colour" or an image path in the book).
 */
public class ImageGallery extends PapyrusBaseLibraryActivity {

	private static final String TAG = "ImageGallery";

	private MenuItem folder;
	private ViewPager vpImages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		folder = MG01.currentList;
		setContentView(R.layout.mg_image_gallery);
		Utils.setHardWareFlags(getWindow());

		GlideUtils glideUtils = new GlideUtils();
		glideUtils.setBackgroundImage(this, getIntent().getStringExtra("bgImage"), (ImageView) findViewById(R.id.ivBG), null);
		glideUtils.setHeaderImage(this, getIntent().getStringExtra("headerBG"), (ImageView) findViewById(R.id.ivHeaderBG), null);
		glideUtils.setheadershadowImg(this, (ImageView) findViewById(R.id.ivheaderShadow));
		((TextView) findViewById(R.id.txtHeader)).setText(folder.folderName);

		// A missing extra gives -1, and the Math.max below opens such a request on the first page;
		// false jumps there with no scroll animation.
		int itemIndex = getIntent().getIntExtra("itemIndex", -1);
		Utils.Logd(TAG, "folder " + folder.folderName + " at " + itemIndex + " of " + folder.contentlist.size());
		vpImages = findViewById(R.id.vpImages);
		vpImages.setAdapter(new ImagePagerAdapter());
		vpImages.setCurrentItem(Math.max(itemIndex, 0), false);
	}

	/**
	 * Builds each page only when the pager asks for it and drops it when it leaves the pager's
	 * range, so only nearby images are held in views.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return folder.contentlist.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(ImageGallery.this);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			// Each contentlist entry is turned into a file path by FileUtils.getSDCardPathOf
			// before loading.
			File file = new File(FileUtils.getSDCardPathOf(folder.contentlist.get(position)));
			// Loads the image sized to PapyrusConst.SCREEN_WIDTH, whatever the page's own size.
			new GlideLib(ImageGallery.this, file, PapyrusConst.SCREEN_WIDTH, null).loadImageInto(image, null);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The page object is the ImageView itself, as isViewFromObject expects, so it can be
			// removed directly.
			container.removeView((View) object);
		}
	}
}
