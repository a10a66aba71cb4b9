/*
 * Tests two static helpers of AbstractExcutor. readSqlFile splits a script at lines ending in a
 * semicolon, drops comments and blank lines, and keeps each statement's lines with their newlines;
 * a $function$ body stays one statement despite the semicolons inside it. clearDbname rewrites the
 * table named by CREATE TABLE, INSERT INTO, CREATE INDEX ... ON or ALTER TABLE to sit under the
 * given database, replacing any schema already there and leaving other statements unchanged.
 */
package com.rallavex;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AbstractExcutorTest {

    @TempDir
    Path dir;

    @Test
    void readSqlFileSplitsStatementsAndKeepsFunctionsWhole() throws IOException {
        Path file = dir.resolve("script.sql");
        // The line comment and both lines of the block comment contain semicolons, and none of
        // them may end a statement.
        Files.writeString(file, String.join("\n",
                "-- a comment;",
                "/* a block",
                "   comment; */",
                "CREATE TABLE t (",
                "  id int",
                ");",
                "",
                "INSERT INTO t (id) VALUES (1);",
                "CREATE OR REPLACE FUNCTION f() RETURNS int AS $function$",
                "BEGIN RETURN 1; END;",
                "$function$ LANGUAGE plpgsql;",
                "CREATE OR REPLACE FUNCTION g() RETURNS int AS $function$",
                "BEGIN RETURN 2; END;",
                "$function$ LANGUAGE plpgsql",
                ";",
                "ALTER TABLE t ADD c int;"));
        List<String> sqls = AbstractExcutor.readSqlFile(file.toString());
        // Five statements: the comments and the blank line yield nothing, and neither function is
        // split at the semicolons in its body.
        assertEquals(5, sqls.size());
        // Every line, the last included, is followed by a newline, so a statement keeps its
        // original line breaks.
        assertEquals("CREATE TABLE t (\n  id int\n);\n", sqls.get(0));
        assertEquals("INSERT INTO t (id) VALUES (1);\n", sqls.get(1));
        assertEquals("CREATE OR REPLACE FUNCTION f() RETURNS int AS $function$\nBEGIN RETURN 1; END;\n"
                + "$function$ LANGUAGE plpgsql;\n", sqls.get(2));
        // g ends only at the lone semicolon line after its closing $function$ line, so that line
        // belongs to the same statement.
        assertEquals("CREATE OR REPLACE FUNCTION g() RETURNS int AS $function$\nBEGIN RETURN 2; END;\n"
                + "$function$ LANGUAGE plpgsql\n;\n", sqls.get(3));
        assertEquals("ALTER TABLE t ADD c int;\n", sqls.get(4));
    }

    @Test
    void readSqlFileOfAMissingFileIsEmpty() {
        // A missing file gives an empty list instead of an exception.
        assertTrue(AbstractExcutor.readSqlFile(dir.resolve("none.sql").toString()).isEmpty());
    }

    @Test
    void clearDbnamePutsTheDatabaseBeforeTheTable() {
        assertEquals("INSERT INTO db.t (a) VALUES (1)", AbstractExcutor.clearDbname("db", "INSERT INTO t (a) VALUES (1)"));
        assertEquals("CREATE TABLE db.t (a int)", AbstractExcutor.clearDbname("db", "CREATE TABLE t (a int)"));
        // Lower case and IF NOT EXISTS are kept, and the database goes right before the table even
        // when no space follows the name.
        assertEquals("create table if not exists db.t(a int)",
                AbstractExcutor.clearDbname("db", "create table if not exists t(a int)"));
        // For CREATE INDEX, the table after ON is qualified and the index name is left as it is.
        assertEquals("CREATE INDEX i ON db.t USING btree (a);",
                AbstractExcutor.clearDbname("db", "CREATE INDEX i ON t USING btree (a);"));
        assertEquals("ALTER TABLE db.t ADD c int", AbstractExcutor.clearDbname("db", "ALTER TABLE t ADD c int"));
        // An existing schema prefix is replaced, not kept.
        assertEquals("CREATE TABLE db.t (a int)", AbstractExcutor.clearDbname("db", "CREATE TABLE other.t (a int)"));
        // With backquoted names, the schema and its dot are dropped, the database is added without
        // quotes and the table keeps its quotes.
        assertEquals("CREATE TABLE db.`t` (a int)", AbstractExcutor.clearDbname("db", "CREATE TABLE `s`.`t` (a int)"));
        // UPDATE is not among the rewritten forms, so no database is added.
        assertEquals("UPDATE t SET a = 1", AbstractExcutor.clearDbname("db", "UPDATE t SET a = 1"));
    }
}
