/*
 * Picks a source site for a book and returns it as the activity result. start launches the screen
 * through a FragmentHost, which passes the result to a callback. onCreate asks BookSitesModel for
 * the book's sites, and SitesCallback hands them to showSites. A tap goes through
 * SiteClickListener to pickSite, which packs the site with buildResult and finishes; the caller
 * turns the result back into a BookSitesUpdate.
 */
package com.alnedex.hmreader.app.book.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.NumberUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.BookSitesUpdate;
import com.alnedex.hmreader.app.book.model.BookSitesModel;
import com.alnedex.hmreader.common.base.ActivityResultCallback;
import com.alnedex.hmreader.common.base.BaseActivity;
import com.alnedex.hmreader.common.base.FragmentHost;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the source sites that carry a third-party book. The site picked is the screen's result, read back with
 * {@link #getSiteUpdate(Intent)}.
 */
public class SourceSiteActivity extends BaseActivity {

    static final String EXTRA_SITE_ID = "site.id";
    static final String EXTRA_SITE_NAME = "site.name";

    ListView listView;
    Book book;
    /**
     * Holds the sites shown, in the adapter's order; one list position indexes both, which is how
     * pickSite finds the tapped site.
     */
    final List<BookSitesUpdate> sites = new ArrayList<>();
    ArrayAdapter<String> adapter;

    /**
     * The book travels as the "book" extra and is read back in onCreate; the result goes to
     * callback through host.
     */
    public static void start(Activity activity, FragmentHost host, Book book, ActivityResultCallback callback) {
        Intent intent = new Intent(activity, SourceSiteActivity.class);
        intent.putExtra("book", book);
        host.startActivityForResult(intent, callback);
    }

    /**
     * The id is carried as a string; getSiteUpdate parses it back into a number.
     */
    static Intent buildResult(String siteId, String siteName) {
        Intent data = new Intent();
        data.putExtra(EXTRA_SITE_ID, siteId);
        data.putExtra(EXTRA_SITE_NAME, siteName);
        return data;
    }

    /**
     * The site picked, or null when the result carries none.
     */
    public static BookSitesUpdate getSiteUpdate(Intent data) {
        String siteId = data == null ? null : data.getStringExtra(EXTRA_SITE_ID);
        // -1 is the fallback given to parseLong, and any id below zero, that fallback included,
        // yields null; "42" gives siteId 42 together with the name from the result.
        long id = NumberUtils.parseLong(siteId, -1L);
        if (id < 0) {
            return null;
        }
        BookSitesUpdate update = new BookSitesUpdate();
        update.siteId = id;
        update.siteName = data.getStringExtra(EXTRA_SITE_NAME);
        return update;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.reader_source_site_title);
        book = getIntent().getParcelableExtra("book");
        listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new SiteClickListener(this));
        setContentView(listView);
        // Without a book no request is sent, and the list stays empty.
        if (book != null) {
            new BookSitesModel().requestBookSites(book.getBookId(), new SitesCallback(this));
        }
    }

    void showSites(List<BookSitesUpdate> list) {
        // Both lists are cleared together before refilling, so their positions keep matching.
        sites.clear();
        adapter.clear();
        if (list != null) {
            for (BookSitesUpdate site : list) {
                // Entries that are null or have no id are left out of both lists, which keeps them
                // aligned; a site with no name is shown by its id, so 7 shows as "7".
                if (site != null && site.siteId != null) {
                    sites.add(site);
                    adapter.add(site.siteName == null ? String.valueOf(site.siteId) : site.siteName);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    void pickSite(int position) {
        BookSitesUpdate site = sites.get(position);
        // RESULT_OK plus the packed id and name is what the caller's callback receives.
        setResult(RESULT_OK, buildResult(String.valueOf(site.siteId), site.siteName));
        finish();
    }

    static class SiteClickListener implements AdapterView.OnItemClickListener {
        private final SourceSiteActivity activity;

        SiteClickListener(SourceSiteActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            activity.pickSite(position);
        }
    }

    static class SitesCallback extends ActionCallback<List<BookSitesUpdate>> {
        private final SourceSiteActivity activity;

        SitesCallback(SourceSiteActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(List<BookSitesUpdate> result) {
            activity.showSites(result);
        }

        @Override
        public void onFailure(IflyException e) {
            // A failed load only shows a toast; the list keeps whatever it showed before.
            activity.showToast(R.string.network_not_available);
        }
    }
}
