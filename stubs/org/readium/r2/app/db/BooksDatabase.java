// Stand-in for the Readium test app's org.readium.r2.app.db.BooksDatabase (that app is not
// published). Written from the app's calls only: the reader's list of books, kept in the SQLite
// database "books_database" (beside the reader's "bookmarks_database" and "highlights_database").
package org.readium.r2.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.readium.r2.shared.Publication;

import java.util.ArrayList;
import java.util.List;

public class BooksDatabase {

    private final BOOKS books;

    public BooksDatabase(Context context) {
        books = new BOOKS(new Helper(context));
    }

    public BOOKS getBooks() {
        return books;
    }

    /** the BOOKS table */
    public static class BOOKS {

        private final Helper helper;

        BOOKS(Helper helper) {
            this.helper = helper;
        }

        /**
         * Adds the book; without allowDuplicates a book already listed (equal) is not added again.
         *
         * @return the row id, or -1 when the book was not added
         */
        public long insert(Book book, boolean allowDuplicates) {
            if (!allowDuplicates && list().contains(book)) {
                return -1;
            }
            ContentValues values = new ContentValues();
            values.put("id", book.getId());
            values.put("creation", book.getCreation());
            values.put("href", book.getHref());
            values.put("title", book.getTitle());
            values.put("author", book.getAuthor());
            values.put("identifier", book.getIdentifier());
            values.put("cover", book.getCover());
            values.put("progression", book.getProgression());
            values.put("extension", book.getExt().name());
            return helper.getWritableDatabase().insert("BOOKS", null, values);
        }

        /** every book, oldest first */
        public List<Book> list() {
            List<Book> result = new ArrayList<Book>();
            try (Cursor c = helper.getReadableDatabase().query("BOOKS", null, null, null, null, null, "creation")) {
                while (c.moveToNext()) {
                    result.add(new Book(c.getLong(c.getColumnIndexOrThrow("id")), c.getLong(c.getColumnIndexOrThrow("creation")),
                            c.getString(c.getColumnIndexOrThrow("href")), c.getString(c.getColumnIndexOrThrow("title")),
                            c.getString(c.getColumnIndexOrThrow("author")), c.getString(c.getColumnIndexOrThrow("identifier")),
                            c.getBlob(c.getColumnIndexOrThrow("cover")), c.getString(c.getColumnIndexOrThrow("progression")),
                            Publication.EXTENSION.valueOf(c.getString(c.getColumnIndexOrThrow("extension")))));
                }
            }
            return result;
        }
    }

    static class Helper extends SQLiteOpenHelper {

        Helper(Context context) {
            super(context, "books_database", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE BOOKS (row INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER, creation INTEGER, href TEXT,"
                    + " title TEXT, author TEXT, identifier TEXT, cover BLOB, progression TEXT, extension TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
