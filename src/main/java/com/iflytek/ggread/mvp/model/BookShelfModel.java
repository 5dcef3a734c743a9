/*
 * Keeps the bookshelf as one <bookId>.info file per book in the downloadinfos folder under
 * K_DOWNLOADINFO_PATH, and BookInfoReader reads each file back into a GuGuBook. getBook and
 * isExist read one file synchronously, saveBook writes a book's XML to a given path, and
 * loadShelfBooks reads every info file in a background task. The single instance holds the latest
 * listener and the list of loaded books. The task clears and refills that list, then passes it to
 * onSuccess.
 */
package com.iflytek.ggread.mvp.model;

import android.os.AsyncTask;

import com.iflytek.ggread.config.ConstantConfigs;
import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.ggread.net.OnLoadListener;
import com.iflytek.util.log.Logging;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import unnamed.BookInfoReader;

public class BookShelfModel {

    /**
     * Result of loadShelfBooks, on the main thread: onStart, onSuccess or onFailure, onComplete.
     */
    public interface OnLoadBooksListener extends OnLoadListener {
        void onSuccess(List<GuGuBook> books);
    }

    private static final String TAG = "BookShelfBizImpl";
    /**
     * Set by each loadShelfBooks call, and a later call replaces it; a running task reports to
     * whichever listener is set when it starts and ends.
     */
    OnLoadBooksListener mListener;

    /**
     * onSuccess receives this list object itself, and the next load clears and refills it, so
     * holders of the list see it change.
     */
    List<GuGuBook> mBooks = new ArrayList<>();

    private static BookShelfModel instance;
    private BookShelfModel(){

    }

    public static BookShelfModel getInstance(){
        if(instance==null){
            instance = new BookShelfModel();
        }
        return instance;
    }

    public GuGuBook getBook(String bookId) {
        String bookInfoPath = ConstantConfigs.K_DOWNLOADINFO_PATH + "/downloadinfos";
        // Returns null when BookInfoReader returns null for the file, and isExist treats that as
        // absence.
        GuGuBook guGuBook = BookInfoReader.read(null, new File(bookInfoPath, bookId + ".info").getAbsolutePath());
        return guGuBook;
    }

    public boolean isExist(String bookId) {
        return getBook(bookId) != null;
    }

    public void loadShelfBooks(OnLoadBooksListener listener) {
        mListener = listener;
        new BookShelfModel.LoadShelfBooksLoadTask().execute();
    }

    /**
     * The XML is written in the platform default charset and replaces any file at savePath. A null
     * book writes nothing, and write errors are printed and dropped, so the caller is not told of
     * them.
     */
    public void saveBook(GuGuBook book, String savePath) {
        if (book != null) {
            String xml = book.toXml();
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(savePath);
                fos.write(xml.getBytes());
                fos.flush();

                File file = new File(savePath);
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Logging.d("TAG",book.getContentName()+"("+savePath+")更行时间:"+format.format(new Date(file.lastModified())));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    class LoadShelfBooksLoadTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            mBooks.clear();
            String bookInfoPath = ConstantConfigs.K_DOWNLOADINFO_PATH + "/downloadinfos";
            File bookInfoDirFile = new File(bookInfoPath);
            File[] files = bookInfoDirFile.listFiles();
            if (files == null || files.length == 0) {
                Logging.d("BookShelfBizImpl", bookInfoPath + " has no books");
            } else {
                // Sorts newest first by last-modified time. For files changed at 200 and 100,
                // compare returns -1, so the 200 file comes first and its book leads the shelf
                // list.
                Arrays.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(File o1, File o2) {
                        long m1 = o1.lastModified();
                        long m2 = o2.lastModified();
                        return m2 < m1 ? -1 : (m2 == m1 ? 0 : 1);
                    }
                });
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                for (File file : files) {
                    // Skips subdirectories, files without the .info suffix and files
                    // BookInfoReader cannot turn into a book, without reporting them.
                    if (!file.isDirectory() && file.getName().endsWith(".info")) {
                        GuGuBook mBook = BookInfoReader.read(null, file.getAbsolutePath());
                        if (mBook != null) {
                            Logging.d("TAG",mBook.getContentName() + "  "+format.format(new Date(file.lastModified())));
                            mBooks.add(mBook);
                        }
                    }
                }
            }
            // The task returns 1 whether or not any books were found, so an empty or missing
            // folder still ends in onSuccess with an empty list.
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (mListener != null) {
                if (result == 0) {
                    mListener.onFailure(null);
                } else {
                    mListener.onSuccess(mBooks);
                }
                mListener.onComplete();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mListener != null) {
                mListener.onStart();
            }
        }
    }
}
