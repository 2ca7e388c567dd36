/*
 * Holds the loaded catalogue in static lists shared across the process: categories, channels,
 * stations, featured stations, tags and province groups. The setters replace the list reference
 * rather than copying it, so the caller and the store hold the same list object. JsonParser writes
 * tags and province groups here while parsing stations. Each list starts empty and becomes null
 * only if a setter is given null.
 */
package com.torvotia.radyo.cache;

import com.torvotia.radyo.models.Category;
import com.torvotia.radyo.models.Channel;
import com.torvotia.radyo.models.ProvinceGroup;
import com.torvotia.radyo.models.Station;
import com.torvotia.radyo.models.Tag;

import java.util.ArrayList;

public class DataStore {
    public static ArrayList<Category> categories = new ArrayList<>();
    public static ArrayList<Channel> channels = new ArrayList<>();
    public static ArrayList<Station> stations = new ArrayList<>();
    public static ArrayList<Station> featuredStations = new ArrayList<>();
    public static ArrayList<Tag> tags = new ArrayList<>();
    public static ArrayList<ProvinceGroup> provinceGroups = new ArrayList<>();

    public static ArrayList<Category> getCategories() {
        return categories;
    }

    public static void setCategories(ArrayList<Category> categories) {
        DataStore.categories = categories;
    }

    public static ArrayList<Channel> getChannels() {
        return channels;
    }

    /**
     * Scans all channels in stored order and keeps those whose category id equals id. It returns a
     * new list, which is empty when none match.
     */
    public static ArrayList<Channel> getChannelsByCategory(int id) {
        ArrayList<Channel> list = new ArrayList<>();
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).getCategoryId() == id) {
                list.add(channels.get(i));
            }
        }
        return list;
    }

    public static void setStations(ArrayList<Station> stations) {
        DataStore.stations = stations;
    }

    public static void setChannels(ArrayList<Channel> channels) {
        DataStore.channels = channels;
    }

    public static void setTags(ArrayList<Tag> tags) {
        DataStore.tags = tags;
    }

    public static void setProvinceGroups(ArrayList<ProvinceGroup> provinceGroups) {
        DataStore.provinceGroups = provinceGroups;
    }
}
