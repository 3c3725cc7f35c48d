/*
 * Opens the local SQLite session file and creates its users table if absent, so callers can query
 * it at once; the caller owns the returned connection and must close it.
 */
package torlabex.Helpers;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

public class DBConnectionSQLite {

    // fichier local de la session (email et token du dernier utilisateur connecté)
    public static String fichier = System.getProperty("torlabex.session", "torlabex.db");

    public static Connection EtablirConnection() throws SQLException {
        // A relative file name, like the default, resolves against the process's working
        // directory.
        Connection conn = DriverManager.getConnection("jdbc:sqlite:" + fichier);
        try (Statement st = conn.createStatement()) {
            st.executeUpdate("create table if not exists users (ID integer primary key, Email text, Token text)");
        }
        return conn;
    }
}
