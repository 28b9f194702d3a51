// Stand-in for the BGAQRCode scanner library (cn.bingoogolapple.qrcode): which code formats to recognise.
package cn.bingoogolapple.qrcode.core;

public enum BarcodeType {
    ALL
}
