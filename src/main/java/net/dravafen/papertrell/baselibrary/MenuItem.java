package net.dravafen.papertrell.baselibrary;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a media gallery's folder list (ContentParser.parseImageGallery): a group header or
 * an image folder with its images.
 */
public class MenuItem {
	/** a group header row; it holds no images */
	public boolean isGroup;
	/** the folder's image paths, relative to the book's folder (empty for a group) */
	public List<String> contentlist = new ArrayList<String>();
	/** the row's caption (the group's for a group row, the folder's for a folder row) */
	public String caption = "";
	/** the caption of the group the row belongs to */
	public String groupName = "";
	/** the folder's caption ("" for a group row) */
	public String folderName = "";
}
