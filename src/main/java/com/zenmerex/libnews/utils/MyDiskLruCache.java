/*
 * Maps (folder, key) to a file path, serializes values into bytes, and keeps recently used byte
 * arrays in an access-ordered map shared by all callers. read() looks in that map first and falls
 * back to the file, caching misses as a zero-length array; save() writes through a temporary file
 * and then refreshes the map, and clear() empties both. One static lock guards the map and every
 * file change, while serializing and deserializing happen outside it. Every failure is swallowed,
 * so callers only ever see a value or null.
 */
package com.zenmerex.libnews.utils;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A persistent object cache: each value is Java-serialized into its own file,
 * files/MyDiskLruCache/&lt;folder&gt;/&lt;md5(key)&gt;. read() never throws; anything missing or
 * unreadable (another class version, a broken file) reads as null. A small in-memory copy of the
 * serialized bytes keeps frequent reads (the danmaku switch is read on every scroll) off the
 * disk; every read still returns a fresh object, so callers may change what they get.
 */
public class MyDiskLruCache {

	static final String ROOT_DIR = "MyDiskLruCache";

	/** Entries kept in memory, and the largest entry that is kept. */
	private static final int MEM_ENTRIES = 32;
	private static final int MEM_MAX_BYTES = 64 * 1024;

	private static final Object LOCK = new Object();

	/**
	 * Built with access order true, so every get moves an entry to the end and removeEldestEntry
	 * drops the least recently used one once a 33rd entry is added.
	 */
	private static final Map<String, byte[]> memory = new LinkedHashMap<String, byte[]>(16, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, byte[]> eldest) {
			return size() > MEM_ENTRIES;
		}
	};

	/** Stands in memory for "no file", so misses are cheap too. */
	private static final byte[] ABSENT = new byte[0];

	public static Object read(Context ctx, String folder, String key) {
		if (ctx == null || key == null) {
			return null;
		}
		try {
			File file = getFile(ctx, folder, key);
			// The absolute path is the memory key, so the same folder and key reach the same entry
			// whatever Context is passed.
			String memKey = file.getAbsolutePath();
			byte[] data;
			// Lookup and disk read share the lock, so a save cannot replace the file between the
			// miss and the put; entries above 64 KiB are never kept and are read from disk on
			// every call.
			synchronized (LOCK) {
				data = memory.get(memKey);
				if (data == null) {
					data = file.isFile() ? readBytes(file) : ABSENT;
					if (data.length <= MEM_MAX_BYTES) {
						memory.put(memKey, data);
					}
				}
			}
			// Zero length means no file (ABSENT) or an empty file; both read as null without
			// building an ObjectInputStream.
			if (data.length == 0) {
				return null;
			}
			// Each call deserializes its own object from the shared bytes, which is why callers
			// may change the result without changing the cache.
			ObjectInputStream in = new AppObjectInputStream(new ByteArrayInputStream(data));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Throwable e) {
			return null;
		}
	}

	/**
	 * Writes value (which must be Serializable) under folder/key; a null value removes the entry.
	 * Failures are ignored.
	 */
	public static void save(Context ctx, String folder, String key, Object value) {
		if (ctx == null || key == null) {
			return;
		}
		try {
			File file = getFile(ctx, folder, key);
			String memKey = file.getAbsolutePath();
			// Memory and file are removed under one lock, so a concurrent read cannot reload the
			// old file in between.
			if (value == null) {
				synchronized (LOCK) {
					memory.remove(memKey);
					file.delete();
				}
				return;
			}
			// A top-level value that is not Serializable is ignored; a non-serializable field
			// deeper inside throws from writeObject and is swallowed below, leaving the old entry
			// in place.
			if (!(value instanceof Serializable)) {
				return;
			}
			// Serializing outside the lock keeps slow values from blocking readers.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bos);
			out.writeObject(value);
			out.close();
			byte[] data = bos.toByteArray();
			synchronized (LOCK) {
				File dir = file.getParentFile();
				if (!dir.exists()) {
					dir.mkdirs();
				}
				// Writing name.tmp, syncing it and then renaming keeps a crash from leaving a
				// half-written file under the real name.
				File tmp = new File(dir, file.getName() + ".tmp");
				FileOutputStream fos = new FileOutputStream(tmp);
				try {
					fos.write(data);
					fos.getFD().sync();
				} finally {
					fos.close();
				}
				// renameTo can fail when the target exists on some file systems, so the old file
				// is deleted and the rename retried; if it still fails the temp file and the
				// memory copy are dropped, so the next read goes to the file system.
				if (!tmp.renameTo(file)) {
					file.delete();
					if (!tmp.renameTo(file)) {
						tmp.delete();
						memory.remove(memKey);
						return;
					}
				}
				// A large value also evicts any older memory copy, so outdated bytes are not
				// returned.
				if (data.length <= MEM_MAX_BYTES) {
					memory.put(memKey, data);
				} else {
					memory.remove(memKey);
				}
			}
		} catch (Throwable e) {
			// a cache: a failed write only loses the entry
		}
	}

	/**
	 * Removes one entry.
	 */
	public static void remove(Context ctx, String folder, String key) {
		save(ctx, folder, key, null);
	}

	/**
	 * The folder all entries live in.
	 */
	public static File getRootDir(Context ctx) {
		return new File(ctx.getFilesDir(), ROOT_DIR);
	}

	/**
	 * Deletes every entry (CacheClearUtils).
	 */
	public static void clear(Context ctx) {
		// Held under the lock so no read refills memory from files that are being deleted.
		synchronized (LOCK) {
			memory.clear();
			deleteRecursive(getRootDir(ctx));
		}
	}

	private static File getFile(Context ctx, String folder, String key) {
		// A null or empty folder becomes "default" and every character outside letters, digits,
		// '_', '.' and '-' becomes '_', so "news/list" and "news_list" share one folder. The key
		// is hashed to hex, so any key string yields a valid file name.
		String dirName = (folder == null || folder.length() == 0) ? "default" : folder.replaceAll("[^A-Za-z0-9_.-]", "_");
		return new File(new File(getRootDir(ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx), dirName), md5(key));
	}

	private static byte[] readBytes(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			// The initial capacity comes from the file length (at least 32) to avoid regrowing;
			// the loop still reads until the end of the stream.
			ByteArrayOutputStream bos = new ByteArrayOutputStream((int) Math.max(32, file.length()));
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			return bos.toByteArray();
		} finally {
			in.close();
		}
	}

	static void deleteRecursive(File f) {
		if (f == null || !f.exists()) {
			return;
		}
		// Children go before the folder itself, since File.delete only removes empty folders;
		// package-private so CacheClearUtils can use it.
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteRecursive(c);
			}
		}
		f.delete();
	}

	/**
	 * Resolves classes with the app's class loader first.
	 */
	private static final class AppObjectInputStream extends ObjectInputStream {

		AppObjectInputStream(InputStream in) throws IOException {
			super(in);
		}

		@Override
		protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
			try {
				// initialize=false loads the class without running its static initializer; if this
				// library's loader does not know the class, the stream's default resolution is
				// tried.
				return Class.forName(desc.getName(), false, MyDiskLruCache.class.getClassLoader());
			} catch (ClassNotFoundException e) {
				return super.resolveClass(desc);
			}
		}
	}

	private static String md5(String s) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] d = md.digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(d.length * 2);
			for (byte b : d) {
				// Each byte gives two lowercase hex digits, high nibble first; masking with 0xf
				// keeps the sign extension of negative bytes out, so the result is 32 characters.
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			// If MD5 or UTF-8 is unavailable the decimal hashCode is used, which can map different
			// keys to the same file.
			return String.valueOf(s.hashCode());
		}
	}
}
