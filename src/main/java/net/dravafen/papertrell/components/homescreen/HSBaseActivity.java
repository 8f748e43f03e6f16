package net.dravafen.papertrell.components.homescreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.xpath.XPathConstants;

import org.dom4j.Node;

import net.dravafen.papertrell.baselibrary.ComponentData;
import net.dravafen.papertrell.baselibrary.HomeComponentProperties;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.glide.GlideUtils;
import net.dravafen.papertrell.utils.DataProcessor;
import net.dravafen.papertrell.utils.Utils;

/**
 * The base of a book's home screen. After the subclass's onCreate has built its views, it reads
 * the home component (PapyrusConst.CURRENT_COMPONENT_DATA) in the background: its properties
 * into HomeComponentProperties, its main items into menuList and its app bar items into
 * appBarList (each item a map: Caption, TemplateId, InstanceId, LayoutId, FilePath, Icon), then
 * calls createComponentUI, createMainItemsUI and createAppBarItemsUI on the main thread.
 * openComponent opens a book's component by its template id.
 */
public abstract class HSBaseActivity extends PapyrusBaseLibraryActivity {

	private static final String TAG = "HSBaseActivity";

	protected String instanceId;
	protected Context mContext;
	protected Activity thisContext;
	private ComponentData homeComponentData;
	protected ArrayList<HashMap<String, String>> menuList = new ArrayList<HashMap<String, String>>();
	protected ArrayList<HashMap<String, String>> appBarList = new ArrayList<HashMap<String, String>>();
	private Bundle imageExtra = new Bundle();

	protected abstract void createComponentUI();

	protected abstract boolean doParseMainItems();

	protected abstract boolean doParseAppBarItems();

	protected abstract void createMainItemsUI();

	protected abstract void createAppBarItemsUI();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		thisContext = this;
		homeComponentData = PapyrusConst.CURRENT_COMPONENT_DATA;
		if (homeComponentData != null) {
			instanceId = homeComponentData.getInstanceID();
		}
		// Runs after the subclass's onCreate returns, as its result is posted to the main thread.
		new LoadComponentAsynch().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private class LoadComponentAsynch extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			ArrayList<HashMap<String, String>> properties = DataProcessor.parseProperties("/sections/section[@name='content']/properties",
					homeComponentData);
			HomeComponentProperties.getInstance().setHomeComponentProperties(
					properties != null ? properties.get(0) : new HashMap<String, String>());
			if (doParseMainItems()) {
				addItems(menuList, "/sections/section[@name='mainitems']/item");
			}
			if (doParseAppBarItems()) {
				addItems(appBarList, "/sections/section[@name='appbar']/item");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (isFinishing()) {
				return;
			}
			createComponentUI();
			if (doParseMainItems()) {
				createMainItemsUI();
			}
			if (doParseAppBarItems()) {
				createAppBarItemsUI();
			}
		}
	}

	private void addItems(List<HashMap<String, String>> list, String xpath) {
		ArrayList<HashMap<String, String>> items = DataProcessor.parseProperties(xpath, homeComponentData);
		if (items != null) {
			list.addAll(items);
		}
	}

	protected void setHeaderBackgroundImage(ImageView imageView) {
		new GlideUtils().setHeaderImage(mContext, HomeComponentProperties.getInstance().getHeaderImagePath(), imageView, imageExtra);
	}

	protected void setBackGroundImage(ImageView imageView) {
		new GlideUtils().setBackgroundImage(mContext, HomeComponentProperties.getInstance().getBgImagePath(), imageView, imageExtra);
	}

	protected void setFooterBackgroundImage(ImageView imageView) {
		new GlideUtils().setBackgroundImage(mContext, HomeComponentProperties.getInstance().getAppbarPath(), imageView, imageExtra);
	}

	/**
	 * Opens a book: parses its app.xml into PapyrusConst.APP_XML_PARSER, makes it the current
	 * book and opens its start component, the first one app.xml lists.
	 *
	 * @return false when the book has no readable app.xml or no component
	 */
	public static boolean openBook(Context context, String bookId, String checksum) {
		PapyrusBaseLibraryActivity.CreateXMLDoc(PapyrusConst.PAPYRUS_BASE_DIRECTORY + "/" + bookId + "/" + checksum + "/app.xml");
		if (PapyrusConst.APP_XML_PARSER == null) {
			return false;
		}
		PapyrusConst.CURRENT_BOOK_ID = bookId;
		PapyrusConst.CURRENT_OPEN_BOOK_CHECKSUM = checksum;
		Node start = (Node) PapyrusConst.APP_XML_PARSER.parse("/app/components/component", XPathConstants.NODE);
		if (start == null) {
			return false;
		}
		return openComponent(context, start.valueOf("@templateId"), "", start.valueOf("@instanceId"), "", "");
	}

	/**
	 * Opens the component of the open book whose instance id is id, in the screen of its
	 * template (type), after making it PapyrusConst.CURRENT_COMPONENT_DATA. A null type takes
	 * the component's own template id.
	 *
	 * @return false when nothing was opened: an unknown template or no such component
	 */
	@SuppressWarnings("unchecked")
	public static boolean openComponent(Context context, String type, String title, String id, String layoutId, String filepath) {
		Utils.Logd(TAG, "openComponent " + type + " " + id + " (" + title + ")");
		Node component = null;
		if (PapyrusConst.APP_XML_PARSER != null) {
			for (Node node : (List<Node>) PapyrusConst.APP_XML_PARSER.parse("/app/components/component", XPathConstants.NODESET)) {
				if (node.valueOf("@instanceId").equals(id)) {
					component = node;
					break;
				}
			}
		}
		if (component == null) {
			Utils.Loge(TAG, "no component " + id);
			return false;
		}
		ComponentData componentData = PapyrusBaseLibraryActivity.convertToComponentData(component);
		String className = getComponentClassName(type != null ? type : componentData.getTemplateID());
		if (className == null) {
			Utils.Loge(TAG, "no screen for template " + type);
			return false;
		}
		PapyrusConst.CURRENT_COMPONENT_DATA = componentData;
		context.startActivity(new Intent().setClassName(context, className));
		return true;
	}

	private static String getComponentClassName(String templateId) {
		if ("HS01".equals(templateId)) {
			return "net.dravafen.papertrell.components.homescreen.HS01";
		} else if ("FF05".equals(templateId)) {
			return "net.dravafen.papertrell.components.freeflowcontent.FF05";
		} else if ("FF06".equals(templateId)) {
			return "com.syrazo.PDFActivity";
		} else if ("MG01".equals(templateId)) {
			return "net.dravafen.papertrell.components.mediagallery.MG01";
		}
		return null;
	}
}
