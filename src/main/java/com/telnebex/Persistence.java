/*
 * Treats one named SharedPreferences file, opened in private mode, as a string key-value table.
 * Each method takes a Context and reopens the file by the name fixed at construction, so one
 * instance can serve an activity, a service or a receiver. Writes use commit, so a write is stored
 * before the call returns.
 */
package com.telnebex;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class Persistence
{
    private String tableName;
    public Persistence(String name)
    {
        tableName = name;
    }

    public String GetString(Context ctx,String key)
    {
        SharedPreferences table = ctx.getSharedPreferences(tableName,Context.MODE_PRIVATE);
        // Returns null when the key is absent, so callers cannot tell a missing key from a stored
        // null.
        return table.getString(key,null);
    }

    public boolean ContainsKey(Context ctx,String key)
    {
        SharedPreferences table = ctx.getSharedPreferences(tableName,Context.MODE_PRIVATE);
        return table.contains(key);
    }

    public boolean SetString(Context ctx,String key,String value)
    {
        SharedPreferences table = ctx.getSharedPreferences(tableName,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = table.edit();
        editor.putString(key,value);
        // commit writes synchronously and returns false if the change could not be written to
        // storage.
        return editor.commit();
    }

    public boolean RemoveKey(Context ctx,String key)
    {
        SharedPreferences table = ctx.getSharedPreferences(tableName,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = table.edit();
        editor.remove(key);
        return editor.commit();
    }

    public String[] GetAllKey(Context ctx)
    {
        SharedPreferences table = ctx.getSharedPreferences(tableName,Context.MODE_PRIVATE);
        Map<String,?> all = table.getAll();
        if(all == null)
            return null;
        String[] keys = new String[all.size()];
        // The array is sized to the map, so toArray fills and returns it. Key order is whatever
        // the map yields and is not specified.
        return all.keySet().toArray(keys);
    }
}
