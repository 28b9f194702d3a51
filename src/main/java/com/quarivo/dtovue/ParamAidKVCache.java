/*
 * Requests one key-value cache operation: op holds one of the four codes below, and key and val
 * are its operands.
 */
package com.quarivo.dtovue;

// KV对的缓存机制
public class ParamAidKVCache extends VuePageParam {
    // 操作:"1"读取"2"移除"3"清空KV对,"4"保存或更新KV对
    public String op;
    // KV对的键
    public String key;
    // KV对的值
    public String val;

    public static final String OP_LOAD = "1";
    public static final String OP_REMOVE = "2";
    public static final String OP_CLEAR = "3";
    public static final String OP_SAVE = "4";
}
