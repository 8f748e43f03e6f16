/*
 * Reads library titles from the local database on a background thread and hands them, as
 * TitleObject instances, to a callback on the UI thread. The inner task is not static and fills
 * lists held by its outer instance, so it is created through one, and the outer book type picks
 * the query: 1 loads samples, 0 loads full books, any other value yields an empty list. Each row
 * is converted the same way, and the conversion also sets the global current checksum to that of
 * the last row.
 */
package net.dravafen.papertrell.util;

import android.content.Context;
import android.os.AsyncTask;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.dravafen.papertrell.baselibrary.DBProcessor;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.librarydb.Books;
import net.dravafen.papertrell.baselibrary.librarydb.LibraryDB;
import net.dravafen.papertrell.bookshelfparser.TitleObject;

public class GetBooksFromDB {

    private Context mContext;
    private int book_type = 0;
    private int titleCount = 0;
    private ArrayList<TitleObject> arrAllTitles = new ArrayList<>();
    private ArrayList<TitleObject> arrAllSampleTitles = new ArrayList<>();
    private DBProcessor dbProcessor = null;

    /**
     * Called on the UI thread with the task's list once loading ends.
     */
    public interface BooksDbResponse{
        void processFinish(ArrayList<TitleObject> output);
    }

    public GetBooksFromDB(Context c, int booktype, int titleCount){
        this.mContext = c;
        this.book_type = booktype;
        this.titleCount = titleCount;
    }

    private void initDB(){
        dbProcessor = new DBProcessor(mContext, 0);
    }

    public class GetBooksFromDBAsync extends AsyncTask<Void,String,Void>{
        public  ArrayList<TitleObject> arrTitles = new ArrayList<>();
        /**
         * Nothing puts entries into this map, so every lookup in getTitleObjects returns null and
         * sample availability comes only from the row's own fields.
         */
        private HashMap<String, String> issampleExist = new HashMap<String,String>();
        public BooksDbResponse delegate = null;

        public GetBooksFromDBAsync(BooksDbResponse delegate){
            this.delegate = delegate;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            arrTitles.clear();
            arrTitles = new ArrayList<TitleObject>();
            if((book_type == 1)){
                try {
                    getSampleBooksFromDB(issampleExist);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                arrTitles.addAll(arrAllSampleTitles);
            }else if((book_type == 0)){
                try {
                    getBooksFromDB(issampleExist);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                arrTitles.addAll(arrAllTitles);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The delegate given to the constructor is called unconditionally, so it must not be
            // null.
            delegate.processFinish(arrTitles);
        }
    }

    private void getSampleBooksFromDB(HashMap<String, String> issampleExist) throws UnsupportedEncodingException {
        //Get sample books from DB
        arrAllSampleTitles.clear();
        List<Books> samplebooks = null;

        // Sample rows whose zip status is 1, oldest download first.
        samplebooks = LibraryDB.getLibraryDB(mContext).getBooksDao().getBooksSampleZipStatus(1, "DownloadedDateTime ASC", Integer.MAX_VALUE,0);

        // A null result leaves the list empty, since it was cleared above.
        if (samplebooks != null) {
            arrAllSampleTitles = new ArrayList<TitleObject>(getTitleObjects(samplebooks, issampleExist));
        }
    }

    private void getBooksFromDB(HashMap<String, String> issampleExist) throws UnsupportedEncodingException {

        List<Books> books = null;
        // Full-book rows whose zip status is anything but 1, in shelf order; unlike the sample
        // query, a null result here leaves the previous list in place.
        books = LibraryDB.getLibraryDB(mContext).getBooksDao().getWhereZipNotEquals(1, "BookOrder");

        if (books != null) {
            arrAllTitles = new ArrayList<TitleObject>(getTitleObjects(books, issampleExist));
        }
    }

    private ArrayList<TitleObject> getTitleObjects(List<Books> books,HashMap<String, String> issampleExist){
        ArrayList<TitleObject> arrTitles = new ArrayList<>();

        for (Books book : books) {
            int igdb_pk = book.getPk();
            String mtitle_id = book.getBookID();
            String mtitle_name = book.getBookName();
            try {
                // Names are stored URL-encoded, so "My%20Book" becomes "My Book"; UTF-8 is always
                // supported, so the catch keeps the raw name only in theory.
                mtitle_name = URLDecoder.decode(mtitle_name, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String mCoverImgPath = book.getImgUrl();
            String mzip_url = book.getCdnUrl();
            String mday = book.getZipUrl();
            String mPapyrusCheckSum = book.getDownloadedChecksum();
            String mCoverImgCheckSum = book.getBookImageCheckSum();
            int mdownload_status = book.getDownloadStatus();
            String mtitle_price = book.getTitlePrice();
            int title_sampleexist = book.getZipStatus();
            int title_purchase_status = book.getTitlePurchaseStatus();
            int titletype = book.getTitleType();

            String sample_avail_status = issampleExist.get(book.getBookID());
            // A title counts as having a sample ("true") only when its zip status is 1 and its
            // download status is 2; otherwise the value stays null.
            if (null == sample_avail_status && title_sampleexist == 1 && mdownload_status == 2) {
                sample_avail_status = "true";
            }

            TitleObject myTitleObj = new TitleObject(igdb_pk, mtitle_id,
                    mtitle_name, mCoverImgPath, null, mPapyrusCheckSum,
                    mCoverImgCheckSum, null, mday, mdownload_status,
                    mtitle_price, title_purchase_status, sample_avail_status, mzip_url,book.getBookVersion());
            myTitleObj.setTitleType(titletype);
            myTitleObj.setZipStatus(title_sampleexist);
            myTitleObj.setOrder(book.getBookOrder());
            // Overwritten on every row, so after the loop it holds the last title's checksum; an
            // empty list leaves it unchanged.
            PapyrusConst.CURRENT_BOOK_CHECKSUM = mPapyrusCheckSum;
            arrTitles.add(myTitleObj);
        }
        return arrTitles;
    }

}
