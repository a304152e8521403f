package net.quarinex.serversystem.core.sql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.jetbrains.annotations.NotNull;

/**
 * A JDBC connection to a MySQL/MariaDB database: bind sets the target, connect opens it.
 *
 * <p>Result sets and statements are left open for the caller: a result set is read after query
 * returns, and a prepared statement may be used again after update.
 *
 * <p>With autoclose the connection is closed when the JVM shuts down.
 */
public class SQL {

    /**
     * Told when the connection is opened and closed.
     */
    public interface Callback {
        void onConnect(SQL sql);

        void onDisconnect(SQL sql);
    }

    private final Callback callback;
    private final boolean autoclose;

    private String host;
    private int port;
    private String database;
    private Connection connection;

    public SQL(Callback callback, boolean autoclose) {
        this.callback = callback;
        this.autoclose = autoclose;
    }

    public void bind(String host, int port, String database) {
        this.host = host;
        this.port = port;
        this.database = database;
    }

    public void connect(String user, String password) throws SQLException {
        connect(user, password, true);
    }

    public void connect(String user, String password, boolean autoReconnect) throws SQLException {
        // Uses whatever bind last set; without bind, the URL holds null for host and database and
        // 0 for the port.
        connection = DriverManager.getConnection("jdbc:mysql://" + host + ":" + port + "/" + database + "?autoReconnect=" + autoReconnect, user, password);

        if (autoclose) {
            // The hook captures the connection opened by this call, so a later connect does not
            // change what it closes; each connect with autoclose adds one more hook.
            Connection opened = connection;
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                try {
                    opened.close();
                } catch (SQLException ignored) {
                }
            }));
        }
        // Reached only if getConnection did not throw, and after the shutdown hook is in place.
        if (callback != null)
            callback.onConnect(this);
    }

    public void disconnect() throws SQLException {
        // Before any connect this does nothing and sends no callback. Afterwards the field still
        // holds the closed connection, so isConnected reads false through isClosed.
        if (connection == null)
            return;
        connection.close();
        if (callback != null)
            callback.onDisconnect(this);
    }

    public boolean isConnected() throws SQLException {
        return connection != null && !connection.isClosed();
    }

    public PreparedStatement prepareStatement(String query) throws SQLException {
        // Before connect the connection is null, so this throws NullPointerException.
        return connection.prepareStatement(query);
    }

    /**
     * @return the number of affected rows
     */
    public int update(String statement) throws SQLException {
        // The plain statement is closed here because only the row count is returned.
        try (Statement stmt = connection.createStatement()) {
            return stmt.executeUpdate(statement);
        }
    }

    /**
     * @return the number of affected rows
     */
    public int update(PreparedStatement statement) throws SQLException {
        return statement.executeUpdate();
    }

    /**
     * The statement behind the result closes when the result set is closed.
     */
    @NotNull
    public ResultSet query(String statement) throws SQLException {
        Statement stmt = connection.createStatement();
        stmt.closeOnCompletion();
        return stmt.executeQuery(statement);
    }

    @NotNull
    public ResultSet query(PreparedStatement statement) throws SQLException {
        // The prepared statement stays with the caller, and closing it also closes this result
        // set.
        return statement.executeQuery();
    }

    /**
     * Null before connect.
     */
    public Connection unsafe() {
        return connection;
    }
}
