// Stand-in for the book maker's com.papertrell.readium4j.generateFiles.BookData (its library is
// not available). Written from the app's calls only: the contents of an open book.
package com.papertrell.readium4j.generateFiles;

import java.util.ArrayList;

public class BookData {

    private final ArrayList<NavigationItem> contentsList;

    public BookData(ArrayList<NavigationItem> contentsList) {
        this.contentsList = contentsList;
    }

    /** the top entries of the table of contents, in book order */
    public ArrayList<NavigationItem> getContentsList() {
        return contentsList;
    }
}
