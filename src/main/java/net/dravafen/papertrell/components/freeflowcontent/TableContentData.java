package net.dravafen.papertrell.components.freeflowcontent;

import java.util.ArrayList;

/**
 * One row of a reader's contents list: a chapter (title and src, with its nested chapters as
 * children), or a bookmark (its chapter title, text, age, location, component, percent and CFI;
 * src stays null).
 */
public class TableContentData {

    public String title;
    public String src;

    public String bookmarktitle;
    public String bookmarktext;
    public String bookmarktime;
    public String bookmarklocation;
    public String bookmarkcomponentId;
    public float bookmarkpercent;
    public String bookmarkcfi;

    private final ArrayList<TableContentData> children = new ArrayList<TableContentData>();

    public TableContentData(String title, String src) {
        this.title = title;
        this.src = src;
    }

    public TableContentData(String chaptertitle, String bookmarktext, String timeinMS, String location,
                            String componentId, Float percent, String cfi) {
        this.bookmarktitle = chaptertitle;
        this.bookmarktext = bookmarktext;
        this.bookmarktime = timeinMS;
        this.bookmarklocation = location;
        this.bookmarkcomponentId = componentId;
        this.bookmarkpercent = percent;
        this.bookmarkcfi = cfi;
    }

    public void addChildren(ArrayList<TableContentData> children) {
        this.children.addAll(children);
    }

    public int getChildrenCount() {
        return children.size();
    }

    public TableContentData childAt(int position) {
        return children.get(position);
    }
}
