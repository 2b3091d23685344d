/*
 * Offers small string helpers: reading a whole stream into a String, formatting that does not
 * depend on the locale, comparing URL host and path while ignoring the scheme, hashing URL-like
 * strings with SecurityUtil, and testing prefixes without regard to case.
 */
package com.task.killer.utils;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.URI;
import java.util.Locale;

public class StringUtils {
	private static final int BUFFER_SIZE = 4096;
	
	/**
	 * Reads chunks of up to 4096 chars until read returns -1. The stream is not closed here, so
	 * the caller still owns it.
	 */
	public static String stringFromInputStream(InputStream is, String charset) throws IOException {
		if (is == null) {
            throw new IllegalArgumentException("stream may not be null.");
        }

		// An empty charset falls back to the file.encoding system property, or to "utf-8" when
		// that property is unset.
		String defEncoding = System.getProperty("file.encoding", "utf-8");
		if(TextUtils.isEmpty(charset)){
			charset = defEncoding;
		}
        InputStreamReader reader = new InputStreamReader(is, charset);
        StringWriter writer = new StringWriter();

        char[] buffer = new char[BUFFER_SIZE];
        for (int read = reader.read(buffer); read > 0; read = reader.read(buffer)) {
            writer.write(buffer, 0, read);
        }

        return writer.toString();
    }
	
	public static String neutralFormat(String format, Object... args) {
        // Locale("", "") is the root locale, so digits and separators stay the same whatever the
        // device language.
        return String.format(new Locale("", ""), format, args);
    }
	
	public static boolean urlStartsWithIgnoreScheme(String url1, String url2) {
		boolean ret = false;
		URI uri1 = null, uri2 = null;
		try {
			uri1 = URI.create(url1);
			uri2 = URI.create(url2);
		} catch (IllegalArgumentException e) {
			Log.e(e);
			return ret;
		}

		if (uri1 == null || uri2 == null) {
			return ret;
		}
		if (uri1.getHost() == null || uri2.getHost() == null) {
			return ret;
		}
		if (uri1.getPath() == null || uri2.getPath() == null) {
			return ret;
		}
		if (uri1.getHost().equalsIgnoreCase(uri2.getHost())
				&& uri1.getPath().toLowerCase()
						.startsWith(uri2.getPath().toLowerCase())) {
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Null gives "". Text that matches the web URL pattern, or that parses as a URI with a scheme
	 * such as "mailto:x", is replaced by its MD5 hex. Plain text like "abc" is returned unchanged.
	 */
	public static String getUrlVerifiedStr(String str){
		if(str == null){
			str = "";
		}else{
			boolean matches = Regex.WEB_URL_PATTERN.matcher(str).matches();
			if(matches){
				str = SecurityUtil.md5Hash(str);
			}else{
				try{
					URI uri = URI.create(str);
					if(uri == null){
						return str;
					}else{
						if(uri.getScheme() == null){
							return str;
						}
						str = SecurityUtil.md5Hash(str);
					}
				}catch (IllegalArgumentException e) {
					return str;
				}
			}
		}
		return str;
	}
	
	/**
	 * Returns false when either argument is null. Both strings are lowercased with the default
	 * locale before the prefix test.
	 */
	public static boolean startsWithIgnoreCase(String str1, String str2){
		boolean result = false;
		if(str1 != null && str2 != null){
			str1 = str1.toLowerCase();
			str2 = str2.toLowerCase();
			if(str1.startsWith(str2)){
				result = true;
			}
		}
		return result;
	}
}
