/*
 * Shared view of tag-like items: a label string and an integer id.
 */
package com.torvotia.radyo.models;

public interface Taggable {
    String getTag();
    int getId();
}
