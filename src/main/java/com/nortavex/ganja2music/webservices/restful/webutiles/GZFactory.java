/*
 * Converts text to and from Base64 deflate packages, converts bitmaps to and from Base64, and
 * writes text to a private app file. compressPackage deflates the text's bytes and Base64-encodes
 * them, and decompressPackage reverses this and decodes the bytes as UTF-8. The text helpers and
 * the file write log IOExceptions instead of throwing, so callers must handle a null result.
 */
package com.nortavex.ganja2music.webservices.restful.webutiles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public class GZFactory {

	//Compress package to easy transfere by network.
	public static String compressPackage(String prepareToCompress){
		// Stays null if writing throws an IOException, so a failure returns null while null or
		// empty input returns "".
		String response=null;

		if(prepareToCompress!=null && !prepareToCompress.equals("")){
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DeflaterOutputStream deflaterStream = new DeflaterOutputStream(bos);
			try {
				// getBytes uses the platform default charset, UTF-8 on Android, which matches the
				// UTF-8 decode in decompressPackage.
				deflaterStream.write(prepareToCompress.getBytes());
				// Closing finishes the deflate stream and flushes its last block into bos before
				// toByteArray reads it.
				deflaterStream.close();

				byte[] objBytes = bos.toByteArray();
				// Base64.DEFAULT adds line breaks; decoding with Base64.DEFAULT accepts them.
				response = Base64.encodeToString(objBytes,Base64.DEFAULT);

			} catch(UnsupportedEncodingException e){
				Log.i("GZFACTORY CMP ERR:","Unsupport Unicode exception");
				e.printStackTrace();
			} catch (IOException e) {
				Log.i("GZFACTORY CMP ERR:","IOException");
				e.printStackTrace();
			}

			return response;
		}
		else
			return "";
	}

	//Decompress
	public static String decompressPackage(String response)
	{
		String decompressed=null;

		if(response!=null && !response.equals("")){
			byte[] responseBytes= null;
			try{
				responseBytes = Base64.decode(response, Base64.DEFAULT);
			}
			catch(Exception ex){
				System.err.print(ex.getMessage());
				return decompressed;
			}

			ByteArrayInputStream bis = new ByteArrayInputStream(responseBytes);

			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			StringBuffer out = new StringBuffer();

			int value;
			try (InflaterInputStream inflaterStream = new InflaterInputStream(bis)) {
				// Reads one byte at a time until the inflater reports the end of the stream with
				// -1.
				while((value = inflaterStream.read())!=-1){
					buffer.write(value);
				}

				out.append(new String(buffer.toByteArray(),"UTF-8"));
				return out.toString();

			} catch (IOException e) {
				Log.i("GZFACTORY DCMP ERR:","IOException");
				e.printStackTrace();
			}
		}
		else
			return "";

		// Reached only after an IOException while inflating, so the result is null.
		return decompressed;
	}

	public static final String bitmapToBase64(Bitmap bitmap, Bitmap.CompressFormat format,
			int quality) {
		ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
		bitmap.compress(format, quality, byteArrayOS);
		// NO_WRAP keeps the Base64 on one line, the same flag base64ToBitmap decodes with.
		return Base64.encodeToString(byteArrayOS.toByteArray(), Base64.NO_WRAP);
	}

	public static final Bitmap base64ToBitmap(String base64) {

		byte[] byteArray = Base64.decode(base64, Base64.NO_WRAP);

		// BitmapFactory returns null when the bytes are not a decodable image.
		return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
	}

	public static void writeBase64ToInternalFile(Context mContext, String fileName, String data){
		try {
			// MODE_PRIVATE replaces any existing file of that name; write errors are only logged.
			try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(mContext.openFileOutput(fileName, Context.MODE_PRIVATE))) {
				outputStreamWriter.write(data);
			}
		}
		catch (IOException e) {
			Log.e("Exception", "File write failed: " + e.toString());
		}
	}

}
