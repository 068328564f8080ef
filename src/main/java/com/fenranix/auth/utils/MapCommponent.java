/*
 * Backed by a LinkedHashMap, so the signature and the form body both follow put order, and putting
 * an existing key replaces its value in its first position. put stores null as an empty string.
 * getMap returns the live map and post adds verify to it, so posting the same map again sends that
 * verify without re-signing. time is in seconds and is not part of the map.
 */
package com.fenranix.auth.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/** A request's fields in the order they are signed and sent; the time of creation is kept apart. */
public class MapCommponent {
    private final Map<String, String> map = new LinkedHashMap<>();
    private final long time = System.currentTimeMillis() / 1000;

    public MapCommponent put(String key, String value) {
        map.put(key, value == null ? "" : value);
        return this;
    }

    public void setGameId(String gameId) {
        put("game_id", gameId);
    }

    public void setAccount(String account) {
        put("account", account);
    }

    public void setIp(String ip) {
        put("ip", ip);
    }

    public void setSid(String sid) {
        put("sid", sid);
    }

    public void setLen(String len) {
        put("len", len);
    }

    public void setSession(String session) {
        put("session", session);
    }

    public void setVerify(String verify) {
        put("verify", verify);
    }

    public Map<String, String> getMap() {
        return map;
    }

    public long getTime() {
        return time;
    }
}
