// Stand-in for the mail library's FolderInfo class, which no reachable registry serves.
// A folder of the ZIP storage written by PersonalStorage: a directory entry named by its path
// from the root, and its messages numbered from 1 within it.
package com.aspose.email;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FolderInfo {

	private ZipOutputStream zip;
	private String path;
	private Map<String, FolderInfo> subFolders = new HashMap<String, FolderInfo>();
	private int messageCount = 0;

	FolderInfo(ZipOutputStream zip, String path) {
		this.zip = zip;
		this.path = path;
	}

	public FolderInfo getSubFolder(String name) {
		return subFolders.get(name);
	}

	public FolderInfo addSubFolder(String name) {
		FolderInfo folder = new FolderInfo(zip, path + name + "/");
		write(folder.path, new byte[0]);
		subFolders.put(name, folder);
		return folder;
	}

	public void addMessage(MapiMessage message) {
		write(path + (++messageCount) + ".eml", message.content);
	}

	private void write(String name, byte[] content) {
		try {
			zip.putNextEntry(new ZipEntry(name));
			zip.write(content);
			zip.closeEntry();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
