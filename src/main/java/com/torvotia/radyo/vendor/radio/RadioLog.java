/*
 * Logs every message at error level, and decodes a string by base64-decoding it, XORing the bytes
 * with the log_key string resource, then base64-decoding the result into text.
 */
package com.torvotia.radyo.vendor.radio;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.torvotia.radyo.R;

import java.nio.charset.Charset;

public class RadioLog {
	
	private static byte[] xorBytes(byte[] a, byte[] b){
		byte[] res = new byte[a.length];
		for(int i = 0; i < a.length; i++){
			// The key repeats: with a 3-byte key, input bytes 0 to 4 use key bytes 0, 1, 2, 0, 1.
			res[i] = (byte) (((int) a[i]) ^ ((int) b[i % b.length]));
		}
		return res;
	}
	
	public static String decodeString(String str, Context ctx){
		if(str == null || ctx == null) return null;
		byte[] d1 = Base64.decode(str, Base64.DEFAULT);
		byte[] k = ctx.getString(R.string.log_key).getBytes();
		byte[] d2 = xorBytes(d1, k);
		return new String(Base64.decode(d2, Base64.DEFAULT), Charset.defaultCharset());
	}

	public static void logError(String tag, String msg){
            Log.e(tag, msg);
    }

}
