// Stand-in for the book maker's com.papertrell.readium4j.generateFiles.NavigationItem (its
// library is not available). Written from the app's calls only: one entry of a table of
// contents with its nested entries.
package com.papertrell.readium4j.generateFiles;

import java.util.ArrayList;

public class NavigationItem {

    private final String title;
    private final String src;
    private final ArrayList<NavigationItem> children = new ArrayList<NavigationItem>();

    public NavigationItem(String title, String src) {
        this.title = title;
        this.src = src;
    }

    public String getTitle() {
        return title;
    }

    /** the entry's target: a path inside the book, maybe with a "#fragment" (e.g. "OEBPS/ch2.xhtml#s1") */
    public String getSrc() {
        return src;
    }

    public ArrayList<NavigationItem> getChildren() {
        return children;
    }
}
