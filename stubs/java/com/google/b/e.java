/*
 * Stand-in for the shrunk JSON serializer com.google.b.e (Gson under its shrunk name): hands on
 * to com.google.code.gson:gson.
 */
package com.google.b;

import com.google.gson.Gson;

/**
 * JSON serializer.
 */
public class e {

    /**
     * The JSON text of object.
     */
    public String a(Object object) {
        return new Gson().toJson(object);
    }
}
