// Stand-in for the Gson copy bundled in the Moor customer-service SDK (com.moor.imkf.gson):
// hands on to Google's Gson.
package com.moor.imkf.gson;

public class Gson {

    private final com.google.gson.Gson gson = new com.google.gson.Gson();

    public String toJson(Object src) {
        return gson.toJson(src);
    }

    public <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }
}
