/*
 * Lets a screen filter what it shows by a text query.
 */
package com.d6.lib.fragments;

public interface Searchable {

    public void search(String query);
}
