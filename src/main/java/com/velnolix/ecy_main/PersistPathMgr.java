/*
 * Resolves storage directories for Unity and saves images into the shared gallery. Both path
 * getters read UnityPlayer.currentActivity and return an empty string when it is null. The
 * external getter prefers the app's external files directory when storage is mounted. It falls
 * back to a hand-built path under the storage root, and uses the internal files directory when
 * storage is not mounted. AddPicture, on Android 10 and later, inserts a MediaStore image row
 * under Pictures/Screenshots and writes the source file into it as JPEG. It deletes the row if
 * copying fails.
 */
package com.velnolix.ecy_main;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class PersistPathMgr
{
	public static String GetInternalPersistencePath()
	{
		Context ctx = UnityPlayer.currentActivity;
		if(null == ctx)
		{
			Log.e("Unity", "java GetInternalPersistencePath: ctx is null, return empty string");
			return "";
		}

		// data/data/PACKAGE_NAME/files
		String ret = ctx.getFilesDir().getAbsolutePath();
		Log.i("Unity", "java GetInternalPersistencePath: return " + ret);
		return ret;
	}

	public static String GetExternalPersistencePath()
	{
		Context ctx = UnityPlayer.currentActivity;
		if(null == ctx)
		{
			Log.e("Unity", "java GetExternalPersistencePath: ctx is null, return empty string");
			return "";
		}

		// This holds the storage state string first, and the same variable is then reused for the
		// returned path.
		String path = Environment.getExternalStorageState();
		if(null != path && path.equals(Environment.MEDIA_MOUNTED))
		{
			File externalFilesDir = ctx.getExternalFilesDir(null);
			if(null != externalFilesDir)
			{
				// sdcard/Android/data/PACKAGE_NAME/files
				path = externalFilesDir.getAbsolutePath();
				Log.i("Unity", "java GetExternalPersistencePath: has sd card (1), return " + path);
				return path;
			}
			else
			{
				// Used when getExternalFilesDir returns null. It rebuilds the same app-specific
				// layout from the storage root and the package name.
				path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + ctx.getPackageName() + "/files";
				Log.w("Unity", "java GetExternalPersistencePath: has sd card (2), return " + path);
				return path;
			}
		}
		else
		{
			// Without mounted storage, this returns the same directory as
			// GetInternalPersistencePath.
			path = ctx.getFilesDir().getAbsolutePath();
			Log.i("Unity", "java GetExternalPersistencePath: no sd card, return " + path);
			return path;
		}
	}
	
	public static boolean AddPicture(String name, String path)
	{
		// Below Android 10 nothing is written and the result is false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
			values.put(MediaStore.Images.Media.DESCRIPTION, name);
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

			// Sets a relative path in the shared collection rather than a file path.
			values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES+"/Screenshots");

			Uri external = UnityActivity.mainActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			// Try-with-resources closes both streams before returning.
			try (OutputStream os = UnityActivity.mainActivity.getContentResolver().openOutputStream(external);
				 InputStream is = new FileInputStream(path)) {
				Bitmap bmp = BitmapFactory.decodeStream(is);
				// The source is decoded fully into memory and re-encoded at maximum quality, so
				// any readable image format ends up as JPEG. If decoding yields null, the
				// exception lands in the catch block, which removes the row and returns false.
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, os);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				// A picture that could not be copied leaves no empty entry behind.
				if (external != null) {
					UnityActivity.mainActivity.getContentResolver().delete(external, null, null);
				}
				return false;
			}
		}else{
			return false;
		}
	}
}
