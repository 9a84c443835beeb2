/*
 * String keys and URI scheme names for QR handling; the reader lowercases the text before the
 * first colon of a scanned code and compares it with the scheme constants.
 */
package com.melralor.mooestroudla.qr;

/**
 * Constantes Generales para QR's.
 */
public class QRConstants {

    public static final String QR_RESPONSE = "qrResponse";
    public static final String QR_ACTION_SMS = "smsto";
    public static final String QR_ACTION_CEL = "tel";
    public static final String QR_ACTION_HTTP = "http";
    public static final String QR_ACTION_HTTPS = "https";
    public static final String QR_ACTION_MAILTO = "mailto";
    public static final String QR_ACTION_MATMSG = "matmsg";
    public static final String QR_GET_URL_CLIENT = "QRgetURLClientV2";


}
