package com.syrazo.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * One open PDF: its pages drawn into bitmaps and its links, through Pdfium. Pdfium serves one
 * call at a time, so every call on the document holds its lock.
 */
public class PDFManager {
  private final PdfiumCore pdfiumCore;
  private final PdfDocument pdfDocument;

  public PDFManager(Context context, byte[] pdfData) throws IOException {
    pdfiumCore = new PdfiumCore(context);
    pdfDocument = pdfiumCore.newDocument(pdfData);
  }

  public int pageCount() {
    synchronized (pdfDocument) {
      return pdfiumCore.getPageCount(pdfDocument);
    }
  }

  /** Maps a link's bounds (page points) into the page drawn at (startX, startY), sizeX x sizeY. */
  public RectF mapRectToDevice(int page, int startX, int startY, int sizeX, int sizeY, RectF rect) {
    synchronized (pdfDocument) {
      pdfiumCore.openPage(pdfDocument, page);
      return pdfiumCore.mapRectToDevice(pdfDocument, page, startX, startY, sizeX, sizeY, 0, rect);
    }
  }

  /** The page drawn, on a background thread, at the given width and the page's own proportions. */
  public Observable<Bitmap> getPdfBitmapCustomSize(final int page, final int width,
      final boolean renderAnnot) {
    return Observable.fromCallable(new Callable<Bitmap>() {
      @Override public Bitmap call() {
        synchronized (pdfDocument) {
          pdfiumCore.openPage(pdfDocument, page);
          int height = Math.round((float) width * pdfiumCore.getPageHeightPoint(pdfDocument, page)
              / pdfiumCore.getPageWidthPoint(pdfDocument, page));
          Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
          pdfiumCore.renderPageBitmap(pdfDocument, bitmap, page, 0, 0, width, height, renderAnnot);
          return bitmap;
        }
      }
    }).subscribeOn(Schedulers.io());
  }

  public List<PdfDocument.Link> getLink(int page) {
    synchronized (pdfDocument) {
      pdfiumCore.openPage(pdfDocument, page);
      return pdfiumCore.getPageLinks(pdfDocument, page);
    }
  }

  public void close() {
    synchronized (pdfDocument) {
      pdfiumCore.closeDocument(pdfDocument);
    }
  }
}
