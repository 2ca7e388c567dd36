// Stand-in for the FinestWebView library (not served): its web-view builder, under the shortened
// names the app calls. The meaning of the boolean options a..j is not known, so they are accepted
// and have no effect; a(String) shows the URL in WebViewActivity.
package com.thefinestartist.finestwebview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class a_2 {
    private a_2() {
    }

    public static class a_3 {
        private final Context context;

        public a_3(Context context) {
            this.context = context;
        }

        public a_3 a(boolean value) {
            return this;
        }

        public a_3 b(boolean value) {
            return this;
        }

        public a_3 c(boolean value) {
            return this;
        }

        public a_3 d(boolean value) {
            return this;
        }

        public a_3 e(boolean value) {
            return this;
        }

        public a_3 f(boolean value) {
            return this;
        }

        public a_3 g(boolean value) {
            return this;
        }

        public a_3 h(boolean value) {
            return this;
        }

        public a_3 i(boolean value) {
            return this;
        }

        public a_3 j(boolean value) {
            return this;
        }

        /**
         * Opens WebViewActivity on the URL.
         */
        public void a(String url) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra(WebViewActivity.EXTRA_URL, url);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
