/*
 * Finds the device's public IPv4 address by asking four outside lookup services over plain HTTP
 * and pulling an address out of each reply with a regular expression. getOutIP tries the services
 * in a freshly shuffled order and stops at the first that yields a non-empty result, so the first
 * service contacted changes from call to call. Each getOutIpN blocks on network I/O, swallows
 * every failure and returns the empty string. Callers must therefore run these methods off the
 * Android main thread, where the network call would throw and quietly give an empty result.
 */
package com.quarivo.utils.osinfo;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 获取外网IP地址工具类
 */

public class IpOuterUtil {
    /*
     * 按随机顺序依次尝试各个第三方服务，直到获取到IP为止
     */
    public static String getOutIP() {
        // Indices 0 to 3 each stand for one getOutIpN method. Shuffling them with a time-seeded
        // Random gives a different try order on each call.
        List<Integer> list=new ArrayList<>();
        for(int i=0;i<4;i++){
            list.add(i);
        }
        Collections.shuffle(list,new Random(System.currentTimeMillis()));
        String ip="";
        // break leaves the whole for loop, so later services are not contacted once one answers.
        // If all four fail, ip stays empty.
        for(Integer key:list){
            if(key==0){
                ip = getOutIp1();
                if (ip != null && ip.length() > 0) {
                    break;
                }
            }
            if(key==1){
                ip = getOutIp2();
                if (ip != null && ip.length() > 0) {
                    break;
                }
            }
            if(key==2){
                ip = getOutIp3();
                if (ip != null && ip.length() > 0) {
                    break;
                }
            }
            if(key==3){
                ip = getOutIp4();
                if (ip != null && ip.length() > 0) {
                    break;
                }
            }
        }
        if (ip == null || ip.length() == 0) {
            return "";
        } else {
            return ip;
        }
    }
    //根据解析IP服务一 http://pv.sohu.com/cityjson
    public static String getOutIp1(){
        String ip = "";
        try {
            URL url = new URL("http://pv.sohu.com/cityjson?ie=utf-8");
            URLConnection connection = url.openConnection();
            // Connecting and each read wait up to 3000 ms. A silent service therefore costs about
            // three seconds to connect plus three seconds per stalled read before the next service
            // is tried.
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            connection.connect();
            InputStream is = connection.getInputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            StringBuilder sb = new StringBuilder();
            // Reads the whole body in 1024-byte chunks until read returns -1, decoding each chunk
            // with the platform default charset.
            while ((len = is.read(buffer)) != -1) {
                sb.append(new String(buffer, 0, len));
            }
            String result = sb.toString();
            // Captures the dotted digits after the "cip" key of the JSON-like reply. The spacing
            // after the colon must match exactly, or no address is found and the empty string is
            // returned.
            Matcher matcher = Pattern.compile("\"cip\": \"(\\d*\\.\\d*\\.\\d*\\.\\d*)\"",  Pattern.DOTALL).matcher(result);
            if (matcher.find()) {
                ip = matcher.group(1);
            }
        }catch (Throwable t){
            // Timeouts, network errors and the main-thread network exception all end here, leaving
            // ip empty.
            t.printStackTrace();
        }
        return ip;
    }
    //根据解析IP服务二 http://txt.go.sohu.com/ip/soip
    public static String getOutIp2(){
        String ip = "";
        try {
            URL url = new URL("http://txt.go.sohu.com/ip/soip");
            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            connection.connect();
            InputStream is = connection.getInputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            StringBuilder sb = new StringBuilder();
            while ((len = is.read(buffer)) != -1) {
                sb.append(new String(buffer, 0, len));
            }
            String result = sb.toString();
            // Captures the quoted dotted value assigned to the user-ip variable in the reply.
            Matcher matcher = Pattern.compile("sohu_user_ip=\"(\\d*\\.\\d*\\.\\d*\\.\\d*)\"",  Pattern.DOTALL).matcher(result);
            if (matcher.find()) {
                ip = matcher.group(1);
            }
        }catch (Throwable t){
            t.printStackTrace();
        }
        return ip;
    }

    //根据解析IP服务三 http://whois.pconline.com.cn
    public static String getOutIp3(){
        String ip = "";
        try {
            URL url = new URL("http://whois.pconline.com.cn");
            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            connection.connect();
            InputStream is = connection.getInputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            StringBuilder sb = new StringBuilder();
            while ((len = is.read(buffer)) != -1) {
                sb.append(new String(buffer, 0, len));
            }
            String result = sb.toString();
            // Expects the address to appear unquoted after "X-Real-IP=" in the page text.
            Matcher matcher = Pattern.compile("X-Real-IP=(\\d*\\.\\d*\\.\\d*\\.\\d*)",  Pattern.DOTALL).matcher(result);
            if (matcher.find()) {
                ip = matcher.group(1);
            }
        }catch (Throwable t){
            t.printStackTrace();
        }
        return ip;
    }

    //根据解析IP服务四 http://ip.myhostadmin.net
    public static String getOutIp4(){
        String ip = "";
        try {
            URL url = new URL("http://ip.myhostadmin.net");
            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            connection.connect();
            InputStream is = connection.getInputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            StringBuilder sb = new StringBuilder();
            while ((len = is.read(buffer)) != -1) {
                sb.append(new String(buffer, 0, len));
            }
            String result = sb.toString();
            // There is no surrounding key here: the first run of dot-separated digits anywhere in
            // the reply is taken as the address.
            Matcher matcher = Pattern.compile("(\\d*\\.\\d*\\.\\d*\\.\\d*)",  Pattern.DOTALL).matcher(result);
            if (matcher.find()) {
                ip = matcher.group(1);
            }
        }catch (Throwable t){
            t.printStackTrace();
        }
        return ip;
    }

}
