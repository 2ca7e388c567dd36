/*
 * Shows one news article. Jsoup fetches the page named by the "url" extra on a background thread,
 * and NewsParser.getArticleHtml extracts the article markup. Jsoup.clean with the relaxed
 * whitelist then keeps only the allowed tags before the WebView renders the result. The "title"
 * extra becomes the screen title, a progress bar shows during the load, and a null result at any
 * step ends in a toast.
 */
package com.torvotia.radyo.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.torvotia.radyo.R;
import com.torvotia.radyo.activities.base.BaseActivity;
import com.torvotia.radyo.cache.NewsParser;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.safety.Whitelist;

public class NewsActivity extends BaseActivity {
    private WebView webView;
    private ProgressBar progressBar;

    private String contentUrl;
    private String pageTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_news);

        contentUrl = getIntent().getStringExtra("url");
        pageTitle = getIntent().getStringExtra("title");

        initViews();

        new ContentLoadTask().execute();
    }

    private void initViews() {
        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        enableHomeUp();
        setTitle(pageTitle);
    }

    private void showProgress(boolean show) {
        // The null check makes showProgress a no-op when the layout has no progress bar.
        if(progressBar == null) return;
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    private class ContentLoadTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showProgress(true);
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                Document html = Jsoup.connect(contentUrl).get();
                String article = NewsParser.getArticleHtml(html);
                if (article == null) return null;
                // Passing contentUrl as the base URI lets clean turn relative links and image
                // sources into absolute ones. This matters because the WebView later loads the
                // HTML without a base URL.
                return Jsoup.clean(article, contentUrl, Whitelist.relaxed());
            } catch (Exception e) {
                // Network and parse errors fall through to null, which leads to the error toast.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String content) {
            showContent(content);
        }

        protected void showContent(String content) {
            // Runs on the main thread. It hides the progress bar first, then shows either the
            // article or the error toast.
            super.onPostExecute(content);

            showProgress(false);
            if(content == null) {
                showLoadError();
                return;
            }

            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        }

        private void showLoadError() {
            Toast.makeText(NewsActivity.this, getString(R.string.error_data), Toast.LENGTH_SHORT).show();
        }
    }
}
