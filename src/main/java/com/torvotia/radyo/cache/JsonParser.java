/*
 * Turns server JSON into model lists: categories and channels from single-letter keys of one
 * object, and stations from a separate document with tags and province groups. Parsing is lenient.
 * A bad entry is dropped, or a JSON error ends the loop early, and the items gathered so far are
 * returned instead of an error. parseStations also writes the parsed tags and province groups into
 * DataStore while linking them to stations, so calling it replaces those shared lists.
 */
package com.torvotia.radyo.cache;

import com.torvotia.radyo.models.Category;
import com.torvotia.radyo.models.Channel;
import com.torvotia.radyo.models.Province;
import com.torvotia.radyo.models.ProvinceGroup;
import com.torvotia.radyo.models.Station;
import com.torvotia.radyo.models.Tag;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
    public static ArrayList<Category> parseCategories(JSONObject rawData) {
        ArrayList<Category> list = new ArrayList<>();
        // Null input gives an empty list rather than an exception.
        if (rawData == null)
            return list;
        try {
            // A missing "X" array throws JSONException, which is caught below, so the result is an
            // empty list.
            JSONArray kategoriler = rawData.getJSONArray("X");
            for (int i = 0; i < kategoriler.length(); i++) {
                Category category = parseCategory(kategoriler.getJSONObject(i));
                if (category != null) {
                    list.add(category);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    private static Category parseCategory(JSONObject object) {
        return new Gson().fromJson(object.toString(), Category.class);
    }

    public static ArrayList<Channel> parseChannels(JSONObject rawData, ArrayList<Channel> favorites) {
        ArrayList<Channel> list = new ArrayList<>();

        if (rawData == null)
            return list;
        try {
            JSONArray kanallar = rawData.getJSONArray("Y");
            for (int i = 0; i < kanallar.length(); i++) {
                // parseChannel returns null when any field is missing, so such entries are
                // skipped.
                Channel channel = parseChannel(kanallar.getJSONObject(i));

                if (channel != null) {
                    // The favorite flag is set by matching with Channel.equals against the given
                    // list. A null favorites list leaves every channel unflagged.
                    if (favorites != null && favorites.contains(channel)) {
                        channel.setFavorite(true);
                    }
                    // Channels with player type "ignore" and the channel with id 881 are left out
                    // of the result.
                    if ("ignore".equals(channel.getPlayerType()) || channel.getId() == 881)
                        continue;

                    channel.setReferer(channel.getReferer());

                    list.add(channel);
                }
            }
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static Channel parseChannelJson(String json) {
        return new Gson().fromJson(json, Channel.class);
    }

    public static Channel parseChannel(JSONObject object) {
        try {

            // Every key is required. A missing or mistyped value makes a getter throw, and the
            // whole channel becomes null.
            int id = object.getInt("A");
            int openAds = object.getInt("D");

            int categoryId = object.getInt("C");

            String title = object.getString("B");
            String streamUrl = object.getString("F");
            String imgUrl = object.getString("E");
            String pattern = object.getString("I");
            String pattern2 = object.getString("K");
            boolean active = object.getBoolean("N");
            String playerType = object.getString("G");
            String urlType = object.getString("H");
            String userAgent = object.getString("M");
            String referer = object.getString("L");
            String patternUrl = object.getString("J");

            return new Channel(id, openAds, categoryId, title, streamUrl, imgUrl, pattern, playerType, urlType, userAgent, referer, (active), patternUrl, pattern2);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    public static ArrayList<Station> parseStations(String jsonString) {
        ArrayList<Station> list = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(jsonString);
            JSONArray provinceGroupsArray = object.getJSONArray("prov_groups");
            JSONArray tagsArray = object.getJSONArray("tags");
            JSONArray stationArray = object.getJSONArray("stations");
            // The stations are assigned first. If linking tags or provinces throws later, the
            // parsed stations are still returned.
            list = parseList(stationArray, Station.class);
            ArrayList<Tag> tags = parseList(tagsArray, Tag.class);
            ArrayList<ProvinceGroup> provinceGroups = parseList(provinceGroupsArray, ProvinceGroup.class);
            assignTags(list, tags);
            assignProvinces(list, provinceGroups);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    // The first group's province wins over the second group's when both contain it.
    private static void assignProvinces(ArrayList<Station> stations, ArrayList<ProvinceGroup> provinceGroups) {
        // Needs at least two groups: index 0 is used as local and index 1 as national. With fewer,
        // get throws, which is caught in parseStations. The stations then stay without provinces
        // and DataStore's province groups are not replaced.
        ArrayList<Province> local = provinceGroups.get(0).getProvs();
        ArrayList<Province> national = provinceGroups.get(1).getProvs();
        DataStore.setProvinceGroups(provinceGroups);
        for (Station s : stations) {
            // A province id of -1 means no province, and the station's province is cleared.
            if (s.getProv() == -1) {
                s.setProvince(null);
                continue;
            }
            // The lookup builds a Province from the station's id, so matching depends on
            // Province.equals.
            int localIndex = local.indexOf(new Province(s.getProv()));
            int nationalIndex = national.indexOf(new Province(s.getProv()));
            if (nationalIndex != -1)
                s.setProvince(national.get(nationalIndex));
            if (localIndex != -1)
                s.setProvince(local.get(localIndex));
        }
    }

    private static void assignTags(ArrayList<Station> stations, ArrayList<Tag> tags) {
        // Stored before linking, so DataStore holds the tags even if linking later throws.
        DataStore.setTags(tags);

        for (Station s : stations) {
            // Each tag id on the station that matches a parsed Tag (through Tag.equals) adds that
            // tag. Ids with no match are skipped.
            for (int i = 0; i < s.getTags().length; i++) {
                int tagIndex = tags.indexOf(new Tag(s.getTags()[i]));
                if (tagIndex != -1) {
                    s.addTag(tags.get(tagIndex));
                }
            }
        }
    }


    public static <T> T parseObject(JSONObject jsonObject, Class<T> type) {
        try {
            Gson gson = new Gson();
            // Any Gson failure is printed and turned into null, which parseList then skips.
            return gson.fromJson(jsonObject.toString(), type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static <T> ArrayList<T> parseList(JSONArray jsonArray, Class<T> type) {
        ArrayList<T> list = new ArrayList<>();
        // A null or empty array gives an empty list.
        if (jsonArray == null || jsonArray.length() == 0) {
            return list;
        }
        try {
            // An exception stops the loop, but the items already added are kept.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jo = jsonArray.getJSONObject(i);
                T t = parseObject(jo, type);
                if (t != null)
                    list.add(t);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }
}
