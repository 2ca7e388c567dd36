/*
 * Turns a Channel into a playable stream URL and reports it through a Callback. Direct or
 * pattern-less m3u8 channels are answered at once. All other channels have their stream page
 * downloaded with the channel's Referer and User-Agent, and parseResponse then picks an extractor
 * by the channel's url type. For staticpattern2, the matched URL is fetched again and pattern2
 * pulls the final URL from that second page. Both download stages share the callback field, so a
 * new playChannel call redirects replies that are still in flight.
 */
package com.torvotia.radyo.cache;

import com.torvotia.radyo.activities.base.BaseActivity;
import com.torvotia.radyo.models.Channel;
import com.torvotia.radyo.vendor.ByteDownloadTask;

import cz.msebera.android.httpclient.Header;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class StreamResolver {
    private BaseActivity activity;
    /**
     * Set by each playChannel call and read by the asynchronous download handlers and by
     * extractM3u8.
     */
    private Callback callback;

    public StreamResolver(BaseActivity activity) {
        this.activity = activity;
    }

    public void playChannel(Channel channel, Callback callback) {
        playChannel(channel, callback, false);
    }

    public void playChannel(Channel channel, Callback callback, boolean z) {
        if (channel == null) {
            return;
        }
        String urlType = channel.getUrlType();
        // Stored before branching so that both the immediate reply and the later asynchronous
        // replies reach this caller; a null channel returns before this and gets no reply at all.
        this.callback = callback;
        // An m3u8 stream URL counts as direct only when pattern is empty; streamUrl and pattern
        // must be non-null unless urlType is direct.
        if ("direct".equals(urlType) || (channel.getStreamUrl().endsWith(".m3u8") && channel.getPattern().isEmpty())) {
            callback.onUrlResolved(channel.getStreamUrl());
        } else {
            fetchStreamPage(channel);
        }
    }

    /**
     * Starts an asynchronous download of the stream page; the resolved URL or the error reaches
     * the caller only through callback.
     */
    private String fetchStreamPage(Channel channel) {


        ByteDownloadTask task = new ByteDownloadTask();

        // An empty referer or user agent leaves the download task's defaults in place; both fields
        // must be non-null.
        if (!channel.getReferer().isEmpty()) {
            task.addHeader("Referer", channel.getReferer());
        }

        if (!channel.getUserAgent().isEmpty()) {
            task.setUserAgent(channel.getUserAgent());
        }

        task.start(channel.getStreamUrl(), new ByteDownloadTask.ResponseCallback() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // A null body is reported as a connection error instead of being parsed.
                if (response == null) {
                    callback.onError("Connection error");
                    return;
                }
                // The bytes are decoded with the platform default charset.
                String responseText = new String(response);
                String url = parseResponse(responseText, channel);

                if (url == null) {
                    callback.onError("Parsing error. This channel is not supported, please contact us with the name of channel");
                } else if (!channel.getUrlType().equals("staticpattern2")) {
                    String streamUrl = stripBackslashes(url);
                    callback.onUrlResolved(streamUrl);
                } else {
                    fetchPatternedStream(url, channel);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // The error body, when there is one, is appended to the message.
                String responseText = errorResponse != null ? new String(errorResponse) : "";
                callback.onError("Network problem: " + responseText);
            }
        });

        return null;
    }

    /**
     * Second stage for staticpattern2. patternUrl is prefixed to matchedUrl only when pattern2 is
     * non-empty.
     */
    private void fetchPatternedStream(String matchedUrl, Channel channel) {


        // Uses the same Referer and User-Agent rules as the first stage.
        ByteDownloadTask task = new ByteDownloadTask();

        if (!channel.getReferer().isEmpty()) {
            task.addHeader("Referer", channel.getReferer());
        }

        if (!channel.getUserAgent().isEmpty()) {
            task.setUserAgent(channel.getUserAgent());
        }

        String url;
        if (!channel.getPattern2().isEmpty()) {
            // Example: patternUrl "base/" and a match of "live/x.php" give "base/live/x.php".
            url = channel.getPatternUrl() + matchedUrl;
        } else {
            url = matchedUrl;
        }

        task.start(url, new ByteDownloadTask.ResponseCallback() {
            // Empty because callback.onStart was already sent when the first stage began.
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String responseText;
                if (response == null) {
                    callback.onError("Connection error");
                    return;
                }
                responseText = new String(response);
                // pattern2 needs a capture group; group 1 of its first match becomes the final
                // URL, with backslashes removed.
                Matcher matcher = Pattern.compile(channel.getPattern2()).matcher(responseText);
                if (matcher.find()) {
                    callback.onUrlResolved(stripBackslashes(matcher.group(1)));
                } else {
                    callback.onError("Parsing Error");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Unlike the first stage, this message does not include the error body.
                callback.onError("Connection error");
            }
        });
    }

    /**
     * Results arrive through onUrlResolved or onError; onStart is forwarded only from the first
     * page download, so channels resolved without a download never receive it.
     */
    public interface Callback {
        void onUrlResolved(String url);

        void onError(String message);

        void onStart();
    }

    // Generic patterns, tried in order, when the channel defines no pattern of its own
    private String[] getCandidatePatterns(Channel channel) {
        // A channel pattern replaces the whole generic list.
        if (!channel.getPattern().isEmpty()) {
            return new String[]{channel.getPattern()};
        } else {
            // extractM3u8 stops at the first pattern that finds any match, even when that match
            // yields no URL, so a pattern's position in this list decides which page text wins.
            return new String[]{
                    "source src=[\"|'](.*?)[\"|']",
                    "file[\\s]*\\:[\\s\\n\\r]+[\\'\\\"]([^\\'\\\"]+)",
                    "\"ht_stream_m3u8\":\"(.*?)\"",
                    "[\"|']url['|\"]:[\"|'](.*?)[\"|']",
                    "file:[\\\"|\\'](.*?)[\\\"|\\']",
                    "\"Url\":\"(.*?)\"",
                    "\\#EXT.+[\\t\\r\\s\\n]+(http(s)?:\\/{2}[^\\n]+)",
                    "src\\s?:\\s?['|\"](.*?)['|\"]",
                    "['|\"]src['|\"]:\\s*['|\"](.*?)['|\"]",
                    "\"(http.*?)\\n\"",
                    "\"(http.*)\"",
                    "src:.*\"(.*?)\""
            };
        }
    }

    private String parseResponse(String response, Channel channel) {
        String urlResult;
        String urlType = channel.getUrlType();
        // Url types not listed here give null, which the caller reports as a parsing error.
        switch (urlType) {
            case "graphm3u8":
                urlResult = extractM3u8(channel, response);
                break;
            case "jsonitem":
                urlResult = extractJsonServerUrl(response);
                break;
            case "pattern":
                urlResult = extractByPattern(channel, response);
                break;
            case "staticpattern":
                urlResult = extractStaticPattern(channel, response);
                break;
            case "staticpattern2":
                urlResult = extractSingleGroup(channel, response);
                break;
            default:
                urlResult = null;
        }
        return urlResult;
    }

    private String extractM3u8(Channel channel, String response) {
        if (response == null) {
            callback.onError("Response is null");
            return null;
        } else {
            String[] patterns = getCandidatePatterns(channel);
            for (int idx = 0; idx < patterns.length; ++idx) {
                // Only a single channel-supplied pattern gets its "m3u8?" escaped; the generic
                // patterns are used as written.
                if (patterns.length == 1) {
                    patterns[idx] = escapeM3u8Query(patterns[idx]);
                }
                Matcher matcher = Pattern.compile(patterns[idx]).matcher(response);
                if (matcher.find()) {
                    String url;
                    // Scans groups 0 to groupCount, where group 0 is the whole match, and keeps
                    // the last one containing .m3u8. Groups that matched nothing are skipped.
                    if (matcher.groupCount() > 1) {
                        url = null;
                        for (int groupIdx = 0; groupIdx <= matcher.groupCount(); ++groupIdx) {
                            if (matcher.group(groupIdx) != null && matcher.group(groupIdx).contains(".m3u8")) {
                                url = matcher.group(groupIdx);
                            }
                        }
                    } else {
                        // With one capture group, group 1 is taken as is; a pattern without any
                        // capture group makes group(1) throw IndexOutOfBoundsException.
                        url = matcher.group(1);
                    }
                    if (url != null) {
                        // Example: patternUrl "base/" and a match of "live/a.m3u8" give
                        // "base/live/a.m3u8"; an empty patternUrl leaves the match unchanged.
                        String fullUrl = channel.getPatternUrl().isEmpty() ? url : channel.getPatternUrl() + url;
                        return stripBackslashes(fullUrl);
                    }
                    // A match that yields no URL ends the search instead of moving on to later
                    // patterns.
                    break;
                }
            }
            // When nothing usable matched, the channel's own stream URL is returned if it contains
            // .m3u8; otherwise null signals a parsing error.
            return channel.getStreamUrl().contains(".m3u8") ? channel.getStreamUrl() : null;
        }
    }

    /**
     * Tries group 1 of the channel pattern, then of a generic <source src> pattern. No match gives
     * null, which the caller reports.
     */
    private String extractByPattern(Channel channel, String response) {
        Pattern pattern = Pattern.compile(channel.getPattern());
        Matcher matcher = pattern.matcher(response);
        if (matcher.find()) {
            return matcher.group(1);
        }
        // The fallback is the same source-tag pattern that heads the generic candidate list.
        Pattern fallback = Pattern.compile("source src=[\"|'](.*?)[\"|']");
        Matcher fallbackMatcher = fallback.matcher(response);
        if (fallbackMatcher.find()) {
            return fallbackMatcher.group(1);
        }
        return null;
    }

    /**
     * Reads the top-level ServerUrl string; malformed JSON or a missing key logs the exception and
     * returns null.
     */
    private String extractJsonServerUrl(String response) {
        try {
            JSONObject json = new JSONObject(response);
            String url = json.getString("ServerUrl");
            return stripBackslashes(url);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Works like extractByPattern but always prefixes patternUrl to group 1; the fallback looks
     * for a quoted string after "src:".
     */
    private String extractStaticPattern(Channel channel, String inputStr) {
        Pattern pattern = Pattern.compile(channel.getPattern());
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.find()) {
            return channel.getPatternUrl() + matcher.group(1);
        } else {
            Pattern fallback = Pattern.compile("src:.*\"(.*?)\"");
            Matcher fallbackMatcher = fallback.matcher(inputStr);
            if (fallbackMatcher.find()) {
                return channel.getPatternUrl() + fallbackMatcher.group(1);
            }
            return null;
        }
    }

    /**
     * There is no fallback here; group 1 of the channel pattern becomes the address for the second
     * download.
     */
    private String extractSingleGroup(Channel channel, String input) {
        Pattern pattern = Pattern.compile(channel.getPattern());
        Matcher m = pattern.matcher(input);
        if (m.find()) {
            return m.group(1);
        }
        return null;
    }

    // Escapes the "?" after m3u8 so the pattern matches it literally
    private String escapeM3u8Query(String pattern) {
        // The quote after a lazy group is also escaped, which leaves what the regex matches
        // unchanged.
        return pattern.contains("m3u8?") ? pattern.replace("m3u8?", "m3u8\\?").replace("(.*?)\"", "(.*?)\\\"") : pattern;
    }

    /**
     * Removes every backslash, so JSON-escaped slashes become plain ones; a null input throws.
     */
    private static String stripBackslashes(String input) {
        return input.replace("\\", "");
    }
}
