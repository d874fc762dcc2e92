package com.siemens.mp.io.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connection;

/**
 * Replacement for the vendor's file API, which cannot be had: a file or directory that
 * Connector.open("file:///...") gives once FileSystem is installed. It has only the members that
 * the app calls, and they hand on to JSR-75 (microemu-jsr-75).
 */
public interface FileConnection extends Connection {
	Enumeration list() throws IOException;

	boolean exists();

	long fileSize() throws IOException;

	InputStream openInputStream() throws IOException;

	OutputStream openOutputStream() throws IOException;

	OutputStream openOutputStream(long offset) throws IOException;

	void delete() throws IOException;

	void create() throws IOException;

	boolean isDirectory();

	boolean canRead();

	boolean canWrite();

	boolean isHidden();

	long lastModified();

	void rename(String name) throws IOException;

	long availableSize();
}
