// Stand-in for the Readium test app's reader screen, org.readium.r2.app.epub.EpubActivity (that
// app is not published). Written from the app's calls only: it shows the publication handed to it
// (extras "publication", "publicationFileName" = the server endpoint of the book) in a WebView,
// starting at the first document of its reading order, served by the local Readium server on the
// port the app saved ("<identifier>-publicationPort" in the "<package>.reader" preferences). Its
// Contents button opens the app's contents screen (FF05ReadiumTableContent) and goes to the entry
// picked there (result extra "src", a path inside the book) or to the bookmark picked there (extras
// "bookmarkcomponentId", the chapter's path below the package document, and "bookmarkpercent",
// taken as the part of the chapter above the bookmark, from 0 to 1).
package org.readium.r2.app.epub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import org.readium.r2.shared.Link;
import org.readium.r2.shared.Publication;

public class EpubActivity extends Activity {

    public static final int REQUEST_CODE_CONTENTS = 1;
    private static final String CONTENTS_SCREEN = "net.dravafen.papertrell.components.freeflowcontent.readium.FF05ReadiumTableContent";

    private WebView webView;
    private String baseUrl;
    private Publication publication;
    private float progression;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        publication = (Publication) getIntent().getSerializableExtra("publication");
        String endpoint = getIntent().getStringExtra("publicationFileName");
        String port = getSharedPreferences(getPackageName() + ".reader", MODE_PRIVATE)
                .getString(publication.getMetadata().getIdentifier() + "-publicationPort", "0");
        baseUrl = "http://127.0.0.1:" + port + "/" + endpoint + "/";

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button contents = new Button(this);
        contents.setText("Contents");
        contents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openContents();
            }
        });
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // a bookmark's chapter scrolls to the bookmark once it is loaded
                if (progression > 0) {
                    view.evaluateJavascript("window.scrollTo(0, document.body.scrollHeight * " + progression + ");", null);
                    progression = 0;
                }
            }
        });
        layout.addView(contents, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);

        if (!publication.getReadingOrder().isEmpty()) {
            go(publication.getReadingOrder().get(0).getHref());
        }
    }

    private void openContents() {
        Intent intent = new Intent().setClassName(this, CONTENTS_SCREEN);
        intent.putExtra("curBrightnessValue", (float) Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128));
        startActivityForResult(intent, REQUEST_CODE_CONTENTS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CONTENTS && resultCode == RESULT_OK && data != null && data.getStringExtra("src") != null) {
            go(data.getStringExtra("src"));
        } else if (requestCode == REQUEST_CODE_CONTENTS && resultCode == RESULT_OK && data != null && data.getStringExtra("bookmarkcomponentId") != null) {
            String chapter = data.getStringExtra("bookmarkcomponentId").split("#")[0];
            for (Link link : publication.getReadingOrder()) {
                if (link.getHref().endsWith("/" + chapter)) {
                    progression = data.getFloatExtra("bookmarkpercent", 0);
                    go(link.getHref());
                    return;
                }
            }
        }
    }

    private void go(String href) {
        webView.loadUrl(baseUrl + (href.startsWith("/") ? href.substring(1) : href));
    }
}
