// Stand-in for the mail library's PersonalStorage class, which no reachable registry serves.
// The PST format is not rebuilt: the storage file is a ZIP archive with one directory entry per
// folder and one entry per message, holding its MIME text.
package com.aspose.email;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.zip.ZipOutputStream;

public class PersonalStorage {

	private ZipOutputStream zip;
	private FolderInfo rootFolder;

	public static PersonalStorage create(String path, int version) {
		try {
			PersonalStorage storage = new PersonalStorage();
			storage.zip = new ZipOutputStream(new FileOutputStream(path));
			storage.rootFolder = new FolderInfo(storage.zip, "");
			return storage;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public FolderInfo getRootFolder() {
		return rootFolder;
	}

	public void dispose() {
		try {
			zip.close();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
