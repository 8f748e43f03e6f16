/*
 * Shows a reader's table of contents and saved bookmarks in one expandable list and returns the
 * chosen entry to the calling activity as a result intent. onCreate loads book data from the
 * Container singleton, and init wires the views and loads bookmark rows from the FF05 database
 * table. setListViewContent then turns the navigation tree into an indented TableContentData tree
 * for the TOC adapter. Two ListItemAdapter instances share the single ExpandableListView; the tab
 * buttons swap between them and remember each tab's scroll position. A tap on an entry puts its
 * source and bookmark fields into the result and closes with a tablet or phone specific animation,
 * while a long press in the bookmark tab offers deletion.
 */
package net.dravafen.papertrell.components.freeflowcontent.readium;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.papertrell.readium4j.Container;
import com.papertrell.readium4j.generateFiles.BookData;
import com.papertrell.readium4j.generateFiles.NavigationItem;

import java.util.ArrayList;

import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.components.freeflowcontent.FF05;
import net.dravafen.papertrell.components.freeflowcontent.R;
import net.dravafen.papertrell.components.freeflowcontent.TableContentData;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.utils.ColorUtils;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.GetAnimation;
import net.dravafen.papertrell.utils.Utils;
import net.dravafen.papertrell.xmltojson.JSONArray;
import net.dravafen.papertrell.xmltojson.JSONException;
import net.dravafen.papertrell.xmltojson.JSONObject;

/**
 * Activity shown as a right-hand panel on tablets and as a sliding sheet on phones; isTablet picks
 * the layout sizes and the open and close animations throughout.
 */
public class FF05ReadiumTableContent extends Activity {


	//View references
	private ExpandableListView lvtablecontent;
	private Button tvtoctitle,tvbookmarktitle;
	private ImageView ivbackgroundoverlay;
	private RelativeLayout llParentMain;
	private LinearLayout llMain,lltableheader;
	private PTextView tvemptyview;

	//Global Variable
	private WindowManager.LayoutParams layoutpars;
	private boolean isTablet=PapyrusConst.IS_TABLET;
	private ArrayList<TableContentData> arrTableContents=new ArrayList<TableContentData>();
	private ArrayList<TableContentData> arrBooksMarks=new ArrayList<TableContentData>();
	/**
	 * True while the bookmark adapter is attached; onCreateContextMenu offers DELETE and CANCEL
	 * only when it is set.
	 */
	private boolean isbookmarktab=false;
	/**
	 * First visible row of each tab, saved when leaving the tab and restored on return, so
	 * switching tabs keeps each list's place.
	 */
	private int tocscrollviewPos=0,bookmarkscrollviewPos=0;
	/**
	 * Flat list position of the last long press, later used as the index into arrBooksMarks when a
	 * bookmark is deleted.
	 */
	private int currLongPressPos;
	/**
	 * Brightness on a 0 to 255 scale, passed in by the caller and divided by MAX_BRIGHTNESS_VALUE
	 * for the window, so the default 22 gives about 0.086.
	 */
	private float curBrightnessValue;
	private int fontSize,menuTextWidth;
	protected long containerId;
	/**
	 * Non-null only once book data is loaded; the click handlers then add the srcHref extra to the
	 * result.
	 */
	private ArrayList<NavigationItem> navigationTable;
	/**
	 * These replace the tab buttons' layout ids in init, so the shared tab listener can switch on
	 * them.
	 */
	private static final int BTN_TOC=1,BTN_BOOKMARKS=2;
	private ListItemAdapter tocadapter, bookmarkadapter;
	private static final int MAX_BRIGHTNESS_VALUE=255;
	protected BookData pckg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView (R.layout.ff05_tablecontent);
		Utils.setHardWareFlags(getWindow());
		DisplayUtils.setScreenConfiguration(FF05ReadiumTableContent.this);
		if(isTablet)
			overridePendingTransition (R.animator.slide_x_one_to_zero, 0);
		else
			overridePendingTransition (R.animator.slide_up, R.animator.slide_down);
		// The brightness extra is read whenever an intent is present, but book data is taken only
		// when extras exist.
		Intent curIntent=getIntent();
		if(curIntent!=null) {
			curBrightnessValue=curIntent.getFloatExtra("curBrightnessValue", 22f);
			 if(curIntent.getExtras() != null){
				 Container container=Container.getInstance();
				 // Without a container there is no book to show, so the activity closes before any
				 // view is wired; returning here skips init.
				 if(container==null){
					 FF05ReadiumTableContent.this.finish();
					 return;
				 }
				 pckg=container.getBookData();
			 }
		}
		layoutpars = this.getWindow().getAttributes();
		layoutpars.screenBrightness = curBrightnessValue/MAX_BRIGHTNESS_VALUE;
		this.getWindow().setAttributes(layoutpars);
		init();
		registerForContextMenu(lvtablecontent);
		initListener();
		// Built after init because init fills arrBooksMarks from the database; the adapter keeps
		// that same list, so later removals show after notifyDataSetChanged.
		bookmarkadapter=new ListItemAdapter(FF05ReadiumTableContent.this, R.layout.ff05_bookmarkcontent_row,arrBooksMarks, ListItemAdapter.ADATPER_TYPE_BOOKMARK);
		// The TOC tab starts active, matching isbookmarktab being false.
		setbuttonstate(tvtoctitle,true);
		setbuttonstate(tvbookmarktitle,false);

		// With no book data the TOC adapter is never created, and the list stays empty until the
		// bookmark tab is chosen.
		if(pckg!=null){
			navigationTable=pckg.getContentsList();
			setListViewContent(lvtablecontent, navigationTable);
		}
	}

	protected void setListViewContent(ExpandableListView lvtablecontent,
			ArrayList<NavigationItem> navigationTable) {

		// The built tree replaces arrTableContents, so anything appended to the old list is
		// dropped.
		this.arrTableContents=flatNavigationTable(navigationTable, new ArrayList<TableContentData>(), "");
		
		tocadapter=new ListItemAdapter(FF05ReadiumTableContent.this, R.layout.ff05_tablecontent_row,this.arrTableContents, ListItemAdapter.ADATPER_TYPE_TOC);
		lvtablecontent.setAdapter(tocadapter);
	}

	/**
	 * Keeps the hierarchy: each NavigationItem becomes one TableContentData whose children come
	 * from a recursive call with a fresh list. Every level adds three spaces in front of its
	 * titles, so a top-level "Intro" becomes "   Intro" and its child "Part A" becomes "      Part
	 * A". The given result list is filled and returned.
	 */
	private ArrayList<TableContentData> flatNavigationTable(
			ArrayList<NavigationItem> navigationTable, 
			ArrayList<TableContentData> result, 
			String parentTitle) {
		
		// Indentation grows before the loop, so even top-level titles get one step of three
		// spaces.
		parentTitle = parentTitle + "   ";
		
		for(NavigationItem item : navigationTable){
			TableContentData data = new TableContentData(parentTitle + item.getTitle(), item.getSrc());
			data.addChildren(flatNavigationTable(item.getChildren(), new ArrayList<TableContentData>(), parentTitle));
			result.add(data);
		}
		
		return result;
	}

	/**
	 * Reloads every row of the FF05 table into arrBooksMarks, clearing it first so repeated calls
	 * do not duplicate entries. Timestamps become relative text at load time, so an open list does
	 * not update an age as time passes. A null cursor leaves the list empty.
	 */
	private void setbookmarkdata() {
		arrBooksMarks.clear();
		Cursor c=FF05.dbProcessor.executeQuery("SELECT * FROM "+FF05.FF05_TABLE_NAME);
		if (c != null) {
			if  (c.moveToFirst()) {
				do{
					String chaptertitle=c.getString(c.getColumnIndex("ChapterTitle"));
					String bookmarktext=c.getString(c.getColumnIndex("BookmarkText"));
					Double datetime=c.getDouble(c.getColumnIndex("DateTime"));
					String location=c.getString(c.getColumnIndex("Location"));
					String componentId=c.getString(c.getColumnIndex("ComponentId"));
					Float percent=c.getFloat(c.getColumnIndex("Percent"));
					String cfi=c.getString(c.getColumnIndex("CFI"));
					String timeinMS=getDisplayTime(datetime);
					arrBooksMarks.add(new TableContentData(chaptertitle, bookmarktext, timeinMS,location,componentId,percent,cfi));
				}while(c.moveToNext());
			}
			c.close();
		}
	}

	/**
	 * Turns a millisecond epoch timestamp into a coarse age string using only the largest nonzero
	 * unit, with months taken as 30 days and years as 12 such months. Example: a difference of
	 * 90,061,000 ms is 90,061 s, giving 1,501 minutes and 1 second, then 25 hours and 1 minute,
	 * then 1 day and 1 hour, so the result is "1 day ago".
	 */
	public static String getDisplayTime(Double millSecs) {
	    long diff = (long) (System.currentTimeMillis() - millSecs);
	    long diffSeconds = 0;
	    long diffMinutes = 0;
	    long diffHours = 0;
	    long diffDays = 0;
	    long diffMonths = 0;
	    long diffYears = 0;
	    StringBuffer retValue= new StringBuffer();

	    // Set the date variables for later use
	    diffSeconds = diff / 1000;
	    // Each step divides the total of the smaller unit and then keeps only its remainder, so
	    // every field ends within its own range.
	    diffMinutes = diffSeconds / 60;
	    diffSeconds = (diffSeconds >= 60) ? diffSeconds % 60 : diffSeconds;

	    diffHours = diffMinutes / 60;
	    diffMinutes = (diffMinutes >= 60) ? diffMinutes % 60 : diffMinutes;

	    diffDays = diffHours / 24;
	    diffHours = (diffHours >= 24) ? diffHours % 24 : diffHours;

	    diffMonths = diffDays / 30;
	    diffDays = (diffDays >= 30) ? diffDays % 30 : diffDays;

	    diffYears = diffMonths / 12;
	    diffMonths = (diffMonths >= 12) ? diffMonths % 12 : diffMonths;

	    // Generate the properly formated output
	    
	    if (diffYears > 0) {
	        retValue.append((diffYears == 1) ? "over 1 year" : "over "+diffYears + " years");
	    } else if (diffMonths > 0) {
	        retValue.append((diffMonths == 1) ? "1 month" : diffMonths + " months");
	    } else if (diffDays > 0) {
	        retValue.append((diffDays == 1) ? "1 day" : diffDays + " days");
	    } else if (diffHours > 0) {
	        retValue.append((diffHours == 1) ? "1 hour" : diffHours + " hours");
	    } else if (diffMinutes > 0) {
	        retValue.append((diffMinutes == 1) ? "1 minute" : diffMinutes + " minutes");
	    } else {
	        // Zero or one second shares this wording with any timestamp in the future, whose
	        // negative difference fails every check above.
	        retValue.append((diffSeconds <= 1) ? "about a second" : diffSeconds + " seconds");
	    }
	    return retValue.append( " ago").toString();
	}
	
	private void init() {
		//Initialisation
		lvtablecontent=findViewById(R.id.lvtablecontent);
		
		// Removes the default expand arrow, so groups with children look like plain rows.
		lvtablecontent.setGroupIndicator(null);

		tvtoctitle=findViewById(R.id.tvtablecontenttitle);
		tvbookmarktitle=findViewById(R.id.tvbookmarkcontenttitle);
		// Overwriting the ids lets the tab listener in initListener tell the buttons apart by
		// BTN_TOC and BTN_BOOKMARKS.
		tvtoctitle.setId(BTN_TOC);
		tvbookmarktitle.setId(BTN_BOOKMARKS);
		//Background Overlay
		ivbackgroundoverlay=findViewById(R.id.ivbackgroundoverlay);
		//Parent Layout
		llParentMain=findViewById(R.id.llParentMain);
		llMain=findViewById(R.id.llMain);
		
		tvemptyview=findViewById(R.id.tvemptyview);
		tvemptyview.setTypeFace(PTextView.TF_KREON_REGULAR);
		lltableheader=findViewById(R.id.lltableheader);
		// The header matches the shared top bar height.
		lltableheader.getLayoutParams().height=PapyrusConst.layoutHeights.getTopBarHeight();
		//Controlling the brightness of the screen by required amount
		try {
			android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		layoutpars = this.getWindow().getAttributes();
		layoutpars.screenBrightness = curBrightnessValue/MAX_BRIGHTNESS_VALUE;
		this.getWindow().setAttributes(layoutpars);
		if(isTablet){
			// On tablets the panel takes 60 percent of the screen width, for example 720 px of
			// 1200 px, and is pinned to the right edge.
			llMain.getLayoutParams().width=PapyrusConst.SCREEN_WIDTH*60/100;
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)llMain.getLayoutParams();
			lp.width=PapyrusConst.SCREEN_WIDTH*60/100;
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
			llMain.setGravity(Gravity.RIGHT);
			llMain.setBackgroundColor(Color.parseColor("#DFE6EB"));
			// The dim overlay fades in 300 ms after start, once the slide-in set in onCreate has
			// begun.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					ivbackgroundoverlay.setVisibility(View.VISIBLE);
					ivbackgroundoverlay.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in));
				}
			}, 300);

		}
		// 18 for extra-high-resolution tablets, 25 for other tablets, 15 for phones.
		fontSize=isTablet?PapyrusConst.IS_EXTRA_HIGH_RESOLUTION?18:25:15;
		tvtoctitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Aleo-Bold.otf"));
		// Each tab button takes half the screen width.
		tvtoctitle.getLayoutParams().width=PapyrusConst.SCREEN_WIDTH/2;
		tvbookmarktitle.getLayoutParams().width=PapyrusConst.SCREEN_WIDTH/2;

		tvtoctitle.setTextSize(fontSize);
		tvbookmarktitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Aleo-Bold.otf"));
		tvbookmarktitle.setTextSize(fontSize);
		// Bookmarks must be loaded here because onCreate builds the bookmark adapter over
		// arrBooksMarks right after init.
		setbookmarkdata();
		// A tap on the area around the list closes the panel without setting a result.
		llParentMain.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isTablet){
					// On tablets the overlay fades out first and the activity finishes 300 ms
					// later, mirroring the opening delay.
					ivbackgroundoverlay.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out));
					ivbackgroundoverlay.setVisibility(View.INVISIBLE);
					new Handler().postDelayed(new Runnable() {
						public void run() {
							FF05ReadiumTableContent.this.finish();
							overridePendingTransition(0, R.animator.slide_x_zero_to_one);
						}
					}, 300);
				}
				else{
					FF05ReadiumTableContent.this.finish();
					overridePendingTransition (R.anim.slide_up_in, R.anim.slide_down_out);

				}
			}
		});

		// A group with children returns false so the list performs its default expand or collapse;
		// a leaf group fills the result intent and closes. The same handler serves both tabs, so a
		// bookmark row passes its bookmark fields while a TOC row passes its src.
		lvtablecontent.setOnGroupClickListener(new OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView expList, View arg1,
					int position, long rowid) {
				Intent returnIntent = new Intent();
				TableContentData item = (TableContentData) expList.getExpandableListAdapter().getGroup(position);
				
				if(item.getChildrenCount()>0)
					return false;
				
				returnIntent.putExtra("src", item.src);
				if(navigationTable != null){
					// This extra is added only when a navigation table was loaded from the book
					// data.
					returnIntent.putExtra("srcHref", "toc.ncx");
				}
				returnIntent.putExtra("bookmarkcomponentId", item.bookmarkcomponentId);
				returnIntent.putExtra("bookmarkpercent", item.bookmarkpercent);
				returnIntent.putExtra("bookmarktext", item.bookmarktext);
				returnIntent.putExtra("bookmarkcfi", item.bookmarkcfi);
				
				setResult(Activity.RESULT_OK, returnIntent);
				finishActivity();
				return false;
			}
		});
		
		// Children are looked up through their group because the adapter exposes the top level
		// directly; a child that itself has children is not sent as a result.
		lvtablecontent.setOnChildClickListener(new OnChildClickListener() {
			
			@Override
			public boolean onChildClick(
					ExpandableListView parent, 
					View v, 
					int groupPosition, 
					int childPosition,
					long l) {
			
				Intent returnIntent = new Intent();
				TableContentData groupItem = (TableContentData) parent.getExpandableListAdapter().getGroup(groupPosition);
				TableContentData item = groupItem.childAt(childPosition);
				if(item.getChildrenCount()>0)
					return false;
				
				returnIntent.putExtra("src", item.src);
				if(navigationTable != null){
					returnIntent.putExtra("srcHref", "toc.ncx");
				}
				returnIntent.putExtra("bookmarkcomponentId", item.bookmarkcomponentId);
				returnIntent.putExtra("bookmarkpercent", item.bookmarkpercent);
				returnIntent.putExtra("bookmarktext", item.bookmarktext);
				returnIntent.putExtra("bookmarkcfi", item.bookmarkcfi);
				
				setResult(Activity.RESULT_OK, returnIntent);
				finishActivity();
				return false;
			
			}
		});
		
		// The position received is the flat row index across visible groups and children.
		lvtablecontent.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int pos,long arg3) {
				currLongPressPos=pos;
				// The menu is filled in onCreateContextMenu, which adds items only in the bookmark
				// tab.
				lvtablecontent.showContextMenu();
				return true;
			}
		});
		lvtablecontent.setSelector(ColorUtils.getLVSelector(getApplicationContext(), "#ffffff"));
	}
	/**
	 * Item ids 1 and 2 are matched in onContextItemSelected; the empty header title leaves no
	 * visible heading.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle("");
		if(isbookmarktab){
			menu.add(0, 1, 0, "DELETE");
			menu.add(0, 2, 1, "CANCEL");
		}
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The database row is found by its Location value, while the in-memory entry is found by
		// the long-pressed position.
		if(item.getItemId()==1){
			String location = arrBooksMarks.get(currLongPressPos).bookmarklocation;
			// Quotes are doubled so the location stays inside the SQL string literal
			String dbQuery = "DELETE FROM "+FF05.FF05_TABLE_NAME
					+" WHERE "+"Location = '"+(location == null ? null : location.replace("'", "''")) +"'";
			boolean isExceute=FF05.dbProcessor.executeDBManagement(dbQuery);
			// The bookmark is reported deleted and removed from memory only if the database delete
			// reports success, which keeps the list in step with the table.
			if(isExceute){
				Utils.showToast(getApplicationContext(), getApplicationContext().getResources().getString(R.string.toast_bookmark_deleted));
				arrBooksMarks.remove(currLongPressPos);
				// The empty-state text appears once the last bookmark is removed.
				setemptybookmarkviewstatus(arrBooksMarks);
				bookmarkadapter.notifyDataSetChanged();
			}
		}else if(item.getItemId()==2){
			// Cancel only sets a cancelled result; the menu closes and the activity stays open.
			setResult(RESULT_CANCELED);
		}

		return super.onContextItemSelected(item);
	}
	/**
	 * Shows the empty-state text exactly when the given list has no entries.
	 */
	private void setemptybookmarkviewstatus(
			ArrayList<TableContentData> arrBooksMarks) {
		if(arrBooksMarks.isEmpty()){
			tvemptyview.setVisibility(View.VISIBLE);
		}else{
			tvemptyview.setVisibility(View.GONE);
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setResult(RESULT_CANCELED);
		finishActivity();
	}
	/**
	 * Both tab buttons share one listener that saves the outgoing tab's first visible row,
	 * attaches the other adapter and restores that tab's saved row.
	 */
	private void initListener() {
		// Switches between the table of contents and the bookmarks tab
		OnClickListener tabchangeListener=new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case BTN_TOC:
					//tocheader buttons 
					isbookmarktab=false;
					bookmarkscrollviewPos=lvtablecontent.getFirstVisiblePosition();
					// The TOC tab hides the empty-state text even when the table of contents has
					// no entries.
					tvemptyview.setVisibility(View.GONE);
					lvtablecontent.setAdapter(tocadapter);
					lvtablecontent.setSelection(tocscrollviewPos);
					setbuttonstate(tvtoctitle,true);
					setbuttonstate(tvbookmarktitle, false);            		
					break;
				case BTN_BOOKMARKS:
					isbookmarktab=true;
					tocscrollviewPos=lvtablecontent.getFirstVisiblePosition();
					setemptybookmarkviewstatus(arrBooksMarks);
					lvtablecontent.setAdapter(bookmarkadapter);
					lvtablecontent.setSelection(bookmarkscrollviewPos);
					setbuttonstate(tvtoctitle, false);
					setbuttonstate(tvbookmarktitle, true);
					break;

				default:
					break;
				}
			}
		};
		tvtoctitle.setOnClickListener(tabchangeListener);
		tvbookmarktitle.setOnClickListener(tabchangeListener);
	}
	/**
	 * The active tab gets the highlight background. Versions up to API 15 use
	 * setBackgroundDrawable because setBackground arrived in API 16.
	 */
	private void setbuttonstate(View button,boolean isButtonActive){
		int activeResId = isButtonActive ? 
				R.drawable.ff05_highlight_buttonbg
				: R.drawable.ff05_buttonbg;
				
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			button.setBackgroundDrawable( getResources().getDrawable(activeResId));
		}else{
			button.setBackground( getResources().getDrawable(activeResId));
		}
	}
	/**
	 * The click handlers and onBackPressed end here; on tablets the close waits 300 ms and hides
	 * the overlay, on phones it closes at once with the slide-down animation.
	 */
	private void finishActivity() {
		if(isTablet){
			new Handler().postDelayed(new Runnable() {
				public void run() {
					ivbackgroundoverlay.setVisibility(View.INVISIBLE);
					FF05ReadiumTableContent.this.finish();
					overridePendingTransition(0, R.animator.slide_x_zero_to_one);
				}
			}, 300);
		}
		else{
			this.finish();
			overridePendingTransition (R.anim.slide_up_in, R.anim.slide_down_out);
		}
	}
	/**
	 * Reads a JSON array of objects with title and src keys and appends one flat entry per object
	 * to arrTableContents; parser errors propagate as JSONException.
	 */
	private void parseTableContents(String contentjsonmessage) throws JSONException {
		JSONArray links=new JSONArray(contentjsonmessage);
		for (int i = 0; i < links.length(); i++) {
			JSONObject link = links.getJSONObject(i);
			String title = link.getString("title");
			String src = link.getString("src");
			arrTableContents.add(new TableContentData(title, src));
		}
	}
	/**
	 * Builds the row animation from GetAnimation with 0, 1 and 500, and LayoutAnimationController
	 * starts each child 0.4 of the animation's duration after the previous one.
	 */
	private void setListViewAnimation() {
		AnimationSet set = new AnimationSet(true);
		Animation animation = GetAnimation.getAlphaAnimation(0.0f, 1.0f,500);
		set.addAnimation(animation);
		LayoutAnimationController controller =
				new LayoutAnimationController(set, 0.4f);
		set.setInterpolator(new LinearInterpolator());
		lvtablecontent.setLayoutAnimation(controller);
	}
	/**
	 * Expandable adapter over a list of TableContentData; adaptertype selects the row fields, with
	 * TOC rows showing an indented title and bookmark rows showing title, text and age.
	 */
	class ListItemAdapter extends 		BaseExpandableListAdapter{

		public static final int ADATPER_TYPE_TOC=1,ADATPER_TYPE_BOOKMARK=2;

		public int adaptertype;
		private int resourceid;
		Context context;
		private LayoutInflater inflater;
		private ArrayList< TableContentData > arrtablecontentData;
		private int fontSize;
		private AbsListView.LayoutParams mItemParam;

		public ListItemAdapter(
				Context context, 
				int resourceid, 
				ArrayList< TableContentData > arrtablecontentData,
				int adapterType) {
			inflater = (LayoutInflater) context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			this.adaptertype=adapterType;
			this.context=context;
			this.arrtablecontentData=arrtablecontentData;
			this.resourceid=resourceid;
			// Differs from the activity's font size: 19 rather than 18 on extra-high-resolution
			// tablets.
			fontSize=isTablet?PapyrusConst.IS_EXTRA_HIGH_RESOLUTION?19:25:15;
			int menuComponenentItemHeight = PapyrusConst.layoutHeights.getMenuComponenentItemHeight();
			// Every group and child row is forced to the shared menu item height.
			mItemParam = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,menuComponenentItemHeight);
			// Calls the outer activity's method, so menuTextWidth is recomputed each time an
			// adapter is built.
			setMenuTVWidth();
		}

		@Override
		public int getGroupCount() {

			return arrtablecontentData.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Child counts come from the entry's own children, so a bookmark entry expands only if
			// its TableContentData holds children.
			return arrtablecontentData.get(groupPosition).getChildrenCount();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return arrtablecontentData.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return arrtablecontentData.get(groupPosition).childAt(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are positions and hasStableIds is false, so the list must not rely on ids
			// surviving data changes such as a bookmark deletion.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			ViewHolder viewholder=null;
			TableContentData tableContentData = this.arrtablecontentData.get(groupPosition);
			// The ViewHolder is stored in the tag at inflation, so recycled rows skip the
			// findViewById lookups.
			if(convertView==null) {
				convertView=inflater.inflate(resourceid, null);
				switch (adaptertype) {
				//Normal TOC list view
				case ADATPER_TYPE_TOC:
					viewholder=new ViewHolder(((PTextView)convertView.findViewById(R.id.tvtablecontentrow)));
					break;
					//Bookmark List View
				case ADATPER_TYPE_BOOKMARK:
					viewholder=new ViewHolder(
							((PTextView)convertView.findViewById(R.id.tvbookmarktitlecontentrow)),
							((PTextView)convertView.findViewById(R.id.tvbookmarksubtitlecontentrow)),
							((PTextView)convertView.findViewById(R.id.tvbookmarktimecontentrow)));
					break;
				default:
					break;
				}
				convertView.setTag(viewholder);
			}
			else
				viewholder=(ViewHolder) convertView.getTag();

			switch (adaptertype) {
			case ADATPER_TYPE_TOC:
				if(viewholder!=null&& viewholder.tvtitle!=null) 
					viewholder.tvtitle.setText(tableContentData.title);
				break;
			case ADATPER_TYPE_BOOKMARK:
				// Bookmark rows override the holder's defaults: the title turns bold and the time
				// is smaller and grey, and the bookmark text is rendered as HTML. With the phone
				// size 15 the text is 13 and the time 9.
				TableContentData ttocdata=this.arrtablecontentData.get(groupPosition);
				viewholder.tvtitle.setText(ttocdata.bookmarktitle);
				viewholder.tvsubtitle.setText(Html.fromHtml(ttocdata.bookmarktext));
				viewholder.tvtitle.setTypeFace(PTextView.TF_ALEO_BOLD);
				viewholder.tvtitle.setPadding(20, 20, 0, 20);
				viewholder.tvsubtitle.setTextSize(fontSize-2);
				viewholder.tvsubtitle.setPadding(20, 20, 0, 8);
				viewholder.tvtime.setText(ttocdata.bookmarktime);
				viewholder.tvtime.setTextSize(fontSize-6);
				viewholder.tvtime.setPadding(20, 0, 0, 20);
				viewholder.tvtime.setTextColor(Color.parseColor("#666666"));
				break;
			default:
				break;
			}
			convertView.setLayoutParams(mItemParam);
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		ViewHolder viewholder=null;
		// Child rows are filled only for the TOC adapter; other adapter types leave the view
		// untouched apart from its height.
		TableContentData tableContentData=this.arrtablecontentData.get(groupPosition).childAt(childPosition);
		
		if(convertView==null) {
			convertView=inflater.inflate(resourceid, null);
			switch (adaptertype) {
			//Normal TOC list view
			case ADATPER_TYPE_TOC:
				viewholder=new ViewHolder(((PTextView)convertView.findViewById(R.id.tvtablecontentrow)));
				break;
			default:
				break;
			}
			convertView.setTag(viewholder);
		}
		else
			viewholder=(ViewHolder) convertView.getTag();
		
		switch (adaptertype) {
		case ADATPER_TYPE_TOC:
			if(viewholder!=null&& viewholder.tvtitle!=null) 
				viewholder.tvtitle.setText(tableContentData.title);
			break;
		default:
			break;
		}
		convertView.setLayoutParams(mItemParam);
		return convertView;
		}
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * Caches a row's text views in the view tag; every constructor applies the regular font,
		 * the adapter font size and black text, which getGroupView may then override.
		 */
		class ViewHolder{
			PTextView tvtitle;
			PTextView tvsubtitle;
			PTextView tvtime;
			ListView bookmarklist;

			public ViewHolder(PTextView tvtitle) {
				super();
				this.tvtitle = tvtitle;
				formattextview(tvtitle);
			}
			private void formattextview(PTextView textView) {
				textView.setTypeFace(PTextView.TF_ALEO_REGULAR);
				textView.setTextSize(fontSize);
				textView.setTextColor(Color.BLACK);

			}
			public ViewHolder(PTextView tvtitle, ListView bookmarklist) {
				super();
				this.tvtitle = tvtitle;
				this.bookmarklist = bookmarklist;
				formattextview(tvtitle);
			}
			public ViewHolder(PTextView tvtitle, PTextView tvsubtitle,
					PTextView tvtime) {
				super();
				this.tvtitle = tvtitle;
				this.tvsubtitle = tvsubtitle;
				this.tvtime = tvtime;
				formattextview(tvtitle);
				formattextview(tvsubtitle);
				formattextview(tvtime);
			}
		}
	}
	/**
	 * Text width left beside a menu item: for a 1080 px display and a 120 px item height it is
	 * 1080 − 220 = 860.
	 */
	private void setMenuTVWidth() {
		menuTextWidth=  DisplayUtils.CURRENT_DISPLAY_WIDTH - (PapyrusConst.layoutHeights.getMenuComponenentItemHeight() + 100);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
