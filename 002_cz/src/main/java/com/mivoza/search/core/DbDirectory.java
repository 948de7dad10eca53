/*
 * Keeps each Lucene index file as one row keyed by id and name, so several indexes can share one
 * table. A written file is built up in memory by DbOutputStream and stored by save when it closes.
 * Opening a file loads its whole data column into a DbInputStream. All SQL goes through prepare
 * and then query or execute, and any SQLException is turned into an IOException. A lock is a row
 * inserted with empty data, and the table's key decides who holds it.
 */
package com.mivoza.search.core;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.InputStream;
import org.apache.lucene.store.Lock;
import org.apache.lucene.store.OutputStream;

/**
 * Lucene directory whose files are rows of a database table, one index per id:
 * <pre>
 * CREATE TABLE lucene_search (id INT NOT NULL, name VARCHAR(255) NOT NULL,
 *     data LONGBLOB, modified BIGINT NOT NULL, PRIMARY KEY (id, name))
 * </pre>
 * A lock is a row of its own name. The connection belongs to the caller.
 */
public class DbDirectory extends Directory {
    private Logger log = Logger.getLogger(getClass());

    private int id;
    private String table;
    private Connection connection;

    /**
     * @param id          id of the index in the table
     * @param table       table holding the files
     * @param connection  database connection
     */
    public DbDirectory(int id, String table, Connection connection) {
        this.id = id;
        this.table = table;
        this.connection = connection;
    }

    public String[] list() throws IOException {
        // Lock rows share this id, so any held lock's name is listed too.
        List names = query("SELECT name FROM " + table + " WHERE id=?", new Object[] {new Integer(id)});
        return (String[]) names.toArray(new String[names.size()]);
    }

    public boolean fileExists(String name) throws IOException {
        return !query("SELECT name FROM " + table + " WHERE id=? AND name=?", new Object[] {new Integer(id), name}).isEmpty();
    }

    public long fileModified(String name) throws IOException {
        // get throws FileNotFoundException for a missing row; the cast to Number accepts whichever
        // numeric type the driver returns.
        return ((Number) get("modified", name)).longValue();
    }

    public void touchFile(String name) throws IOException {
        // On a missing row this updates nothing and raises no error.
        update("UPDATE " + table + " SET modified=? WHERE id=? AND name=?", new Object[] {new Long(System.currentTimeMillis()), new Integer(id), name});
    }

    public void deleteFile(String name) throws IOException {
        update("DELETE FROM " + table + " WHERE id=? AND name=?", new Object[] {new Integer(id), name});
    }

    public void renameFile(String from, String to) throws IOException {
        // The old target row is deleted first, because renaming onto an existing (id, name) would
        // break the primary key.
        deleteFile(to);
        update("UPDATE " + table + " SET name=? WHERE id=? AND name=?", new Object[] {to, new Integer(id), from});
    }

    public long fileLength(String name) throws IOException {
        // The database computes the byte length, so the data itself is not fetched.
        return ((Number) get("LENGTH(data)", name)).longValue();
    }

    public OutputStream createFile(String name) throws IOException {
        // No row is written until the stream is closed.
        return new DbOutputStream(name);
    }

    public InputStream openFile(String name) throws IOException {
        return new DbInputStream((byte[]) get("data", name));
    }

    public Lock makeLock(final String name) {
        return new Lock() {
            public boolean obtain() throws IOException {
                try {
                    // A second insert of the same (id, name) fails on the key, so only one caller
                    // can hold the lock.
                    execute(insert(name, new byte[0]));
                    return true;
                } catch (SQLException e) {
                    // SQLState 23000 is the SQL standard integrity-constraint class; any other
                    // failure is raised instead of being read as a held lock.
                    if (!"23000".equals(e.getSQLState())) {
                        throw new IOException(e.getMessage());
                    }
                    return false;  // the row is there: the lock is held
                }
            }

            public void release() {
                try {
                    deleteFile(name);
                } catch (IOException e) {
                    // Release never throws, so a failed delete leaves the row and the lock held.
                    log.error("unable release lock " + name, e);
                }
            }

            public boolean isLocked() {
                try {
                    return fileExists(name);
                } catch (IOException e) {
                    log.error("unable check lock " + name, e);
                    // A failed check reports the lock as free.
                    return false;
                }
            }

            public String toString() {
                return "Lock@" + table + "/" + id + "/" + name;
            }
        };
    }

    /**
     * Nothing to release: the connection belongs to the caller.
     */
    public void close() {
    }

    private void save(String name, byte[] data) throws IOException {
        // The earlier row is removed so the insert does not collide with the key when a file is
        // rewritten.
        deleteFile(name);
        try {
            execute(insert(name, data));
        } catch (SQLException e) {
            throw new IOException(e.getMessage());
        }
    }

    private PreparedStatement insert(String name, byte[] data) throws SQLException {
        return prepare("INSERT INTO " + table + " (id, name, data, modified) VALUES (?, ?, ?, ?)",
                new Object[] {new Integer(id), name, data, new Long(System.currentTimeMillis())});
    }

    private Object get(String column, String name) throws IOException {
        List values = query("SELECT " + column + " FROM " + table + " WHERE id=? AND name=?", new Object[] {new Integer(id), name});
        // An empty result means no such file; otherwise only the first value is returned.
        if (values.isEmpty()) {
            throw new FileNotFoundException(name);
        }
        return values.get(0);
    }

    private List query(String sql, Object[] params) throws IOException {
        try {
            PreparedStatement ps = prepare(sql, params);
            try {
                ResultSet rs = ps.executeQuery();
                List values = new ArrayList();
                while (rs.next()) {
                    // Only column 1 of each row is kept, which is why each caller selects a single
                    // column.
                    values.add(rs.getObject(1));
                }
                return values;
            } finally {
                // Closing the statement also closes its ResultSet, even when reading fails.
                ps.close();
            }
        } catch (SQLException e) {
            throw new IOException(e.getMessage());
        }
    }

    private void update(String sql, Object[] params) throws IOException {
        try {
            execute(prepare(sql, params));
        } catch (SQLException e) {
            throw new IOException(e.getMessage());
        }
    }

    private void execute(PreparedStatement ps) throws SQLException {
        try {
            ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    private PreparedStatement prepare(String sql, Object[] params) throws SQLException {
        PreparedStatement ps = connection.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            // JDBC parameters are numbered from 1.
            ps.setObject(i + 1, params[i]);
        }
        return ps;
    }

    /**
     * File written in memory and stored as its row on close.
     */
    private class DbOutputStream extends OutputStream {
        private String name;
        private byte[] data = new byte[1024];
        private int length;
        private int pointer;

        DbOutputStream(String name) {
            this.name = name;
        }

        protected void flushBuffer(byte[] b, int len) {
            // For example, with a 1024-byte array, pointer 1000 and len 100, the new array has
            // max(1100, 2048) = 2048 bytes.
            if (pointer + len > data.length) {
                byte[] bigger = new byte[Math.max(pointer + len, 2 * data.length)];
                // Only the first length bytes are copied, because no bytes beyond them have been
                // written.
                System.arraycopy(data, 0, bigger, 0, length);
                data = bigger;
            }
            System.arraycopy(b, 0, data, pointer, len);
            pointer += len;
            // Length is kept as a maximum, so seeking back to 10 and writing 4 bytes in a 50-byte
            // file keeps 50.
            length = Math.max(length, pointer);
        }

        public void seek(long pos) throws IOException {
            super.seek(pos);
            // super.seek runs first so buffered bytes are written at the old pointer before it
            // moves.
            pointer = (int) pos;
        }

        public long length() {
            return length;
        }

        public void close() throws IOException {
            // super.close flushes the last buffered bytes into data before the trimmed copy is
            // saved.
            super.close();
            byte[] file = new byte[length];
            System.arraycopy(data, 0, file, 0, length);
            save(name, file);
        }
    }

    /**
     * File read from its row at once.
     */
    private static class DbInputStream extends InputStream {
        private byte[] data;
        private int pointer;

        DbInputStream(byte[] data) {
            this.data = data;
            // length is the inherited field that the base stream checks reads against.
            this.length = data.length;
        }

        protected void readInternal(byte[] b, int offset, int len) {
            // Reads are sequential from pointer, which seekInternal sets; the int cast limits a
            // file to the size of a Java array.
            System.arraycopy(data, pointer, b, offset, len);
            pointer += len;
        }

        protected void seekInternal(long pos) {
            pointer = (int) pos;
        }

        public void close() {
        }
    }
}
