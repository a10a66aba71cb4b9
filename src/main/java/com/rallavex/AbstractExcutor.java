/*
 * Shared static helpers for importing SQL scripts into a database. readSqlFile splits a script
 * file into statements, skipping comments and keeping function bodies whole. clearDbname rewrites
 * the target table of an INSERT, CREATE TABLE, CREATE INDEX or ALTER TABLE statement to
 * dbName.table; MysqlExcutor applies it to each statement before running it. The shutdown helpers
 * close JDBC resources and swallow their errors, so subclasses call them from finally blocks. No
 * state is kept between calls.
 */
package com.rallavex;

import cn.hutool.core.util.StrUtil;

import com.google.common.collect.Lists;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AbstractExcutor {

    // 插入的正则表达式
    public static final String INSERT_MATCH = "(?i)insert\\s+(?i)into\\s+(.+)\\((.*)\\)\\s+VALUES\\s+\\(([\\s\\S]*)\\)";

    // 建表的正则表达式
    public static final String CREATE_MATCH = "(?i)create\\s+table\\s+(?:if\\s+not\\s+exists\\s+)?([^\\s(]+)\\s*\\(";

    // 创建索引的正则表达式
    public static final String CREATE_INDEX_MATCH = "(?i)create\\s(?i)index\\s.*?\\s(?i)on\\s(.*?)\\s(?i)using\\s(.*?)\\([^;]+";

    // 修改表结构的正则表达式
    public static final String ALTER_TABLE_MATCH = "(?i)alter\\s(?i)table\\s(.*?)\\s.*?";

    // 数据库名+.+表名  eg:jscip_redersm.c_formchart
    public static final String POINT_SEPARATOR = ".";


    /**
     * 将sql语句中的表名替换为 dbName.表名
     * @param dbName    数据库名
     * @param sql       sql语句
     * @return 替换后的sql语句，匹配失败时原样返回
     */
    protected  static String clearDbname(String dbName, String sql){


        /**
         * 匹配到的结果：
         * group(1)     表名
         */
        Matcher matcher = null;

        // The prefix check trims, but matching runs on the untrimmed sql, so match offsets index
        // the same string that is spliced below.
        if (StrUtil.startWithIgnoreCase(sql.trim(), "insert")) {

            // Group 1 is the text between INTO and the column list's parenthesis, and may end with
            // a space, e.g. "t " in INSERT INTO t (a) VALUES (1).
            matcher = Pattern.compile(INSERT_MATCH).matcher(sql);
            if (!matcher.find()) {
                // 匹配失败，原样返回
                return sql;
            }

        }

        // CREATE TABLE is tried first; its group 1 stops at whitespace or '(', and an IF NOT
        // EXISTS clause stays outside the group.
        if (StrUtil.startWithIgnoreCase(sql.trim(), "create")) {
            matcher = Pattern.compile(CREATE_MATCH).matcher(sql);

            if (!matcher.find()) {
                // 再尝试CREATE INDEX
                matcher = Pattern.compile(CREATE_INDEX_MATCH).matcher(sql);
                if (!matcher.find()) {
                    // 匹配失败，原样返回
                    return sql;
                }
            }
        }

        // Group 1 is the lazy text after ALTER TABLE up to the next whitespace.
        if (StrUtil.startWithIgnoreCase(sql.trim(), "alter")) {
            matcher = Pattern.compile(ALTER_TABLE_MATCH).matcher(sql);

            if (!matcher.find()) {
                // 匹配失败，原样返回
                return sql;
            }
        }


        // matcher stays null for statements that start with none of the handled keywords, so they
        // fall through unchanged.
        if (null != matcher) {
            String tableName = matcher.group(1).trim();
            // Only the last dot outside backquotes or double quotes marks an existing prefix, so a
            // dot inside a quoted name is kept.
            int separator = findLastUnquotedPoint(tableName);


            // 获得真实的表名
            String unqualifiedTableName = separator < 0
                    ? tableName
                    : tableName.substring(separator + 1).trim();


            // Example: dbName db1 with table s.t gives db1.t, and an unqualified t also gives
            // db1.t.
            String replacement = dbName.concat(POINT_SEPARATOR).concat(unqualifiedTableName);
            int tableNameStart = matcher.start(1);
            int tableNameEnd = matcher.end(1);


            // Group 1 may include surrounding spaces; narrowing the span to the trimmed name keeps
            // them, so INSERT INTO t (a) becomes INSERT INTO db1.t (a).
            while (tableNameStart < tableNameEnd
                    && Character.isWhitespace(sql.charAt(tableNameStart))) {
                tableNameStart++;
            }
            while (tableNameEnd > tableNameStart
                    && Character.isWhitespace(sql.charAt(tableNameEnd - 1))) {
                tableNameEnd--;
            }

            // Everything outside the table name, such as column lists and values, is copied
            // unchanged.
            return sql.substring(0, tableNameStart)
                    .concat(replacement)
                    .concat(sql.substring(tableNameEnd));
        }

        return sql;
    }


    // 查找不在引号内的最后一个点号位置，没有则返回-1
    private static int findLastUnquotedPoint(String identifier) {
        // quote holds the currently open quote character, or 0 outside quotes.
        char quote = 0;
        int separator = -1;

        for (int i = 0; i < identifier.length(); i++) {
            char character = identifier.charAt(i);
            if (quote != 0) {

                if (character == quote) {

                    // A doubled quote inside a quoted name is an escaped quote, so both characters
                    // are consumed and the quote stays open.
                    if (i + 1 < identifier.length()
                            && identifier.charAt(i + 1) == quote) {

                        i++;
                    } else {
                        quote = 0;
                    }
                }
            } else {
                if (character == '`' || character == '\"') {
                    quote = character;
                } else if (character == POINT_SEPARATOR.charAt(0)) {
                    // Overwritten on each unquoted dot, so the last one wins; for `a.b`.c the dot
                    // at index 2 is quoted and 5 is returned.
                    separator = i;
                }
            }
        }

        return separator;
    }



    /**
     * Each close helper accepts null and prints instead of throwing, so a finally block can close
     * several resources in turn.
     */
    protected static void shutdownStatement(Statement statement){
        try {
            if (statement != null) {
                statement.close();
            }
        } catch (SQLException e) {
            System.out.println("close statement failed!");
        }
    }

    protected static void shutdownConnection(Connection connection){
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (SQLException e) {
            System.out.println("close connection failed!");
        }
    }

    protected static void shutdownResultSet(ResultSet resultSet){
        try {
            if (resultSet != null) {
                resultSet.close();
            }
        } catch (SQLException e) {
            System.out.println("close resultSet failed!");
        }
    }













    public static void main(String[] args) {

        // Relative to the working directory; the parsed statements are discarded.
        String filePath = "./decompress/jscip_postgres.sql";

        readSqlFile(filePath);


        System.out.println();

    }


    /**
     * 读取sql文件，跳过注释，按分号及函数块分割成一条条sql语句
     * @param path 文件路径
     * @return sql语句集合
     */
    public static List<String> readSqlFile(String path) {
        // A missing file yields an empty list rather than an exception.
        File file = new File(path);
        if (!file.exists()) {
            // 文件不存在 返回空集合
            return Lists.newArrayList();
        }
        // 存放sql语句集合
        List<String> sqls = new ArrayList<String>();
        FileReader fr = null;
        // 该类创建的对象，主要作用就是 在给出的需要读取的文件/路径 进行封装一下，具备了获取while循环一行行遍历的功能
        // 可以参照迭代器的理解，hasNext和next的实现，但是该类貌似不是迭代器
        BufferedReader bf = null;
        try {
            fr = new FileReader(path);
            bf = new BufferedReader(fr);
            String str;
            boolean isComment = false;
            boolean isFunction = false;
            boolean isNewLine = false;
            StringBuilder sb = new StringBuilder();
            // 按行读取字符串
            while ((str = bf.readLine()) != null) {

                // 遇到 /* 开头的行时进入注释块
                if (!(str.trim().startsWith("--") || isComment || (isComment = str.trim().startsWith("/*")) ||
                        str.trim().endsWith("*/") || str.trim().length() == 0)) {
                    // Case-sensitive; this header starts a body that is not split at semicolons.
                    if (str.trim().startsWith("CREATE OR REPLACE FUNCTION")) {
                        sb.append(str).append("\n");
                        isFunction = true;
                        continue;
                    }

                    if (isFunction) {
                        sb.append(str).append("\n");
                        // A $function$ line ending in ';' closes the statement; otherwise one more
                        // kept line is appended before closing.
                        if (str.trim().startsWith("$function$")) {
                            if (!str.endsWith(";")) {
                                isNewLine = true;
                                continue;
                            } else {
                                isFunction = false;
                                sqls.add(sb.toString());
                                // 删除字符串
                                sb.setLength(0);
                            }
                        }

                        if (isNewLine) {
                            isNewLine = false;
                            isFunction = false;
                            sqls.add(sb.toString());
                            // 删除字符串
                            sb.setLength(0);
                        }
                        continue;
                    }

                    // Ordinary lines are joined with newlines until a trimmed line ends with ';',
                    // so a ';' in mid-line does not split.
                    sb.append(str).append("\n");
                    if (str.trim().endsWith(";")) {
                        sqls.add(sb.toString());
                        // 删除字符串
                        sb.setLength(0);
                    }
                } else {
                    if (str.trim().endsWith("*/")) {
                        isComment = false;
                    }
                }
            }
            // A last statement without a closing ';' is kept too.
            if (sb.length() > 0) {
                sqls.add(sb.toString());
            }
        } catch (IOException e) {
            // After a read error the statements completed so far are still returned, but the
            // partly built one is dropped.
            e.printStackTrace();
        } finally {
            if (bf != null)
                try {
                    bf.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            if (fr != null)
                try {
                    fr.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
        return sqls;
    }

}
