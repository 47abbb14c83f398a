/*
 * Pairs a string-to-string contacts map with a flag that tells whether more results follow.
 */
package com.obmelix.starface.datev.service.model;

import java.util.Map;

public class Result {

    private final Map<String, String> contacts;
    private final boolean hasNext;

    public Result(Map<String, String> contacts, boolean hasNext) {
        // The map is stored by reference, not copied, so any later change to it shows through
        // getContacts.
        this.contacts = contacts;
        this.hasNext = hasNext;
    }

    public Map<String, String> getContacts() {
        return contacts;
    }

    public boolean hasNext(){
        return hasNext;
    }
}
