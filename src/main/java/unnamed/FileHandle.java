/*
 * Exposes a Siemens FileConnection through the FileAccess type, with each instance method
 * forwarding to that one connection. The two-argument constructor opens the connection through
 * Connector with the given path and mode. The no-argument constructor leaves it null, so isClosed
 * reports true and listRoots is the only other method that does not use the connection. Listings
 * come back as Enumerations and are turned into String arrays by the inherited toStringArray.
 * listRoots asks the static FileSystemRegistry rather than the connection.
 */
package unnamed;

import com.siemens.mp.io.file.FileConnection;
import com.siemens.mp.io.file.FileSystemRegistry;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;

import calrarel.CalraRel;

public final class FileHandle extends FileAccess {
    /**
     * Null means no connection was ever opened; nothing here sets it back to null.
     */
    private FileConnection connection;

    static {
        CalraRel.classLoaded("j");
    }

    public FileHandle() {}

    public FileHandle(String path, int mode) throws IOException {
        if (isClosed()) {
            connection = (FileConnection) Connector.open(path, mode);
        }
    }

    /**
     * Only tells whether a connection was opened; closeFile does not clear the field, so this
     * still returns false after a close.
     */
    public final boolean isClosed() {
        return connection == null;
    }

    public final String[] listFiles() throws IOException {
        return toStringArray(connection.list());
    }

    public final boolean exists() {
        return connection.exists();
    }

    public final long getFileSize() throws IOException {
        return connection.fileSize();
    }

    public final InputStream openInput() throws IOException {
        return connection.openInputStream();
    }

    public final OutputStream openOutput() throws IOException {
        return connection.openOutputStream();
    }

    /**
     * Writing starts at byte offset pos in the file rather than at its start.
     */
    public final OutputStream openOutputAt(long pos) throws IOException {
        return connection.openOutputStream(pos);
    }

    /**
     * The field keeps its reference after this, so later calls reach a closed connection.
     */
    public final void closeFile() throws IOException {
        connection.close();
    }

    public final void deleteFile() throws IOException {
        connection.delete();
    }

    public final void createFile() throws IOException {
        connection.create();
    }

    public final boolean isDirectory() {
        return connection.isDirectory();
    }

    public final boolean isReadable() {
        return connection.canRead();
    }

    public final boolean isWritable() {
        return connection.canWrite();
    }

    public final boolean isHiddenFile() {
        return connection.isHidden();
    }

    public final long getLastModified() {
        return connection.lastModified();
    }

    public final void renameTo(String newName) throws IOException {
        connection.rename(newName);
    }

    /**
     * Does not touch the connection, so it works on a handle built with the no-argument
     * constructor.
     */
    public final String[] listRoots() {
        return toStringArray(FileSystemRegistry.listRoots());
    }

    public final long getAvailableSize() {
        return connection.availableSize();
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("j");
    }

    public static void staticSuperCleaningRoutine() {}
}
