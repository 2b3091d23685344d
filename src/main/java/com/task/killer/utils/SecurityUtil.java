/*
 * Provides MD5 and SHA-1 digests of byte arrays, uppercase hex encoding and random UUID strings.
 * The String overload of md5Hash chains these steps: it encodes the text as UTF-8, digests it,
 * hex-encodes the result and lowercases it, giving 32 characters.
 */
package com.task.killer.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class SecurityUtil {
	/**
	 * Each byte becomes exactly two digits. Formatter treats negative bytes as unsigned, so -1
	 * becomes "FF".
	 */
	public static String toHexString(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return "";
        }
        
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b));
        }
        
        return sb.toString();
    }
	
	/**
	 * Returns a 16-byte digest, or null for null or empty input, or when MessageDigest cannot
	 * supply the algorithm.
	 */
	public static byte[] md5Hash(byte[] buffer) {
        byte[] md5hash = null;
        if (buffer != null && buffer.length != 0) {
            try {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                md5.reset();
                md5.update(buffer);
                md5hash = md5.digest();
            }
            catch (NoSuchAlgorithmException e) {
                Log.e(e);
            }
        }
        
        return md5hash;
    }
	
	/**
	 * Returns "" for null or empty text. Otherwise the UTF-8 bytes are never empty, so the byte
	 * digest is computed.
	 */
	public static String md5Hash(String source) {
		if(TextUtils.isEmpty(source)){
			return "";
		}
		String encoded = null;
		try {
			encoded = toHexString(md5Hash(source.getBytes("UTF-8"))).toLowerCase();
		} catch (UnsupportedEncodingException e) {
			Log.e(e);
		}
		return encoded;
	}
	
	public static String generateGUID(){
		UUID uuid = UUID.randomUUID();
		return uuid.toString();
	}
	
	/**
	 * Works like the MD5 method but returns a 20-byte digest.
	 */
	public static byte[] sha1Hash(byte[] buffer) {
        byte[] sha1hash = null;
        if (buffer != null && buffer.length != 0) {
            try {
                MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
                sha1.reset();
                sha1.update(buffer);
                sha1hash = sha1.digest();
            }
            catch (NoSuchAlgorithmException e) {
                Log.e(e);
            }
        }
        return sha1hash;
    }
}
