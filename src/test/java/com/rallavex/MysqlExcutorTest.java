/*
 * Integration tests that drive MysqlExcutor against a live MySQL-protocol server and then read the
 * results back through plain JDBC. Every test works in the one database named by DB. The
 * after-each hook drops that database, so each test starts with it absent. The column helper gives
 * the first column of any query as strings, which the assertions compare.
 */
package com.rallavex;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs against the MariaDB server of this machine (127.0.0.1:3306, root, empty password).
 */
class MysqlExcutorTest {

    private static final String IP = "127.0.0.1";
    private static final String PORT = "3306";
    /**
     * Also pasted unquoted into the SQL below, so it must stay a plain identifier.
     */
    private static final String DB = "mysql_excutor_test";

    @TempDir
    Path dir;

    @AfterEach
    void dropDatabase() throws SQLException {
        try (Statement statement = connect().createStatement()) {
            statement.executeUpdate("DROP DATABASE IF EXISTS " + DB);
        }
    }

    private static Connection connect() throws SQLException {
        // The URL ends in "/" and selects no default schema, so every query here must qualify
        // tables with DB.
        return DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/", "root", "");
    }

    private static List<String> column(String sql) throws SQLException {
        List<String> values = new ArrayList<>();
        // Only the connection and result set are closed; the statement created inline is released
        // when its connection closes.
        try (Connection connection = connect(); ResultSet rows = connection.createStatement().executeQuery(sql)) {
            while (rows.next()) {
                values.add(rows.getString(1));
            }
        }
        return values;
    }

    @Test
    void createDatabaseAndDbIsExist() {
        // This is false because the after-each hook dropped the database after the previous test.
        assertFalse(MysqlExcutor.dbIsExist(IP, PORT, DB, "root", ""));
        MysqlExcutor.createDatabase(IP, PORT, DB, "root", "");
        // A second create on an existing database is expected not to throw.
        MysqlExcutor.createDatabase(IP, PORT, DB, "root", "");
        assertTrue(MysqlExcutor.dbIsExist(IP, PORT, DB, "root", ""));
        // A failed login is expected to report false rather than throw.
        assertFalse(MysqlExcutor.dbIsExist(IP, PORT, DB, "root", "wrong-password"));
    }

    @Test
    void excuteSqlRunsAScriptInTheDatabaseAndRetriesFailures() throws Exception {
        MysqlExcutor.createDatabase(IP, PORT, DB, "root", "");
        Path script = dir.resolve("script.sql");
        // The first insert targets late, which only the last statement creates, so it can only
        // succeed on a retry. The test also expects item to end up holding 1 and 2 even though the
        // script drops and recreates it.
        Files.writeString(script, String.join("\n",
                "INSERT INTO late (id) VALUES (7);",
                "CREATE TABLE item (id int);",
                "INSERT INTO item (id) VALUES (1);",
                "INSERT INTO item (id) VALUES (2);",
                "DROP TABLE item;",
                "CREATE TABLE item (id int);",
                "CREATE TABLE late (id int);"));
        MysqlExcutor.excuteSql(IP, PORT, DB, "root", "", AbstractExcutor.readSqlFile(script.toString()), false);
        assertEquals(Arrays.asList("1", "2"), column("SELECT id FROM " + DB + ".item ORDER BY id"));
        assertEquals(Arrays.asList("7"), column("SELECT id FROM " + DB + ".late"));
    }

    @Test
    void secondConfirmWithYDropsAStatementThatKeepsFailing() throws Exception {
        MysqlExcutor.createDatabase(IP, PORT, DB, "root", "");
        InputStream in = System.in;
        // Feeds one "y" answer to the confirmation prompt that runs when the last argument is
        // true. The finally block restores the real stream even if excuteSql throws.
        System.setIn(new ByteArrayInputStream("y\n".getBytes(StandardCharsets.UTF_8)));
        try {
            MysqlExcutor.excuteSql(IP, PORT, DB, "root", "",
                    Arrays.asList("INSERT INTO missing (id) VALUES (1);", "CREATE TABLE kept (id int);"), true);
        } finally {
            System.setIn(in);
        }
        // Only kept must exist: the insert into the missing table was given up after the "y", and
        // the later statement still ran.
        assertEquals(Arrays.asList("kept"), column("SELECT table_name FROM information_schema.tables WHERE table_schema = '" + DB + "'"));
    }
}
