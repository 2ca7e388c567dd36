package com.torvotia.radyo.models;

import java.util.ArrayList;

/**
 * Named group of provinces ("name", "provs"), matched to its JSON by field name. JsonParser takes
 * the first group as the local one and the second as the national one.
 */
public class ProvinceGroup extends Model {
    private String name;
    private ArrayList<Province> provs = new ArrayList<>();

    public String getName() {
        return name;
    }

    public ArrayList<Province> getProvs() {
        return provs;
    }
}
