/*
 * Opens the current component's PDF, buffers the whole file in memory, decrypting it first when
 * encryption is on, and hands the bytes to a PDFManager that renders the pages. onCreate must find
 * the file, read it and build the manager before the adapter can be set; an IOException at any
 * step finishes the activity. The adapter and the page listener share mPDFManager and the top bar:
 * the ToggleListener flips the bar's visibility, and page changes update its page number.
 * onDestroy releases the manager.
 */
package com.syrazo;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.syrazo.pdf.PDFManager;
import com.syrazo.pdf.adapter.PdfImageAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.EncryptDecryptUtils;
import net.dravafen.papertrell.baselibrary.MediaEncryptionUtility;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.components.freeflowcontent.R;
import net.dravafen.papertrell.utils.DataProcessor;
import net.dravafen.papertrell.utils.FileUtils;
import net.dravafen.papertrell.utils.Utils;

/**
 * The FF06 component's screen: the component's PDF (its ContentFile property, a path inside the
 * open book), a page per ViewPager page. A tap on a page shows or hides the
 * top bar, which tells the page number.
 */
public class PDFActivity extends AppCompatActivity {

  public interface ToggleListener {
    void onToggle();
  }

  private PDFManager mPDFManager;
  private View llPdfTopBar;
  private TextView tvPdfPageNumber;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_pdf);
    llPdfTopBar = findViewById(R.id.llPdfTopBar);
    tvPdfPageNumber = findViewById(R.id.tvPdfPageNumber);
    ViewPager vpPdfPages = findViewById(R.id.vpPdfPages);
    // Any IOException, including the FileNotFoundException findPdfFile throws when no ContentFile
    // is named, ends the activity. The return stops onCreate from going on with a null
    // mPDFManager.
    try {
      mPDFManager = new PDFManager(this, readPdf(findPdfFile()));
    } catch (IOException e) {
      Utils.Loge("PDFActivity", "Cannot open the PDF: " + e);
      finish();
      return;
    }
    vpPdfPages.setAdapter(new PdfImageAdapter(this, mPDFManager, new ToggleListener() {
      @Override public void onToggle() {
        // A bar that is INVISIBLE counts as not visible and becomes VISIBLE.
        llPdfTopBar.setVisibility(llPdfTopBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
      }
    }, false));
    vpPdfPages.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
      @Override public void onPageSelected(int position) {
        showPageNumber(position);
      }
    });
    // onPageSelected does not fire for the page shown at start, so page 0's label is set here.
    showPageNumber(0);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Null when onCreate stopped on an IOException.
    if (mPDFManager != null) {
      mPDFManager.close();
    }
  }

  private void showPageNumber(int position) {
    // Positions count from zero, so position 0 of a 12-page file is shown as page 1 of 12.
    tvPdfPageNumber.setText(getString(R.string.pdf_page_number, position + 1, mPDFManager.pageCount()));
  }

  /** The file the component's ContentFile property names, inside the open book. */
  private File findPdfFile() throws FileNotFoundException {
    ArrayList<HashMap<String, String>> properties = DataProcessor.parseProperties(
        "/sections/section[@name='content']/properties", PapyrusConst.CURRENT_COMPONENT_DATA);
    // Only the first properties row is read. A null result, or a row without ContentFile, leads to
    // the FileNotFoundException below.
    String contentFile = properties == null ? null : properties.get(0).get("ContentFile");
    if (contentFile == null) {
      throw new FileNotFoundException("The component names no ContentFile");
    }
    return new File(FileUtils.getSDCardPathOf(contentFile));
  }

  /** The file's bytes, decrypted when the book's PDF files were encrypted at download. */
  private byte[] readPdf(File pdf) throws IOException {
    InputStream in = new FileInputStream(pdf);
    try {
      if (BookShelfTheme.ENABLE_ENCRYPTION) {
        MediaEncryptionUtility decryption = new MediaEncryptionUtility(new EncryptDecryptUtils(this));
        decryption.initDecryptionInputStream(in);
        // A null stream means decryption could not be set up. It becomes an IOException, so
        // onCreate finishes.
        if (decryption.getDecryptedStream() == null) {
          throw new IOException("Cannot decrypt " + pdf);
        }
        in = decryption.getDecryptedStream();
      }
      // Copies in 16 KB chunks until read returns -1, because PDFManager takes the whole document
      // as a byte array.
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[16 * 1024];
      int read;
      while ((read = in.read(buffer)) != -1) {
        out.write(buffer, 0, read);
      }
      return out.toByteArray();
    } finally {
      // Closes whichever stream in holds by now: the decrypted one when encryption is on.
      in.close();
    }
  }
}
