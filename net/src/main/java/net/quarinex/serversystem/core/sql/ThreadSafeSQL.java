package net.quarinex.serversystem.core.sql;

import jakarta.inject.Singleton;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.jetbrains.annotations.NotNull;

/**
 * This class represents a thread-safe implementation of the {@link SQL} class.
 * It provides synchronized methods for connecting, disconnecting, checking the connection status,
 * executing statements, and querying the database.
 *
 * <p>The {@link ThreadSafeSQL} class is designed to be used in a multi-threaded environment.
 * It ensures that the necessary synchronization is applied to prevent concurrent access to critical sections of code.
 *
 * <p>By default, the autoclose functionality is enabled.
 *
 * <p>Note that the thread safety of this implementation relies on the synchronization of the methods.
 * While the methods are thread-safe, the overall thread safety of the class depends on the
 * correct usage of the methods by the calling code.
 */
@Singleton
public class ThreadSafeSQL extends SQL {
    /**
     * Defaults to no callback and autoclose enabled, so the no-argument form behaves the same as
     * passing (null, true).
     */
    public ThreadSafeSQL() {
        this(null, true);
    }

    public ThreadSafeSQL(Callback callback) {
        this(callback, true);
    }
    public ThreadSafeSQL(boolean autoclose) {
        this(null, autoclose);
    }
    public ThreadSafeSQL(Callback callback, boolean autoclose) {
        super(callback, autoclose);
    }

    /**
     * Every override below locks on this instance, so at most one thread at a time runs a connect,
     * query, update or statement preparation here.
     */
    @Override
    public synchronized void connect(String user, String password) throws SQLException {
        super.connect(user, password);
    }

    @Override
    public synchronized void connect(String user, String password, boolean autoReconnect) throws SQLException {
        super.connect(user, password, autoReconnect);
    }

    @Override
    public synchronized void disconnect() throws SQLException {
        super.disconnect();
    }

    @Override
    public synchronized boolean isConnected() throws SQLException {
        return super.isConnected();
    }

    @Override
    public synchronized PreparedStatement prepareStatement(String query) throws SQLException {
        return super.prepareStatement(query);
    }

    @Override
    public synchronized int update(String statement) throws SQLException {
        return super.update(statement);
    }

    @Override
    public synchronized int update(PreparedStatement statement) throws SQLException {
        return super.update(statement);
    }

    /**
     * The lock covers only the call itself; the returned ResultSet is read after the monitor is
     * released, so iterating it stays outside the synchronization.
     */
    @NotNull
    @Override
    public synchronized ResultSet query(String statement) throws SQLException {
        return super.query(statement);
    }

    @NotNull
    @Override
    public synchronized ResultSet query(PreparedStatement statement) throws SQLException {
        return super.query(statement);
    }

    /**
     * The raw Connection escapes the lock, and any use of it by the caller is not serialized with
     * the methods of this class.
     */
    @Override
    public synchronized Connection unsafe() {
        return super.unsafe();
    }
}
