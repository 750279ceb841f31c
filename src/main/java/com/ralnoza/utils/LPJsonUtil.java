package com.ralnoza.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static lookups on org.json objects that never throw. A missing key, a value that can't be read
 * as the asked type, or a null poObj all give the fallback value.
 */
public class LPJsonUtil {

    /**
     * 获取String
     *
     * @param poObj //JSON对象
     * @param psKey //键值
     * @return
     */
    public static String getString(JSONObject poObj, String psKey) {
        // Returns "" when the key is absent or reading fails, so "" can't be told apart from a
        // missing key.
        String lsValue = "";
        try {
            if (poObj.has(psKey)) {
                lsValue = poObj.getString(psKey);
            }
        } catch (Exception e) {
        }
        return lsValue;
    }

    /**
     * 获取String
     *
     * @param poObj     //JSON对象
     * @param psKey     //键值
     * @param psDefault //默认值（无键值时，返回的数据）
     * @return
     */
    public static String getString(JSONObject poObj, String psKey, String psDefault) {
        // psDefault is kept both when the key is absent and when getString throws, not only when
        // the key is missing.
        String lsValue = psDefault;
        try {
            if (poObj.has(psKey)) {
                lsValue = poObj.getString(psKey);
            }
        } catch (Exception e) {
        }
        return lsValue;
    }

    /**
     * 获取Int
     *
     * @param poObj //JSON对象
     * @param psKey //键值
     * @return
     */
    public static int getInt(JSONObject poObj, String psKey) {
        // 0 stands for absent, unreadable and real zero alike. Use the three-argument overload
        // when these must differ.
        int liValue = 0;
        try {
            if (poObj.has(psKey)) {
                liValue = poObj.getInt(psKey);
            }
        } catch (Exception e) {
        }
        return liValue;
    }

    /**
     * 获取int
     *
     * @param poObj    //JSON对象
     * @param psKey    //键值
     * @param piDeault //默认值（无键值时，返回的数据）
     * @return
     */
    public static int getInt(JSONObject poObj, String psKey, int piDeault) {
        int liValue = piDeault;
        try {
            if (poObj.has(psKey)) {
                liValue = poObj.getInt(psKey);
            }
        } catch (Exception e) {
        }
        return liValue;
    }

    /**
     * 获取Long
     *
     * @param poObj //JSON对象
     * @param psKey //键值
     * @return
     */
    public static long getLong(JSONObject poObj, String psKey) {
        long llValue = 0;
        try {
            if (poObj.has(psKey)) {
                llValue = poObj.getLong(psKey);
            }
        } catch (Exception e) {
        }
        return llValue;
    }

    /**
     * 获取Long
     *
     * @param poObj    //JSON对象
     * @param psKey    //键值
     * @param plDeault //默认值（无键值时，返回的数据）
     * @return
     */
    public static long getLong(JSONObject poObj, String psKey, long plDeault) {
        long llValue = plDeault;
        try {
            if (poObj.has(psKey)) {
                llValue = poObj.getLong(psKey);
            }
        } catch (Exception e) {
        }
        return llValue;
    }

    /**
     * 获取Boolean
     *
     * @param poObj //JSON对象
     * @param psKey //键值
     * @return
     */
    public static boolean getBoolean(JSONObject poObj, String psKey) {
        boolean lbValue = false;
        try {
            // Absent, false and unreadable all collapse to false.
            if (poObj.has(psKey) && poObj.getBoolean(psKey)) {
                lbValue = true;
            }
        } catch (Exception e) {
        }
        return lbValue;
    }

    /**
     * 获取Boolean
     *
     * @param poObj     //JSON对象
     * @param psKey     //键值
     * @param pbDefault //默认值（无键值时，返回的数据）
     * @return
     */
    public static boolean getBoolean(JSONObject poObj, String psKey, boolean pbDefault) {
        boolean lbValue = pbDefault;
        try {
            if (poObj.has(psKey)) {
                // Unlike the two-argument version, an unreadable value keeps pbDefault instead of
                // turning into false.
                lbValue = poObj.getBoolean(psKey);
            }
        } catch (Exception e) {
        }
        return lbValue;
    }

    /**
     * 获取Double
     *
     * @param poObj //JSON对象
     * @param psKey //键值
     * @return
     */
    public static double getDouble(JSONObject poObj, String psKey) {
        double ldbValue = 0.0;
        try {
            if (poObj.has(psKey)) {
                ldbValue = poObj.getDouble(psKey);
            }
        } catch (Exception e) {
        }
        return ldbValue;
    }

    /**
     * 获取Double
     *
     * @param poObj     //JSON对象
     * @param psKey     //键值
     * @param pdbDefult //默认值（无键值时，返回的数据）
     * @return
     */
    public static double getDouble(JSONObject poObj, String psKey, double pdbDefult) {
        double ldbValue = pdbDefult;
        try {
            if (poObj.has(psKey)) {
                ldbValue = poObj.getDouble(psKey);
            }
        } catch (Exception e) {
        }
        return ldbValue;
    }

    /**
     * 获取JSONObject
     *
     * @param poObj //JSON对象
     * @param psKey //键值
     * @return
     */
    public static JSONObject getJSONObject(JSONObject poObj, String psKey) {
        // Null when the key is absent or holds no object, so callers must null-check.
        JSONObject loValue = null;
        try {
            if (poObj.has(psKey)) {
                loValue = poObj.getJSONObject(psKey);
            }
        } catch (Exception e) {
        }
        return loValue;
    }

    /**
     * 获取JSONObject
     *
     * @param poObj     //JSON对象
     * @param psKey     //键值
     * @param poDefault //默认值（无键值时，返回的数据）
     * @return
     */
    public static JSONObject getJSONArray(JSONObject poObj, String psKey, JSONObject poDefault) {
        // Reads a JSONObject, not an array. Java picks this overload from the JSONObject type of
        // poDefault.
        JSONObject loValue = poDefault;
        try {
            if (poObj.has(psKey)) {
                loValue = poObj.getJSONObject(psKey);
            }
        } catch (Exception e) {
        }
        return loValue;
    }

    /**
     * 获取JSONArray
     *
     * @param poObj //JSON对象
     * @param psKey //键值
     * @return
     */
    public static JSONArray getJSONArray(JSONObject poObj, String psKey) {
        // Null when the key is absent or holds no array.
        JSONArray loValue = null;
        try {
            if (poObj.has(psKey)) {
                loValue = poObj.getJSONArray(psKey);
            }
        } catch (Exception e) {
        }
        return loValue;
    }

    /**
     * 获取JSONArray
     *
     * @param poObj     //JSON对象
     * @param psKey     //键值
     * @param poDefault //默认值（无键值时，返回的数据）
     * @return
     */
    public static JSONArray getJSONArray(JSONObject poObj, String psKey, JSONArray poDefault) {
        JSONArray loValue = poDefault;
        try {
            if (poObj.has(psKey)) {
                loValue = poObj.getJSONArray(psKey);
            }
        } catch (Exception e) {
        }
        return loValue;
    }

    /**
     * 判断是否为空
     *
     * @param poJsonArray
     * @return
     */
    public static boolean isEmpty(JSONArray poJsonArray) {
        // Null and zero length both count as empty.
        return null == poJsonArray || poJsonArray.length() <= 0;
    }

    /**
     * 将json格式的字符串转成List<Map<String,Object>>形式
     *
     * @param pjsonString
     * @return List<Map<String, T>>
     */
    public static <T> ArrayList<T> changeGsonToListMap(String pjsonString) {
        // T is unchecked. Each element is a HashMap<String, T> cast to T, so callers must expect
        // maps or they will get a ClassCastException at the point of use.
        ArrayList<T> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(pjsonString);
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each array element is read back as a string and parsed again as an object.
                HashMap<String, T> mapvalue = LPJsonUtil.changeGsonToMap(jsonArray.getString(i));
                list.add((T) mapvalue);
            }
        } catch (JSONException e) {
            // On malformed input the list keeps the elements converted before the failure. It is
            // empty if the outer array doesn't parse.
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 将json格式的字符串转成Map<String,Object>形式
     *
     * @param pgson(json格式的字符串)
     * @return HashMap<String, T>
     */
    public static <T> HashMap<String, T> changeGsonToMap(String pgson) {
        // Every value goes through getString, so it is a String ("" where reading fails), never a
        // number or a nested map, whatever T claims.
        HashMap<String, T> map = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(pgson);
            Iterator<String> loEntry = jsonObject.keys();
            while (loEntry.hasNext()) {
                String lsKey = loEntry.next();
                map.put(lsKey, (T) LPJsonUtil.getString(jsonObject, lsKey));
            }
        } catch (JSONException e) {
            // Input that doesn't parse as an object gives an empty map.
            e.printStackTrace();
        }
        return map;
    }
}
