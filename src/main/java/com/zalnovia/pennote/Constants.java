/*
 * Shared settings for the server connection, credentials, config file name, default pen color,
 * supported device models and connection timeout.
 */
package com.zalnovia.pennote;

import android.graphics.Color;

/**
 * Interface fields are implicitly public static final; the property-based values are read once,
 * when the interface initializes.
 */
public interface Constants {

    // The server; the system properties pennote.host, pennote.port and pennote.voucherPort override it.
    String DESTINATION_HOST_NAME = System.getProperty("pennote.host", "www.notes-service.example");
    /**
     * Integer.getInteger falls back to 80 when the property is missing or not a valid integer.
     */
    int DESTINATION_PORT = Integer.getInteger("pennote.port", 80);
    String DESTINATION_URI_BACKGROUNDS = "/ccard/memobgxml.asp";
    int DESTINATION_VOUCHER_API_PORT = Integer.getInteger("pennote.voucherPort", 9999);
    String PASSWORD = "YOUR_PASSWORD";
    String MERCHANT_ID = "YOUR_MERCHANT_ID";
    boolean DEVELOPER_MODE = false;
    String CONFIG_FILE_NAME = "config.dat";

    int DEFAULT_PEN_COLOR = Color.BLACK;

    String[] DEVICE_MODEL_SUPPORTED = {
            "H1406", "K3410", "H1400", "Cyrus-1", "Cyrus 3G", "Cyrus", "K3409", "A1624", "H1401",
            "ATOM", "Atom", "Action", "Apel", "Cerry", "Andromaxx-D", "Evdo 1000", "EVDO1000",
            "E1000", "T039", "GT-I9", "LG-D802", "Glory", "Chat", "CAPRI"};

    int CONNECTION_TIMEOUT = 15 * 1000;
}
