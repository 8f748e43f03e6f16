package net.dravafen.papertrell.baselibrary;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

import net.dravafen.papertrell.R;
import net.dravafen.papertrell.ServerSettings;
import net.dravafen.papertrell.baselibrary.librarydb.BookShelfViewModel;
import net.dravafen.papertrell.baselibrary.librarydb.BooksViewModel;
import net.dravafen.papertrell.utils.DataProcessor;
import net.dravafen.papertrell.utils.Utils;

/**
 * The base of every screen: sets up the app-wide state in PapyrusConst (screen, build, web
 * service, directories) and holds the view models of the library database.
 * A FragmentActivity (getSupportFragmentManager), not an AppCompatActivity: AppCompatActivity makes
 * onMenuItemSelected final, and PapyrusLogin overrides it.
 */
public class PapyrusBaseLibraryActivity extends FragmentActivity {

	private static final String TAG = "PapyrusBaseLibraryActivity";

	/** the SharedPreferences file of the app's own settings */
	public static final String PAPYRUS_PREFERENCES = "PapyrusPreferences";
	/** key prefix of a title's download status in PAPYRUS_PREFERENCES ("...." + titleId) */
	public static final String PAPYRUS_PREFERENCES_FILE_DOWNLOAD_STATUS = "FileDownloadStatus";

	public BooksViewModel booksViewModel;
	public BookShelfViewModel bookShelfViewModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		booksViewModel = new BooksViewModel(this);
		bookShelfViewModel = new BookShelfViewModel(this);
	}

	/**
	 * Sets the configuration properties of the app for the given (starting) class.
	 */
	public void setConfigProperties(Context context, String className) {
		Utils.Logd(TAG, "setConfigProperties " + className);
		PapyrusConst.APP_NAME = context.getResources().getString(R.string.app_name);
		BookShelfTheme.ENABLE_ENCRYPTION = context.getResources().getBoolean(R.bool.enableEncryption);
		BookShelfTheme.ENABLE_NEWSLETTER_SIGNUP = context.getResources().getBoolean(R.bool.enableNewsletterSignUp);
		BookShelfTheme.NEWSLETTER_SIGNUP_TEXT = context.getResources().getString(R.string.newsletter_signup_text);
	}

	/**
	 * Fills the screen size, density, IS_TABLET and the resolution flags of PapyrusConst.
	 */
	public void setScreenDimensions() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		Configuration configuration = getResources().getConfiguration();

		PapyrusConst.SCREEN_WIDTH = metrics.widthPixels;
		PapyrusConst.SCREEN_HEIGHT = metrics.heightPixels;
		PapyrusConst.DISPLAY_DENSITY = metrics.density;
		PapyrusConst.IS_TABLET = configuration.smallestScreenWidthDp >= 600;
		PapyrusConst.IS_HIGH_RESOLUTION = metrics.densityDpi >= DisplayMetrics.DENSITY_HIGH;
		PapyrusConst.IS_EXTRA_HIGH_RESOLUTION = metrics.densityDpi >= DisplayMetrics.DENSITY_XHIGH;

		Utils.Logd(TAG, "screen " + PapyrusConst.SCREEN_WIDTH + "x" + PapyrusConst.SCREEN_HEIGHT + " density " + PapyrusConst.DISPLAY_DENSITY
				+ " tablet " + PapyrusConst.IS_TABLET);
	}

	public void setCurrentBuildVersion() {
		PapyrusConst.DEVICE_API_LEVEL = Build.VERSION.SDK_INT;
	}

	/**
	 * Welcome images that nothing has chosen fall back to the app's icon.
	 */
	public void setDefaultImages(Context context) {
		if (PapyrusConst.WELCOME_LANDSCAPE_IMG == 0) {
			PapyrusConst.WELCOME_LANDSCAPE_IMG = R.drawable.icon;
		}
		if (PapyrusConst.WELCOME_PORTRAIT_IMG == 0) {
			PapyrusConst.WELCOME_PORTRAIT_IMG = R.drawable.icon;
		}
	}

	/**
	 * Sets PapyrusConst.WEBSERVICE_URL from the setting ServerSettings saves, else from the
	 * default in res (R.string.webservice_url).
	 */
	public void setWebserviceURL(Context context) {
		PapyrusConst.WEBSERVICE_URL = ServerSettings.getWebserviceURL(context);
		Utils.Logd(TAG, "WebserviceUrl " + PapyrusConst.WEBSERVICE_URL);
	}

	/**
	 * Creates the directory the books are kept in (PAPYRUS_BASE_DIRECTORY, under the app's files)
	 * and the book shelf's own one.
	 */
	public void createBaseDirectory(Context context) {
		File filesDir = context.getExternalFilesDir(null);
		if (filesDir == null) {
			filesDir = context.getFilesDir();
		}
		File baseDir = new File(filesDir, "Papyrus");
		File bookShelfDir = new File(baseDir, "BookShelf");
		bookShelfDir.mkdirs();

		PapyrusConst.PAPYRUS_BASE_DIRECTORY = baseDir.getAbsolutePath();
		PapyrusConst.PAPYRUS_BOOKSHELF_BASE_DIRECTORY = bookShelfDir.getAbsolutePath();
	}

	/**
	 * Starts the activity of the given class name, handing the bundle on as extra "BundleExtra".
	 */
	public void startActivityWithClassName(Context context, String className, Bundle bundle) {
		try {
			Intent intent = new Intent(context, Class.forName(className));
			if (bundle != null) {
				intent.putExtra("BundleExtra", bundle);
			}
			context.startActivity(intent);
		} catch (ClassNotFoundException e) {
			Utils.Loge(TAG, "no activity " + className);
		}
	}

	/**
	 * Parses a book's app.xml into PapyrusConst.APP_XML_PARSER (null when it cannot be read).
	 */
	public static void CreateXMLDoc(String path) {
		try {
			PapyrusConst.APP_XML_PARSER = new XMLParser(new SAXReader().read(new File(path)));
		} catch (Exception e) {
			Utils.Loge(TAG, "CreateXMLDoc " + path + ": " + e);
			PapyrusConst.APP_XML_PARSER = null;
		}
	}

	/**
	 * A /app/components/component node of app.xml as ComponentData: its templateId and
	 * instanceId, and a parser whose document is a copy of the component's sections element.
	 */
	public static ComponentData convertToComponentData(Node component) {
		Document document = DocumentHelper.createDocument();
		Node sections = component.selectSingleNode("sections");
		if (sections instanceof Element) {
			document.setRootElement(((Element) sections).createCopy());
		}
		return new ComponentData(component.valueOf("@templateId"), component.valueOf("@instanceId"), new XMLParser(document));
	}

	/**
	 * The instance id of the component's content (its folder under content/): the instanceId of
	 * the node its ContentFile property points at, else the component's own.
	 */
	public static String getInstanceId(ComponentData componentData) {
		ArrayList<HashMap<String, String>> properties = DataProcessor.parseProperties("/sections/section[@name='content']/properties", componentData);
		if (properties != null) {
			Node content = DataProcessor.parseXMLNode(properties.get(0).get("ContentFile"), componentData.getXmlParser());
			if (content != null && content.valueOf("@instanceId").length() > 0) {
				return content.valueOf("@instanceId");
			}
		}
		return componentData.getInstanceID();
	}

	/**
	 * Analytics event: logged locally only.
	 */
	public static void TrackEvent(Map<String, String> values, Context context) {
		Utils.Logd(TAG, "TrackEvent " + values);
	}
}
