/*
 * Converts Serializable objects to strings and back with standard Java serialization, writing each
 * byte as two letters from 'a' to 'p'; serialize and deserialize report failure as "" and null
 * instead of throwing.
 */
package com.melralor.mooestroudla.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ObjectSerializer {
    public static String serialize(Serializable obj) throws IOException {
        if (obj == null) return "";
        try {
            ByteArrayOutputStream serialObj = new ByteArrayOutputStream();
            ObjectOutputStream objStream = new ObjectOutputStream(serialObj);
            objStream.writeObject(obj);
            objStream.close();
            return encodeBytes(serialObj.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Failures are printed and reported as "", the same value returned for null input.
        return "";
    }

    public static Object deserialize(String str) throws IOException {

        if (str != null && str.length() != 0) {
            try {
                ByteArrayInputStream serialObj = new ByteArrayInputStream(decodeBytes(str));
                ObjectInputStream objStream = new ObjectInputStream(serialObj);
                return objStream.readObject();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return null;
    }

    public static String encodeBytes(byte[] bytes) {
        StringBuffer strBuf = new StringBuffer();

        for (int i = 0; i < bytes.length; i++) {
            // High nibble first, each nibble 0 to 15 mapped to 'a' to 'p': byte 0x3C gives "dm",
            // and the mask keeps negative bytes in range, so 0xFF gives "pp".
            strBuf.append((char) (((bytes[i] >> 4) & 0xF) + ((int) 'a')));
            strBuf.append((char) (((bytes[i]) & 0xF) + ((int) 'a')));
        }

        return strBuf.toString();
    }

    public static byte[] decodeBytes(String str) {
        // Expects an even length; an odd one makes charAt(i + 1) throw, which deserialize catches
        // and turns into null.
        byte[] bytes = new byte[str.length() / 2];
        for (int i = 0; i < str.length(); i += 2) {
            char c = str.charAt(i);
            bytes[i / 2] = (byte) ((c - 'a') << 4);
            c = str.charAt(i + 1);
            bytes[i / 2] += (c - 'a');
        }
        return bytes;
    }
}
