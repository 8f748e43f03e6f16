// Stand-in for Readium's org.readium.r2.shared.Metadata (Readium r2-shared is not served by Maven
// Central). Written from the app's calls only: a publication's identifier, title and authors.
package org.readium.r2.shared;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Metadata implements Serializable {

    private static final long serialVersionUID = 1L;

    private String identifier;
    private final String title;
    private final ArrayList<String> authors;

    public Metadata(String identifier, String title, List<String> authors) {
        this.identifier = identifier;
        this.title = title;
        this.authors = new ArrayList<String>(authors);
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getTitle() {
        return title;
    }

    /** the names of the authors (dc:creator), in document order */
    public List<String> getAuthors() {
        return authors;
    }
}
