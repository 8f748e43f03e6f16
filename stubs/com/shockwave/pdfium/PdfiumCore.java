// Stand-in for Pdfium's com.shockwave.pdfium.PdfiumCore (pdfium-android's native library cannot
// load on the JVM): opens a PDF with Apache PDFBox and gives its page count, page sizes and link
// annotations, maps page points to view pixels and draws pages (through java.awt) into a Bitmap.
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PdfiumCore {

	public PdfiumCore(Context context) {
	}

	public PdfDocument newDocument(byte[] data) throws IOException {
		return new PdfDocument(PDDocument.load(data));
	}

	public void closeDocument(PdfDocument doc) {
		try {
			doc.pdDocument.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public int getPageCount(PdfDocument doc) {
		return doc.pdDocument.getNumberOfPages();
	}

	/** Pdfium loads a page before it is measured or drawn; PDFBox needs nothing here. */
	public long openPage(PdfDocument doc, int pageIndex) {
		return pageIndex;
	}

	private PDRectangle box(PdfDocument doc, int pageIndex) {
		return doc.pdDocument.getPage(pageIndex).getCropBox();
	}

	public int getPageWidthPoint(PdfDocument doc, int pageIndex) {
		return Math.round(box(doc, pageIndex).getWidth());
	}

	public int getPageHeightPoint(PdfDocument doc, int pageIndex) {
		return Math.round(box(doc, pageIndex).getHeight());
	}

	/** Draws the page into the sizeX x sizeY pixels at (startX, startY) of the bitmap. */
	public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
			int sizeX, int sizeY, boolean renderAnnot) {
		PDRectangle box = box(doc, pageIndex);
		BufferedImage image = new BufferedImage(sizeX, sizeY, BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = image.createGraphics();
		// PDFBox clears the page to the background colour before drawing it
		graphics.setBackground(Color.WHITE);
		try {
			new PDFRenderer(doc.pdDocument).renderPageToGraphics(pageIndex, graphics,
					sizeX / box.getWidth(), sizeY / box.getHeight());
		} catch (IOException e) {
			e.printStackTrace();
		}
		graphics.dispose();
		int left = Math.max(0, startX), top = Math.max(0, startY);
		int right = Math.min(bitmap.getWidth(), startX + sizeX), bottom = Math.min(bitmap.getHeight(), startY + sizeY);
		if (right <= left || bottom <= top) {
			return;
		}
		int[] pixels = image.getRGB(left - startX, top - startY, right - left, bottom - top, null, 0, right - left);
		bitmap.setPixels(pixels, 0, right - left, left, top, right - left, bottom - top);
	}

	/** The page's link annotations that go to an address or to a page of this document. */
	public List<PdfDocument.Link> getPageLinks(PdfDocument doc, int pageIndex) {
		List<PdfDocument.Link> links = new ArrayList<>();
		try {
			PDPage page = doc.pdDocument.getPage(pageIndex);
			for (PDAnnotation annotation : page.getAnnotations()) {
				if (!(annotation instanceof PDAnnotationLink)) {
					continue;
				}
				PDAnnotationLink link = (PDAnnotationLink) annotation;
				String uri = null;
				PDDestination destination = link.getDestination();
				PDAction action = link.getAction();
				if (action instanceof PDActionURI) {
					uri = ((PDActionURI) action).getURI();
				} else if (action instanceof PDActionGoTo) {
					destination = ((PDActionGoTo) action).getDestination();
				}
				if (destination instanceof PDNamedDestination) {
					destination = doc.pdDocument.getDocumentCatalog()
							.findNamedDestinationPage((PDNamedDestination) destination);
				}
				Integer destPageIdx = null;
				if (uri == null && destination instanceof PDPageDestination) {
					int index = ((PDPageDestination) destination).retrievePageNumber();
					destPageIdx = index >= 0 ? index : null;
				}
				if (uri == null && destPageIdx == null) {
					continue;
				}
				PDRectangle r = link.getRectangle();
				links.add(new PdfDocument.Link(new RectF(r.getLowerLeftX(), r.getUpperRightY(),
						r.getUpperRightX(), r.getLowerLeftY()), destPageIdx, uri));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return links;
	}

	/**
	 * Maps a rectangle in page points (y upwards) to the pixels of a page drawn at
	 * (startX, startY) with the size sizeX x sizeY (y downwards). Rotation is not supported.
	 */
	public RectF mapRectToDevice(PdfDocument doc, int pageIndex, int startX, int startY, int sizeX,
			int sizeY, int rotate, RectF coords) {
		PDRectangle box = box(doc, pageIndex);
		float scaleX = sizeX / box.getWidth(), scaleY = sizeY / box.getHeight();
		float x1 = startX + (coords.left - box.getLowerLeftX()) * scaleX;
		float x2 = startX + (coords.right - box.getLowerLeftX()) * scaleX;
		float y1 = startY + (box.getUpperRightY() - coords.top) * scaleY;
		float y2 = startY + (box.getUpperRightY() - coords.bottom) * scaleY;
		return new RectF(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2));
	}
}
