package com.siemens.mp.io.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Map;

import javax.microedition.io.Connection;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.ConnectorAdapter;
import org.microemu.microedition.io.ConnectorDelegate;

/**
 * Installs the replacement of the vendor's file API in MicroEmulator (its option
 * "--impl com.siemens.mp.io.file.FileSystem"): it installs JSR-75's file system, then opens each
 * "file:" address through it and gives it as a FileConnection of this package.
 */
public final class FileSystem implements ImplementationInitialization {
	private final org.microemu.cldc.file.FileSystem files = new org.microemu.cldc.file.FileSystem();

	public void registerImplementation(Map parameters) {
		files.registerImplementation(parameters);
		final ConnectorDelegate jsr75 = ImplFactory.getCGFImplementation("file:///");
		ImplFactory.registerGCF("file", new ConnectorAdapter() {
			public Connection open(String name, int mode, boolean timeouts) throws IOException {
				return new File((javax.microedition.io.file.FileConnection) jsr75.open(name, mode, timeouts));
			}
		});
	}

	public void notifyMIDletStart() {
		files.notifyMIDletStart();
		// MicroEmulator gives this property to the classes it loads itself; the suite runs on the
		// system class loader, so it is set for that too.
		System.setProperty(org.microemu.cldc.file.FileSystem.detectionProperty, "1.0");
	}

	public void notifyMIDletDestroyed() {
		files.notifyMIDletDestroyed();
	}

	private static final class File implements FileConnection {
		private final javax.microedition.io.file.FileConnection file;

		File(javax.microedition.io.file.FileConnection file) {
			this.file = file;
		}

		public Enumeration list() throws IOException {
			return file.list();
		}

		public boolean exists() {
			return file.exists();
		}

		public long fileSize() throws IOException {
			return file.fileSize();
		}

		public InputStream openInputStream() throws IOException {
			return file.openInputStream();
		}

		public OutputStream openOutputStream() throws IOException {
			return file.openOutputStream();
		}

		public OutputStream openOutputStream(long offset) throws IOException {
			return file.openOutputStream(offset);
		}

		public void delete() throws IOException {
			file.delete();
		}

		public void create() throws IOException {
			file.create();
		}

		public boolean isDirectory() {
			return file.isDirectory();
		}

		public boolean canRead() {
			return file.canRead();
		}

		public boolean canWrite() {
			return file.canWrite();
		}

		public boolean isHidden() {
			return file.isHidden();
		}

		public long lastModified() {
			return file.lastModified();
		}

		public void rename(String name) throws IOException {
			file.rename(name);
		}

		public long availableSize() {
			return file.availableSize();
		}

		public void close() throws IOException {
			file.close();
		}
	}
}
