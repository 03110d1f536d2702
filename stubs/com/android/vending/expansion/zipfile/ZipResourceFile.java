/*
 * Opens only the one zip it is given. The library's version can also take a patch file through
 * addPatchFile and look entries up across both files.
 */
package com.android.vending.expansion.zipfile;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Stand-in of the APK expansion zip library's ZipResourceFile: an expansion file's entries and
 * their contents, read through java.util.zip.
 */
public class ZipResourceFile
{
	public static final class ZipEntryRO
	{
		public final String mZipFileName;
		public final String mFileName;
		public final long mCompressedLength;
		public final long mUncompressedLength;
		public final long mCRC32;

		ZipEntryRO(String zipFileName, ZipEntry entry)
		{
			mZipFileName = zipFileName;
			mFileName = entry.getName();
			mCompressedLength = entry.getCompressedSize();
			mUncompressedLength = entry.getSize();
			mCRC32 = entry.getCrc();
		}

		public String getZipFileName()
		{
			return mZipFileName;
		}
	}

	private final String mZipFileName;
	private final ZipFile mZipFile;

	public ZipResourceFile(String zipFileName) throws IOException
	{
		mZipFileName = zipFileName;
		mZipFile = new ZipFile(zipFileName);
	}

	public ZipEntryRO[] getAllEntries()
	{
		List<ZipEntryRO> entries = new ArrayList<ZipEntryRO>();
		for (Enumeration<? extends ZipEntry> e = mZipFile.entries(); e.hasMoreElements();)
		{
			entries.add(new ZipEntryRO(mZipFileName, e.nextElement()));
		}
		return entries.toArray(new ZipEntryRO[entries.size()]);
	}

	// The entry's uncompressed contents, or null when the file holds no entry by that name.
	public InputStream getInputStream(String assetPath) throws IOException
	{
		ZipEntry entry = mZipFile.getEntry(assetPath);
		return entry == null ? null : mZipFile.getInputStream(entry);
	}
}
