// Stand-in for Readium's org.readium.r2.shared.Link (Readium r2-shared is not served by Maven
// Central). Written from the app's calls only: one document of a publication, its path in the
// book, media type and size.
package org.readium.r2.shared;

import java.io.Serializable;

public class Link implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String href;
    private final String typeLink;
    private long fileSize;

    public Link(String href, String typeLink) {
        this.href = href;
        this.typeLink = typeLink;
    }

    /** the document's path inside the book, starting with "/" (e.g. "/OEBPS/ch1.xhtml") */
    public String getHref() {
        return href;
    }

    /** the media type the package document gives it */
    public String getTypeLink() {
        return typeLink;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
}
