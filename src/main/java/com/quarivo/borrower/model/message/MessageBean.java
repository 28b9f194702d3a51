/*
 * Pairs a message type with a payload fixed in the constructor; the payload is an Object, so
 * receivers choose its cast by messageType.
 */
package com.quarivo.borrower.model.message;

/**
 * 消息总线上传递的消息: 类型 + 内容(H5 传来的 JSON 字符串等)
 */
public class MessageBean {

    private MessageType messageType;
    private Object message;

    public MessageBean(MessageType messageType, Object message) {
        this.messageType = messageType;
        this.message = message;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public Object getMessage() {
        return message;
    }
}
