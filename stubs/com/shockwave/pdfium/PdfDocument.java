// Stand-in for Pdfium's com.shockwave.pdfium.PdfDocument (pdfium-android's native library cannot
// load on the JVM): an open PDF, parsed by Apache PDFBox, and the links of its pages.
package com.shockwave.pdfium;

import android.graphics.RectF;

import org.apache.pdfbox.pdmodel.PDDocument;

public class PdfDocument {

	final PDDocument pdDocument;

	PdfDocument(PDDocument pdDocument) {
		this.pdDocument = pdDocument;
	}

	/** A link annotation of a page: to a web address, or to another page of the document. */
	public static class Link {
		private final RectF bounds;
		private final Integer destPageIdx;
		private final String uri;

		Link(RectF bounds, Integer destPageIdx, String uri) {
			this.bounds = bounds;
			this.destPageIdx = destPageIdx;
			this.uri = uri;
		}

		/** the link's area in page points, y upwards: top is the larger y */
		public RectF getBounds() {
			return bounds;
		}

		/** the index of the page it goes to, or null for a web link */
		public Integer getDestPageIdx() {
			return destPageIdx;
		}

		/** the address it opens, or null for a link to a page */
		public String getUri() {
			return uri;
		}
	}
}
