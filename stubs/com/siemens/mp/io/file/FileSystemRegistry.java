package com.siemens.mp.io.file;

import java.util.Enumeration;

/**
 * Replacement for the vendor's file API: the roots of the file system, from JSR-75.
 */
public final class FileSystemRegistry {
	public static Enumeration listRoots() {
		return javax.microedition.io.file.FileSystemRegistry.listRoots();
	}
}
