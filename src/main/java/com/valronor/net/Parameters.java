package com.valronor.net;

import java.util.LinkedHashMap;

/** Named values of a request, kept in the order they were added. */
public class Parameters extends LinkedHashMap<String, Object> {

    public void add(String name, Object value) {
        put(name, value);
    }
}
