/*
 * Receives UnZip's extraction percent, its completion, or a missing or failed archive.
 */
package net.dravafen.papertrell.util;

import net.dravafen.papertrell.bookshelfparser.TitleObject;

public interface UnZipListener {

    void progressUpdate(int progress);

    void onUnZipComplete(TitleObject book,boolean isSampleExists);
    void onZipFileNotFound();
}
