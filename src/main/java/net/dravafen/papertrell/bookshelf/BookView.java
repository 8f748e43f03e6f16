package net.dravafen.papertrell.bookshelf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.IOException;

import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.bookshelfparser.TitleObject;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.papertrellbookshelf.R;
import net.dravafen.papertrell.util.NewsLetterSignUp;
import net.dravafen.papertrell.utils.FileUtils;
import net.dravafen.papertrell.utils.Utils;

/**
 * One title on a shelf: its cover (ivbookicon), its name and its download state. A tap on the
 * view opens a downloaded title (after the newsletter prompt, NewsLetterSignUp) and downloads
 * any other; both go through the cover's AppClickListener.
 */
public class BookView extends LinearLayout implements View.OnClickListener {

	private static final String TAG = "BookView";

	/** width of a cover, in dp */
	private static final int ICON_WIDTH_DP = 110;

	public ImageView ivbookicon;
	private TextView tvTitleName;
	private TextView tvStatus;
	private ProgressBar pbDownload;
	private TitleObject titleObject;

	public BookView(Context context, TitleObject titleObject) {
		super(context);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.book_view, this, true);
		ivbookicon = findViewById(R.id.ivbookicon);
		tvTitleName = findViewById(R.id.tvTitleName);
		tvStatus = findViewById(R.id.tvStatus);
		pbDownload = findViewById(R.id.pbDownload);
		ivbookicon.getLayoutParams().width = getIconWidth();
		setOnClickListener(this);
		setTitleObject(titleObject);
	}

	/**
	 * Shows another title in this view (adapters reuse their views).
	 */
	public void setTitleObject(TitleObject titleObject) {
		this.titleObject = titleObject;
		tvTitleName.setText(titleObject.getTitleName());
		ivbookicon.setImageResource(R.drawable.bs_book_cover);
		if (titleObject.getTitleImage() != null && !titleObject.getTitleImage().equals("")) {
			GlideLib glideLib = new GlideLib(getContext());
			glideLib.setTitleImgUrl(titleObject.getTitleImage());
			glideLib.loadImageInto(ivbookicon, null);
		}
		ivbookicon.setOnClickListener(new AppClickListener(getContext(), this));
		// the whole view takes the user's tap (onClick); the cover's listener does the work
		ivbookicon.setClickable(false);
		updateUI(titleObject.getDownloadStatus(), false, true);
	}

	public TitleObject getTitleObject() {
		return titleObject;
	}

	@Override
	public void onClick(View v) {
		int downloadStatus = titleObject.getDownloadStatus();
		if (downloadStatus == 2 || downloadStatus == 4) {
			NewsLetterSignUp.launchNewsLetter(getContext(), this);
		} else {
			ivbookicon.performClick();
		}
	}

	/**
	 * Shows the download state: 0 not downloaded, 1 or 5 downloading, 3 installing, 2 downloaded,
	 * 4 downloaded with an update. hideStatus hides the state's label; enabled lets the user tap.
	 */
	public void updateUI(int downloadStatus, boolean hideStatus, boolean enabled) {
		int label;
		switch (downloadStatus) {
		case 1:
		case 5:
			label = R.string.bs_status_downloading;
			break;
		case 3:
			label = R.string.bs_status_installing;
			break;
		case 2:
			label = R.string.bs_status_open;
			break;
		case 4:
			label = R.string.bs_status_update;
			break;
		default:
			label = R.string.bs_status_download;
			break;
		}
		tvStatus.setText(label);
		tvStatus.setVisibility(hideStatus ? View.GONE : View.VISIBLE);
		boolean busy = downloadStatus == 1 || downloadStatus == 3 || downloadStatus == 5;
		pbDownload.setVisibility(busy ? View.VISIBLE : View.GONE);
		pbDownload.setProgress(titleObject.getProgress());
		setEnabled(enabled);
	}

	/** the download's progress, in percent */
	public void updateProgress(int progress) {
		titleObject.setProgress(progress);
		pbDownload.setProgress(progress);
	}

	/**
	 * A title whose zip ships in the app's assets (Books/&lt;checksum&gt;&lt;inbuilt id&gt;.zip): it
	 * is installed from there, not downloaded.
	 */
	public static boolean isBundledBook(TitleObject titleObject, Context context) {
		try {
			return FileUtils.fileExistsInAsset(context, "Books", titleObject.getBookChecksum() + getInbuiltBookID(titleObject) + ".zip");
		} catch (IOException e) {
			Utils.Loge(TAG, "assets not readable: " + e);
			return false;
		}
	}

	/** the part of a bundled zip's name after the checksum */
	public static String getInbuiltBookID(TitleObject titleObject) {
		return "_" + titleObject.getTitleID();
	}

	/** the width of a cover, in pixels */
	public static int getIconWidth() {
		return (int) (ICON_WIDTH_DP * PapyrusConst.DISPLAY_DENSITY);
	}
}
