/*
 * Parses a JSON array into a list of clazz objects through Gson, so callers get typed elements in
 * one call.
 */
package com.calroren.discountprofitcalculator.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class GsonUtil {

    /**
     * Turns a JSON array of objects into a list of clazz; the list is an ArrayList, so it can be
     * put in a Bundle as Serializable.
     */
    public static <T> List<T> jsonToList(String json, Class<T> clazz) {
        // The runtime List<clazz> type makes Gson build clazz objects for each element rather than
        // generic maps.
        return new Gson().fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
    }
}
