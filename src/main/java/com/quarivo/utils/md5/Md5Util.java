/*
 * Hashes content with the key appended (content+key) into a lowercase 32-character MD5 hex string,
 * and checks a given signature against that hash. Both paths turn the text into bytes through
 * getContentBytes.
 */
package com.quarivo.utils.md5;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.MessageDigest;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * MD5工具类
 */

public class Md5Util {

    public static String sign(String content, String key, String charset){
        String stringSignTemp=content+key;
        byte[] contentBytes=getContentBytes(stringSignTemp,charset);
        return DigestUtils.md5Hex(contentBytes);
    }
    //md5验签
    public static boolean verify(String content,String sign,String key, String charset){
        String stringSignTemp=content+key;
        byte[] contentBytes=getContentBytes(stringSignTemp,charset);
        String md5Hex=DigestUtils.md5Hex(contentBytes);
        if(sign==null){
            return false;
        }
        Charset utf8=Charset.forName("UTF-8");
        // Compares byte for byte, so the check is case-sensitive and an uppercase hex signature
        // never matches.
        return MessageDigest.isEqual(md5Hex.getBytes(utf8), sign.getBytes(utf8));
    }
    // 转换字节
    private static byte[] getContentBytes(String content,String charset){
        // A null or empty charset falls back to the platform default encoding. An unknown charset
        // name throws an unchecked exception instead of returning bytes.
        if(charset==null||"".equals(charset)){
            return content.getBytes();
        }
        try{
            return content.getBytes(charset);
        }catch (UnsupportedEncodingException e){
            throw new RuntimeException("MD5签名过程中出现错误,指定的编码集不对,您目前指定的编码集是:"+charset);
        }
    }
}
