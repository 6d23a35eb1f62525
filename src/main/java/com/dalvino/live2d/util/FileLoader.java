/*
 * Resolves where model and cache files live and opens them, applying a native in-place byte
 * transform to protected content. The storage setting in AppSettings chooses between internal and
 * external app directories. When the selected character is locked and the entry name ends with one
 * of ENCRYPTED_SUFFIXES, openExpansionEntry passes the whole entry through d in memory; otherwise
 * it returns a buffered stream. The static block loads the native library when the class
 * initializes, before d can be called.
 */
package com.dalvino.live2d.util;

import android.os.Environment;
import android.util.Base64;

import com.dalvino.live2d.manager.DataManager;
import com.dalvino.live2d.pro.AppSettings;
import com.dalvino.live2d.pro.Live2DApplication;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipFile;

public class FileLoader
{
	public static final String CONFIG_FILE_NAME = "config.mlve";
	public static final String LVE_EXTENSION = ".lve";
	public static final String LPK_EXTENSION = ".lpk";
	public static final String BPK_EXTENSION = ".bpk";
	public static final String PNG_EXTENSION = ".png";
	public static final String JPG_EXTENSION = ".jpg";

	public static final int STORAGE_EXTERNAL = 0;
	public static final int STORAGE_INTERNAL = 1;

	/**
	 * Matched with endsWith against the entry name. The last four values have no dot, so both
	 * "a.mtn" and "xmtn" match.
	 */
	public static final String[] ENCRYPTED_SUFFIXES = {".png", ".moc", "mtn", "mp3", "ogg", "wav"};

	public static File getFilesDirectory()
	{
		// Any value other than STORAGE_INTERNAL, including STORAGE_EXTERNAL, falls through to the
		// external app directory.
		switch (AppSettings.getInstance().storageLocation) {
			case STORAGE_INTERNAL:
				return Live2DApplication.getInstance().getFilesDir();
			default:
				return Live2DApplication.getInstance().getExternalFilesDir(null);
		}
	}

	public static File getCacheDirectory()
	{
		switch (AppSettings.getInstance().storageLocation) {
			case STORAGE_INTERNAL:
				return Live2DApplication.getInstance().getCacheDir();
			default:
				return Live2DApplication.getInstance().getExternalCacheDir();
		}
	}

	public static File getInternalFilesDirectory()
	{
		return Live2DApplication.getInstance().getFilesDir();
	}

	/**
	 * Returns STORAGE_INTERNAL unless shared external storage both exists and is writable; it
	 * checks the device, not the current setting.
	 */
	public static int getStorageType()
	{
		File path = Environment.getExternalStorageDirectory();
		if (!path.exists() || !path.canWrite()) {
			return STORAGE_INTERNAL;
		} else {
			return STORAGE_EXTERNAL;
		}
	}

	public static File getCacheFile(String fileName)
	{
		Live2DApplication app = Live2DApplication.getInstance();
		// Unlike getCacheDirectory, this ignores the setting and uses the external cache whenever
		// external storage is readable.
		String cacheDir = isReadable(Environment.getExternalStorageDirectory()) ?
				app.getExternalCacheDir().getPath() : app.getCacheDir().getPath();
		return new File(cacheDir + File.separator + fileName);
	}

	public static boolean isReadablePath(String path)
	{
		if (path != null) {
			File file = new File(path);
			return file.exists() && file.canRead();
		} else {
			return false;
		}
	}

	public static boolean isReadable(File file)
	{
		return file != null && file.exists() && file.canRead();
	}

	public static void copyFile(File source, File target) throws IOException
	{
		// Both files are closed however the copy ends.
		try (InputStream in = new FileInputStream(source);
				OutputStream out = new FileOutputStream(target)) {
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		}
	}

	public static String getFilesPath(String subPath)
	{
		// subPath is appended as given, so it needs a leading separator, e.g. "/models/a" under
		// the files directory.
		return getFilesDirectory().getAbsolutePath() + subPath;
	}

	private static InputStream openFileStream(String subPath) throws FileNotFoundException
	{
		File file = new File(getFilesDirectory().getAbsoluteFile() + subPath);
		return new FileInputStream(file);
	}

	private static ZipFile openZipFile(String subPath) throws IOException
	{
		return new ZipFile(getFilesDirectory().getAbsoluteFile() + subPath);
	}

	public static InputStream openExpansionEntry(com.android.vending.expansion.zipfile.ZipResourceFile zipFile, String subPath, boolean decrypt)
	{
		InputStream input = null;
		// A null zip or null path is logged and yields null rather than an exception, so callers
		// must check the result.
		if (zipFile == null || subPath == null) {
			AppUtils.logError("Error: zipFile or entryName is null");
		} else {
			input = zipFile.getInputStream(subPath);
			if (input == null) {
				AppUtils.logError("Error: InputStream is null at: " + subPath);
			} else {
				// Locked content is read fully into memory here; all other entries stay streamed
				// through a buffer.
				if (decrypt && DataManager.getInstance().isSelectedCharacterLocked()) {
					for (int i = 0; i < ENCRYPTED_SUFFIXES.length; i++) {
						if (subPath.endsWith(ENCRYPTED_SUFFIXES[i])) {
							return decryptStream(input);
						}
					}
				}
				input = new BufferedInputStream(input);
			}
		}

		return input;
	}

	private static InputStream decryptStream(InputStream inputStream)
	{
		try {
			ByteArrayOutputStream output = new ByteArrayOutputStream();

			BufferedInputStream input = new BufferedInputStream(inputStream);
			byte[] buf = new byte[1024];
			// Each 1024-byte chunk goes through d before it is written, and only the bytes
			// actually read are copied out. The finished array is then served from memory.
			for (int read = 0; (read = input.read(buf, 0, buf.length)) != -1;) {
				d(buf, false);
				output.write(buf, 0, read);
			}
			input.close();

			byte[] result = output.toByteArray();
			output.close();

			return new ByteArrayInputStream(result);
		} catch (Throwable t) {
			// Any IOException is rethrown unchecked, so this method needs no throws clause.
			throw FileLoader.<RuntimeException>sneakyThrow(t);
		}
	}

	private static byte[] decryptBytes(byte[] data)
	{
		d(data, false);
		return data;
	}

	public static String encryptToBase64(String text)
	{
		byte[] data = text.getBytes();
		// Bytes come from the platform default charset; d then runs forward on them in place
		// before Base64 encoding, which inserts line breaks under Base64.DEFAULT.
		d(data, true);
		return Base64.encodeToString(data, Base64.DEFAULT);
	}

	/**
	 * The native cipher over the given bytes, in place; returns the same array.
	 */
	public static byte[] transformBytes(byte[] data, boolean forward)
	{
		d(data, forward);
		return data;
	}

	// Native cipher; the name is bound through JNI.
	public static native void d(byte[] data, boolean forward);

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// Because of erasure the cast is not checked at runtime, so the original exception
		// propagates unchanged; the RuntimeException return type only lets callers write throw.
		throw (T) thrown;
	}

	static {
		System.loadLibrary("s");
	}
}
