/*
 * Scrapes a news listing page and an article page that were parsed with jsoup. parseNews keeps
 * elements with class haberler-item that have no id attribute and turns each into a News of image,
 * title and link. getArticleHtml wraps the article's main block in a standalone HTML page with a
 * stylesheet link.
 */
package com.torvotia.radyo.cache;

import android.util.Log;

import com.torvotia.radyo.models.News;

import java.util.ArrayList;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class NewsParser {
    public static ArrayList<News> parseNews(Document document) {
        ArrayList<News> list = new ArrayList<>();
        if (document == null)
            return list;

        Elements main = document.getElementsByClass("haberler-item");

        if (main == null || main.isEmpty())
            return list;

        for(Element element : main) {
            // Items carrying an id attribute are skipped.
            if (element.hasAttr("id"))
                continue;
            News item = parseNewsItem(element);
            Log.e("JsoupParseer", item + "");
            if (item != null)
                list.add(item);
        }


        return list;
    }

    private static News parseNewsItem(Element parent) {
        // Expects the first child to be the link, whose second child holds the title and whose div
        // > img holds the picture. A link with fewer than two children, or with no image, gives
        // null, and the item is dropped.
        Element link = parent.child(0);
        String url = link.attr("href");
        if (link.children().size() > 1) {
            String title = link.child(1).text();
            if (link.select("div > img").isEmpty())
                return null;
            String img = link.select("div > img").attr("src");
            // Lazy-loaded images use a gif placeholder; the real source is in data-original.
            if (img.endsWith("gif"))
                img = link.select("div > img").attr("data-original");
            return new News(img, title, url);
        } else {
            return null;
        }
    }

    public static String getArticleHtml(Document doc) {
        // Expects the document to contain an element with id BlokAltSol. It is looked up once for
        // the log and again for the output.
        Log.e("JsoupParser", doc.getElementById("BlokAltSol").toString());
        String html = "<html><head><link rel=\"stylesheet\" type=\"text/css\" href=\"https://www.haberler.com/static/css/haberlercom_haber_detay_v205.css?v=196\"/>\n</head><body>";
        html += doc.getElementById("BlokAltSol").toString() + "</body></html>";
        return html;
    }
}
