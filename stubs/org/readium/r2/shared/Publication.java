// Stand-in for Readium's org.readium.r2.shared.Publication (Readium r2-shared is not served by
// Maven Central). Written from the app's calls only: a parsed EPUB's metadata, its reading order
// (spine) and the total size of that reading order, handed to the reader as an intent extra.
package org.readium.r2.shared;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Publication implements Serializable {

    private static final long serialVersionUID = 1L;

    /** the kinds of publication files */
    public enum EXTENSION {
        EPUB
    }

    private final Metadata metadata;
    private final List<Link> readingOrder;
    private long totalBookSize;

    public Publication(Metadata metadata, List<Link> readingOrder) {
        this.metadata = metadata;
        this.readingOrder = new ArrayList<Link>(readingOrder);
    }

    public Metadata getMetadata() {
        return metadata;
    }

    /** the documents of the book in reading order; each href is a path inside the book, from "/" */
    public List<Link> getReadingOrder() {
        return readingOrder;
    }

    public void setTotalBookSize(long totalBookSize) {
        this.totalBookSize = totalBookSize;
    }
}
