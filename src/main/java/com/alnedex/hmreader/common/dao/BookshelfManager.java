/*
 * Stores Book rows through the greenDAO BookDao, taken from the app's DAO session on every call. A
 * book's visibility flag marks it as on the shelf. The save and update paths run keepShelfState
 * first, so writing a book object whose flag is false never takes a shelved book off the shelf.
 * Only removeBook does that, by deleting the row. Books with a null or blank id are skipped on
 * every path.
 */
package com.alnedex.hmreader.common.dao;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.BookDao;
import com.alnedex.hmreader.common.base.HMApp;
import com.iflytek.lab.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The books the app keeps (table BOOK), with their reading state. A kept book whose visibility
 * is true is on the user's bookshelf; others are books read but not added. A book stays on the
 * shelf until {@link #removeBook(Book)}.
 */
public class BookshelfManager {

    private static BookshelfManager instance;

    public static synchronized BookshelfManager getInstance() {
        if (instance == null) {
            instance = new BookshelfManager();
        }
        return instance;
    }

    private BookDao getDao() {
        return HMApp.getApp().getDaoSession().getBookDao();
    }

    /** The kept book of that id, on the shelf or not; null when there is none. */
    public Book getBook(String bookId) {
        if (StringUtils.isBlank(bookId)) {
            return null;
        }
        // removeBook deletes with this id as the key, so the id is the primary key and unique()
        // sees at most one row.
        return getDao().queryBuilder().where(BookDao.Properties.BookId.eq(bookId)).unique();
    }

    public boolean isOnShelf(String bookId) {
        Book book = getBook(bookId);
        return book != null && book.getVisibility();
    }

    /** Puts the book on the shelf. */
    public void addBook(Book book) {
        if (book == null || StringUtils.isBlank(book.getBookId())) {
            return;
        }
        // insertOrReplace writes every column from this object, so any reading state in the stored
        // row is replaced by the object's own.
        book.setVisibility(true);
        getDao().insertOrReplace(book);
    }

    /** Keeps the book with its reading state; a book on the shelf stays there. */
    public void saveBook(Book book) {
        if (book == null || StringUtils.isBlank(book.getBookId())) {
            return;
        }
        keepShelfState(book);
        getDao().insertOrReplace(book);
    }

    public void saveBooks(List<Book> books) {
        if (books == null) {
            return;
        }
        List<Book> toSave = new ArrayList<>();
        for (Book book : books) {
            if (book != null && !StringUtils.isBlank(book.getBookId())) {
                keepShelfState(book);
                toSave.add(book);
            }
        }
        // The shelf checks run one query per book before the single batch write.
        getDao().insertOrReplaceInTx(toSave);
    }

    private void keepShelfState(Book book) {
        // Only raises the flag: a stored true wins over a false in the object, and a true already
        // in the object is kept.
        if (!book.getVisibility() && isOnShelf(book.getBookId())) {
            book.setVisibility(true);
        }
    }

    /** Writes the book over its kept record; a book not kept is left out. */
    public void updateBook(Book book) {
        // A null book, a blank id or a book with no stored row stops here, so an update never
        // creates a row.
        if (book == null || getBook(book.getBookId()) == null) {
            return;
        }
        keepShelfState(book);
        getDao().update(book);
    }

    /** Forgets the book: off the shelf, and its reading state gone. */
    public void removeBook(Book book) {
        if (book != null && !StringUtils.isBlank(book.getBookId())) {
            getDao().deleteByKey(book.getBookId());
        }
    }

    /** Marks the kept books as taken off sale by the server. */
    public void takeOffShelf(List<Book> books) {
        if (books == null) {
            return;
        }
        for (Book book : books) {
            if (book != null) {
                // The flag is set on the passed object before updateBook checks for the row, so a
                // book that isn't kept is still changed in memory. Visibility is left as it was.
                book.setOffShelf(Book.OFF_THE_SHELF);
                updateBook(book);
            }
        }
    }
}
