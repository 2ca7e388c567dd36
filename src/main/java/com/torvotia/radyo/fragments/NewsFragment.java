/*
 * Downloads the page named by R.string.url_news with Jsoup on a background thread, turns it into
 * News items with NewsParser and shows them in a grid. LoadNewsTask runs when the view is created
 * and again from the error view's retry. toggleStates(true, false) is called before each load and
 * toggleStates(false, false) after it. A failed download or parse and an empty result each show
 * the error view, each with its own message.
 */
package com.torvotia.radyo.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.torvotia.radyo.R;
import com.torvotia.radyo.adapters.NewsAdapter;
import com.torvotia.radyo.cache.ErrorViewHelper;
import com.torvotia.radyo.cache.NewsParser;
import com.torvotia.radyo.models.News;
import com.torvotia.radyo.widget.ResponsiveGrid;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Fragment showing the news list.
 */
public class NewsFragment extends BaseFragment {

    public static NewsFragment newInstance(int layoutResId) {
        NewsFragment inFragment = new NewsFragment();
        Bundle args = new Bundle();
        args.putInt("layoutResId", layoutResId);
        inFragment.setArguments(args);
        return inFragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recycler_view);
        animationView = view.findViewById(R.id.animation_view);
        errorLayout = view.findViewById(R.id.error_layout);
        new LoadNewsTask().execute(); // Load news
    }

    /**
     * Show the loaded news feed.
     *
     * @param news news list.
     */
    public void showNews(ArrayList<News> news) {

        // Returns when the list view is missing or the fragment has no activity, so the news is
        // not shown then.
        if (recyclerView == null || getActivity() == null) {
            return;
        }

        // The layout manager is set again on each call and given the news item width in pixels,
        // read from resources.
        recyclerView.setLayoutManager(new ResponsiveGrid(getActivity(),getResources().getDimensionPixelSize(R.dimen.item_news_width)));
        recyclerView.setAdapter(new NewsAdapter(getActivity(), news, R.layout.item_news));
    }

    /**
     * Does nothing before onViewCreated has found the error layout. The retry clears the states
     * and starts a new task.
     */
    private void showError(String content) {
        if (errorLayout == null) {
            return;
        }

        ErrorViewHelper.show(errorLayout, content, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleStates(false, false);
                new LoadNewsTask().execute(); // Reload news
            }
        });
    }

    private class LoadNewsTask extends AsyncTask<Void, Void, ArrayList<News>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            toggleStates(true, false);
        }

        @Override
        protected ArrayList<News> doInBackground(Void... params) {

            try {

                // Connects and parses on the worker thread. Any exception, from the network or
                // from parsing, is logged, and the task returns null.
                Document document = Jsoup.connect(getString(R.string.url_news)).get();
                return NewsParser.parseNews(document);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // null stands for failure, which onPostExecute tells apart from an empty list.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<News> news) {
            super.onPostExecute(news);


            // The download can finish after the fragment is detached. getString needs the fragment
            // attached, so the result is dropped then.
            if (!isAdded()) {
                return;
            }

            toggleStates(false, false);

            if (news == null) {
                showError(getString(R.string.error_networking));
            } else if (news.isEmpty()) {
                showError(getString(R.string.error_empty_data));
            } else {
                showNews(news);
            }
        }


    }

}
