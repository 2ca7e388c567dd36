/*
 * Base type whose toJson serializes the runtime subclass's fields with Gson.
 */
package com.torvotia.radyo.models;

import com.google.gson.Gson;

import java.io.Serializable;

public class Model implements Serializable {
    public String toJson() {
        return new Gson().toJson(this);
    }
}
