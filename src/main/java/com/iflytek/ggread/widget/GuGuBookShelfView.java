/*
 * Builds the bookshelf screen as a list of GuGuBook rows from two sources: shelf records loaded
 * asynchronously by BookShelfModel and reading records from HistoryBookManager, merged and
 * de-duplicated by contentID. All communication with the hosting screen goes through
 * LocalBroadcastManager intents in both directions. The books list and the selected id set are
 * shared by the click handlers, the adapter and the delete path. The delete receiver is registered
 * only while delete mode is on, so a delete broadcast has an effect only after a long press has
 * entered that mode.
 */
package com.iflytek.ggread.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.ggread.activity.GuGuBookReadActivity;
import com.iflytek.ggread.config.ConstantConfigs;
import com.iflytek.ggread.db.db_manager.HistoryBookManager;
import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.ggread.mvp.model.BookModel;
import com.iflytek.ggread.mvp.model.BookShelfModel;
import com.iflytek.ggread.net.GuGuException;
import com.iflytek.ggread.net.RequestJSONCallback;
import com.iflytek.ggread.xszssq.R;

import org.litepal.crud.DataSupport;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The shelf: the books of the shelf's records (BookShelfModel) together with the books read
 * (HistoryBookManager), the last read first. A tap opens a book in the reader; a long press starts
 * (or ends) the delete mode, in which taps select books and GuGuMainActivity's delete button
 * (ACTION_DELETE_BOOK) removes them.
 */
public class GuGuBookShelfView implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Intents this view sends about the delete button, the selection count and the store button;
     * ACTION_DELETE_BOOK is the only one it receives.
     */
    static final String ACTION_SHOW_BOOK_DELETE_BTN = "com.iflytek.ggread.ACTION_SHOW_BOOK_DELETE_BTN";
    static final String ACTION_HIDE_BOOK_DELETE_BTN = "com.iflytek.ggread.ACTION_HIDE_BOOK_DELETE_BTN";
    static final String ACTION_SELECT_BOOKS = "com.iflytek.ggread.ACTION_SELECT_BOOKS";
    static final String ACTION_DELETE_BOOK = "com.iflytek.ggread.ACTION_DELETE_BOOK";
    static final String ACTION_GO_TO_BOOK_STORE = "com.iflytek.ggread.ACTION_GO_TO_BOOK_STORE";

    private final Activity activity;
    private final View contentView;
    private final View emptyView;
    private final View loadingView;
    /**
     * Reads books, selected and deleteMode on every bind, so every change to them is followed by
     * notifyDataSetChanged.
     */
    private final BookAdapter adapter = new BookAdapter();
    private final List<GuGuBook> books = new ArrayList<>();
    /** contentIDs of the books selected in delete mode */
    private final Set<String> selected = new LinkedHashSet<>();
    /**
     * Decides whether a tap opens a book or toggles its selection, whether check boxes show, and
     * whether deleteReceiver is registered.
     */
    private boolean deleteMode;

    public GuGuBookShelfView(Activity activity) {
        this.activity = activity;
        // Inflated without a parent, so the caller must attach getContentView() to its own layout.
        contentView = LayoutInflater.from(activity).inflate(R.layout.gugu_bookshelf_view, null);
        ListView listView = (ListView) contentView.findViewById(R.id.book_list);
        emptyView = contentView.findViewById(R.id.book_empty);
        loadingView = contentView.findViewById(R.id.book_loading);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        contentView.findViewById(R.id.btn_go_store).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(new Intent(ACTION_GO_TO_BOOK_STORE));
            }
        });
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * Reads the shelf again; showProgress shows the spinner while it loads.
     */
    public void updateListView(final boolean showProgress) {
        BookShelfModel.getInstance().loadShelfBooks(new BookShelfModel.OnLoadBooksListener() {
            @Override
            public void onStart() {
                if (showProgress) {
                    loadingView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(List<GuGuBook> shelfBooks) {
                // The shelf list is merged with the reading records before it replaces the rows,
                // so a refresh always reflects both sources.
                showBooks(merge(shelfBooks));
            }

            @Override
            public void onFailure(Exception e) {
            }

            @Override
            public void onComplete() {
                // Hides the spinner unconditionally, which also clears a spinner left by an
                // earlier call that passed showProgress true.
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The books read (last read first), then the shelf's records not read yet (newest first),
     * then the other recorded books. A book with a reading record is shown by that record.
     */
    private List<GuGuBook> merge(List<GuGuBook> shelfBooks) {
        List<GuGuBook> history = HistoryBookManager.getIntance().getAllBooks();
        List<GuGuBook> result = new ArrayList<>();
        Set<String> ids = new LinkedHashSet<>();
        // Pass 1 takes only books with nextReadTime above zero. ids.add returns false for a
        // contentID already taken, so the first occurrence wins in every pass.
        for (GuGuBook book : history) {
            if (book.getNextReadTime() > 0 && ids.add(book.getContentID())) {
                result.add(book);
            }
        }
        // Pass 2 adds the shelf books in the order the model returned them, swapping in the
        // history record when there is one. Example: history [A(5), B(0)] and shelf [C, B] give A,
        // C, then B's history record.
        for (GuGuBook book : shelfBooks) {
            if (ids.add(book.getContentID())) {
                GuGuBook record = find(history, book.getContentID());
                result.add(record != null ? record : book);
            }
        }
        // Pass 3 picks up records with nextReadTime 0 that the shelf did not list.
        for (GuGuBook book : history) {
            if (ids.add(book.getContentID())) {
                result.add(book);
            }
        }
        return result;
    }

    /**
     * Linear search that returns the first match. TextUtils.equals treats two null ids as equal
     * and a null id as unequal to any non-null one.
     */
    private static GuGuBook find(List<GuGuBook> list, String contentID) {
        for (GuGuBook book : list) {
            if (TextUtils.equals(book.getContentID(), contentID)) {
                return book;
            }
        }
        return null;
    }

    private void showBooks(List<GuGuBook> list) {
        books.clear();
        books.addAll(list);
        // The empty view shows only when the merged list has no books, whether or not the shelf
        // load itself returned rows.
        emptyView.setVisibility(books.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes books directly, because the adapter is backed by that same list.
        GuGuBook book = books.get(position);
        if (deleteMode) {
            // A Set toggle: remove returns false when the id is absent, and then the id is added.
            // Tapping the same book twice leaves it unselected.
            if (!selected.remove(book.getContentID())) {
                selected.add(book.getContentID());
            }
            adapter.notifyDataSetChanged();
            sendSelectedNumber();
            return;
        }
        // Clears the updated flag in the database row with book.getId() and on the in-memory
        // object, so the badge stays hidden on later binds.
        if (book.isUpdated()) {
            ContentValues values = new ContentValues();
            values.put("updated", false);
            DataSupport.update(GuGuBook.class, values, book.getId());
            book.setUpdated(false);
        }
        GuGuBookReadActivity.start(activity, book.getContentID(), book.isListenLastTime(), book.getBookSource());
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // A second long press leaves delete mode and drops the selection. Otherwise the pressed
        // book becomes the only selected one. Returning true consumes the press, so no item click
        // follows it.
        if (deleteMode) {
            setDeleteMode(false);
        } else {
            selected.clear();
            selected.add(books.get(position).getContentID());
            setDeleteMode(true);
            sendSelectedNumber();
        }
        return true;
    }

    /**
     * The delete mode shows the check boxes and GuGuMainActivity's delete button, and listens for
     * that button's ACTION_DELETE_BOOK.
     */
    private void setDeleteMode(boolean on) {
        deleteMode = on;
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(activity);
        if (on) {
            // Registered only while on; the else branch unregisters it, so the receiver stays
            // paired with the mode.
            manager.registerReceiver(deleteReceiver, new IntentFilter(ACTION_DELETE_BOOK));
            send(new Intent(ACTION_SHOW_BOOK_DELETE_BTN));
        } else {
            manager.unregisterReceiver(deleteReceiver);
            // The selection is cleared on exit, so the next long press always starts from a single
            // book.
            selected.clear();
            send(new Intent(ACTION_HIDE_BOOK_DELETE_BTN));
        }
        adapter.notifyDataSetChanged();
    }

    private void sendSelectedNumber() {
        Intent intent = new Intent(ACTION_SELECT_BOOKS);
        // The host reads the count from the "selectedBookNumber" extra, for example 2 after two
        // books are checked.
        intent.putExtra("selectedBookNumber", selected.size());
        send(intent);
    }

    private void send(Intent intent) {
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    /**
     * Removes each selected book: its shelf record, its downloaded chapters and its reading record.
     */
    private void deleteSelectedBooks() {
        BookModel model = new BookModel();
        // For each id it removes the local .info file, asks BookModel to delete the downloaded
        // book, and deletes the reading record. Both callbacks ignore the outcome, so the loop
        // never waits on the request.
        for (String bookId : selected) {
            new File(ConstantConfigs.K_DOWNLOADINFO_PATH + "/downloadinfos", bookId + ".info").delete();
            model.deleteDownloadBook(bookId, new RequestJSONCallback<Void>() {
                @Override
                public void onResponse(Void response) {
                }

                @Override
                public void onFailure(GuGuException e) {
                }
            });
            HistoryBookManager.getIntance().deleteHistoryBook(bookId);
        }
    }

    private final BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Must run before setDeleteMode(false), which clears selected. Reversing the order
            // would delete nothing. The refresh then reloads without the spinner.
            deleteSelectedBooks();
            setDeleteMode(false);
            updateListView(false);
        }
    };

    private class BookAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return books.size();
        }

        @Override
        public GuGuBook getItem(int position) {
            return books.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is just the position, so it is not stable across refreshes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every field below is set on each bind, including the hidden
            // states.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.gugu_bookshelf_item, parent, false);
            }
            GuGuBook book = getItem(position);
            ((TextView) convertView.findViewById(R.id.book_name)).setText(book.getContentName());
            ((TextView) convertView.findViewById(R.id.book_progress)).setText(TextUtils.isEmpty(book.getChapterName())
                    ? activity.getString(R.string.bookshelf_not_read)
                    : activity.getString(R.string.bookshelf_read_to, book.getChapterName()));
            convertView.findViewById(R.id.book_updated).setVisibility(book.isUpdated() ? View.VISIBLE : View.GONE);
            CheckBox check = (CheckBox) convertView.findViewById(R.id.book_check);
            // Check box visibility and checked state are recomputed each time, so a recycled row
            // never keeps the state of another book.
            check.setVisibility(deleteMode ? View.VISIBLE : View.GONE);
            check.setChecked(selected.contains(book.getContentID()));
            return convertView;
        }
    }
}
