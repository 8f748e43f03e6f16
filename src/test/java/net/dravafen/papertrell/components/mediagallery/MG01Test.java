/*
 * Drives the media gallery MG01 and the ImageGallery it opens. setUp loads the sample book's
 * app.xml into the shared XML document and clears the static MG01.currentList, which holds the
 * folder handed to ImageGallery. openGallery starts the sample's "gallery" component through
 * HSBaseActivity.openComponent and can add a "BundleExtra" bundle for deep links. openComponent
 * instead builds a ComponentData from inline XML, so the tests can check layouts the sample does
 * not have: a single folder, or no images at all.
 */
package net.dravafen.papertrell.components.mediagallery;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.dom4j.DocumentHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import net.dravafen.papertrell.baselibrary.ComponentData;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.XMLParser;
import net.dravafen.papertrell.components.homescreen.HSBaseActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sample book's gallery (stubs/publisher/data/books/sample/app.xml, component "gallery"):
 * group "Pictures" with folders "Garden" (two images) and "Empty".
 */
@RunWith(RobolectricTestRunner.class)
public class MG01Test {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// currentList is static, so without this reset a folder chosen in an earlier test would
		// break tapEmptyFolderOrGroupOpensNothing's null check.
		MG01.currentList = null;
		PapyrusBaseLibraryActivity.CreateXMLDoc("stubs/publisher/data/books/sample/app.xml");
	}

	/** Opens the gallery as the home screen does; the intent gets the extra when one is given. */
	private MG01 openGallery(Bundle bundleExtra) {
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		HSBaseActivity.openComponent(home, "MG01", "Pictures", "gallery", "", "");
		Intent intent = shadowOf(home).getNextStartedActivity();
		if (bundleExtra != null) {
			intent.putExtra("BundleExtra", bundleExtra);
		}
		return Robolectric.buildActivity(MG01.class, intent).setup().get();
	}

	/**
	 * Calls getView with no view to reuse, so each call builds a fresh row for that position and
	 * reads its caption.
	 */
	private static TextView row(ListView list, int position) {
		return (TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tvCaption);
	}

	private ViewPager openImageGallery(Intent intent) {
		assertEquals(ImageGallery.class.getName(), intent.getComponent().getClassName());
		ImageGallery gallery = Robolectric.buildActivity(ImageGallery.class, intent).setup().get();
		return (ViewPager) gallery.findViewById(R.id.vpImages);
	}

	@Test
	public void showsGroupAndFolderRows() {
		MG01 mg01 = openGallery(null);
		ListView list = (ListView) mg01.findViewById(R.id.lvContent);
		// The three rows are one group row followed by the sample's two folder rows.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Pictures", row(list, 0).getText().toString());
		// The group row's caption is yellow and folder captions are white, which tells the two
		// kinds of row apart.
		assertEquals(Color.YELLOW, row(list, 0).getCurrentTextColor());
		assertEquals("Garden", row(list, 1).getText().toString());
		assertEquals(Color.WHITE, row(list, 1).getCurrentTextColor());
		assertEquals("Empty", row(list, 2).getText().toString());
		assertEquals("Pictures", ((TextView) mg01.findViewById(R.id.txtHeader)).getText().toString());
	}

	@Test
	public void tapFolderOpensItsImages() {
		MG01 mg01 = openGallery(null);
		shadowOf((ListView) mg01.findViewById(R.id.lvContent)).performItemClick(1);
		ViewPager pager = openImageGallery(shadowOf(mg01).getNextStartedActivity());
		assertEquals("Garden", MG01.currentList.folderName);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void tapEmptyFolderOrGroupOpensNothing() {
		MG01 mg01 = openGallery(null);
		ListView list = (ListView) mg01.findViewById(R.id.lvContent);
		// Tapping the group row does nothing at all, not even a toast. Tapping the empty folder
		// only shows the no-images toast.
		shadowOf(list).performItemClick(0);
		assertNull(ShadowToast.getLatestToast());
		shadowOf(list).performItemClick(2);
		assertEquals(app.getString(R.string.no_images_message), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(mg01).getNextStartedActivity());
		// Neither tap chose a folder, so currentList stays null and ImageGallery is never started.
		assertNull(MG01.currentList);
	}

	@Test
	public void deepLinkOpensFolderAtItem() {
		HashMap<String, Object> link = new HashMap<String, Object>();
		// groupIndex 1 opens Garden, so the index counts list rows, with the group row at 0.
		link.put("groupIndex", 1);
		link.put("itemIndex", 1);
		Bundle extra = new Bundle();
		extra.putSerializable("hashMapExtra", link);
		MG01 mg01 = openGallery(extra);
		// A deep link makes MG01 finish itself and go straight on to ImageGallery, which opens at
		// item 1.
		assertTrue(mg01.isFinishing());
		ViewPager pager = openImageGallery(shadowOf(mg01).getNextStartedActivity());
		assertEquals("Garden", MG01.currentList.folderName);
		assertEquals(1, pager.getCurrentItem());
		// The pager still lets the user page back to the first image after a deep link.
		pager.setCurrentItem(0);
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void actionParametersOutOfRangeShowTheList() {
		Bundle extra = new Bundle();
		// ActionParameters are given as a map's text form. itemIndex 2 is beyond Garden's two
		// images (0 and 1), so MG01 shows the list instead of opening a gallery.
		extra.putString("ActionParameters", "{groupIndex=1, itemIndex=2}");
		MG01 mg01 = openGallery(extra);
		assertEquals(3, ((ListView) mg01.findViewById(R.id.lvContent)).getAdapter().getCount());
		assertNull(shadowOf(mg01).getNextStartedActivity());

		// The same Bundle is used again, and putString replaces the earlier value.
		extra.putString("ActionParameters", "{groupIndex=1, itemIndex=1}");
		mg01 = openGallery(extra);
		assertEquals(1, shadowOf(mg01).getNextStartedActivity().getIntExtra("itemIndex", -1));
	}

	private MG01 openComponent(String groups) throws Exception {
		// Sets the component data directly, so the activity can be built with no intent. The
		// content section holds only the groups text passed in.
		PapyrusConst.CURRENT_COMPONENT_DATA = new ComponentData("MG01", "one", new XMLParser(DocumentHelper.parseText(
				"<sections><section name=\"content\"><properties><BgImage>#FFFFFF</BgImage></properties>" + groups
						+ "</section></sections>")));
		return Robolectric.buildActivity(MG01.class).setup().get();
	}

	@Test
	public void singleFolderOpensDirectly() throws Exception {
		MG01 mg01 = openComponent("<groups><group><folder caption=\"Only\"><image src=\"content/a.png\"/></folder></group></groups>");
		// With only one folder there is no list to choose from, so MG01 finishes and opens that
		// folder's images at once.
		assertTrue(mg01.isFinishing());
		assertEquals(1, openImageGallery(shadowOf(mg01).getNextStartedActivity()).getAdapter().getCount());
	}

	@Test
	public void galleryWithoutImagesShowsMessage() throws Exception {
		// Both a folder with no images and a gallery with no groups at all end up on the list's
		// empty view, showing the no-images message.
		for (String groups : new String[] { "<groups><folder caption=\"None\"/></groups>", "" }) {
			MG01 mg01 = openComponent(groups);
			ListView list = (ListView) mg01.findViewById(R.id.lvContent);
			assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
			assertEquals(app.getString(R.string.no_images_message), ((TextView) list.getEmptyView()).getText().toString());
			assertNull(shadowOf(mg01).getNextStartedActivity());
		}
	}
}
