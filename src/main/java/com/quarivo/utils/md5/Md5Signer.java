/*
 * Builds an MD5 signature for an object's field values. makeSignedMap reads every field declared
 * by the object's class through reflection into a TreeMap keyed by lower-cased field name.
 * makeMd5Sign joins those entries in sorted key order as name=value pairs separated by '&', and
 * Md5Util.sign appends the secret key and hashes the result. makeMd5SignWords skips the map step
 * and signs a ready-made string.
 */
package com.quarivo.utils.md5;

import android.support.annotation.Keep;

import com.quarivo.utils.LogUtil;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.TreeMap;

/**
 * md5签名工具类
 */

public class Md5Signer {

    public final static String SignKey="key";
    public final static String SignKeyLender="key";

    /**
     * Only fields declared by the object's own class are read, not inherited ones. Null values are
     * left out, so a null field and an absent field sign the same. Two names that differ only in
     * case map to one key, and the later field overwrites the earlier one.
     */
    @Keep
    public static TreeMap<String,Object> makeSignedMap(Object obj){
        TreeMap<String,Object> treeMap=new TreeMap<>();
        Field[] f= obj.getClass().getDeclaredFields();
        try {
            for (Field fe : f){
                fe.setAccessible(true);
                String fieldName=fe.getName();
                String fieldType=fe.getType().getName();
                Object valueObj=null;
                // Strings, wrappers and any other reference type are read with get. Only primitive
                // fields fall through to the typed getters below, whose results are boxed.
                if(String.class.getName().equals(fieldType)||!fe.getType().isPrimitive()){
                    valueObj= fe.get(obj);
                }else if(Integer.class.getName().equals(fieldType)||int.class.getName().equals(fieldType)){
                    valueObj=fe.getInt(obj);
                }else if(Float.class.getName().equals(fieldType)||float.class.getName().equals(fieldType)){
                    valueObj=fe.getFloat(obj);
                }else if(Double.class.getName().equals(fieldType)||double.class.getName().equals(fieldType)){
                    valueObj=fe.getDouble(obj);
                }else if(Boolean.class.getName().equals(fieldType)||boolean.class.getName().equals(fieldType)){
                    valueObj=fe.getBoolean(obj);
                }else if(Long.class.getName().equals(fieldType)||long.class.getName().equals(fieldType)){
                    valueObj=fe.getLong(obj);
                }else if(Short.class.getName().equals(fieldType)||short.class.getName().equals(fieldType)){
                    valueObj=fe.getShort(obj);
                }else if(Character.class.getName().equals(fieldType)||char.class.getName().equals(fieldType)){
                    valueObj=fe.getChar(obj);
                }else if(Byte.class.getName().equals(fieldType)||byte.class.getName().equals(fieldType)){
                    valueObj=fe.getByte(obj);
                }else{
                    valueObj=fe.get(obj);
                }
                if(valueObj!=null){
                    treeMap.put(fieldName.toLowerCase(),valueObj);
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        LogUtil.println("签名数据为---->"+treeMap);

        return treeMap;
    }
    public static String makeMd5Sign(String signKey,Object obj){
        TreeMap<String,Object> treeMap=makeSignedMap(obj);
        StringBuilder stringBuilder=new StringBuilder();
        Set<String> setStr=treeMap.keySet();
        String[] arrayStr=setStr.toArray(new String[0]);
        for(String it:arrayStr){
            stringBuilder.append(it+"="+treeMap.get(it)+"&");
        }
        String sign=stringBuilder.toString();
        // Trims the single trailing separator, e.g. {a=x, b=2} gives "a=x&b=2". An empty map
        // leaves an empty string, so the hash then covers the key alone.
        if(sign.endsWith("&")){
            stringBuilder.deleteCharAt(sign.length()-1);
            sign=stringBuilder.toString();
        }
        return  Md5Util.sign(sign, signKey, "utf-8");
    }
    public static String makeMd5SignWords(String signKey,String words){
        return  Md5Util.sign(words, signKey, "utf-8");
    }
}
