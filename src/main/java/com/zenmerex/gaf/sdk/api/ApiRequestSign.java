package com.zenmerex.gaf.sdk.api;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The parameters of one API request, signed. Besides the call's own parameters every request
 * carries ak (the app key), dc (the session token, "" when none) and time (epoch seconds), and
 * sign: the lowercase hex MD5 of the UTF-8 text "k1=v1&k2=v2&..." of all those parameters sorted
 * by key, with the app secret appended directly. A null value counts as "".
 */
public class ApiRequestSign {

    private final Map<String, String> params = new HashMap<>();

    public ApiRequestSign addParam(String key, String value) {
        params.put(key, value == null ? "" : value);
        return this;
    }

    public ApiRequestSign addParam(String key, int value) {
        params.put(key, String.valueOf(value));
        return this;
    }

    public ApiRequestSign addParam(String key, long value) {
        params.put(key, String.valueOf(value));
        return this;
    }

    /**
     * The signed parameters, for a Retrofit @QueryMap or @FieldMap.
     */
    public Map<String, String> getParams() {
        return sign();
    }

    /**
     * The signed parameters, for a Retrofit @PartMap (String values become text parts). File
     * parts go beside them and are not signed.
     */
    public Map<String, String> getPartParams() {
        return sign();
    }

    private Map<String, String> sign() {
        TreeMap<String, String> all = new TreeMap<>(params);
        all.remove("sign");
        all.put("ak", APIConsts.getAppKey());
        all.put("dc", APIConsts.getDc());
        all.put("time", String.valueOf(System.currentTimeMillis() / 1000L));
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : all.entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
        }
        text.append(APIConsts.getAppSecret());
        all.put("sign", md5(text.toString()));
        return all;
    }

    static String md5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
