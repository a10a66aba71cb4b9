/*
 * Runs SQL against a MySQL database over JDBC, and checks for or creates the database itself.
 * excuteSql opens one connection and Statement for the whole batch, rewrites each table name
 * through the inherited clearDbname, and collects failures for up to three retry rounds. dbIsExist
 * and createDatabase connect without a schema in the URL, so they work before the database exists.
 * Each method loads the driver class before connecting and closes what it opened through the
 * inherited shutdown helpers.
 */
package com.rallavex;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.StrUtil;

import com.google.common.collect.Lists;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;

public class MysqlExcutor extends AbstractExcutor{

    public static final String JDBC_DRIVER = "com.mysql.cj.jdbc.Driver";
    /**
     * Placeholders are ip, port and database name, in that order.
     */
    public static final String MYSQL_URL = "jdbc:mysql://%s:%s/%s?useUnicode=true&characterEncoding=utf-8&useSSL=true&serverTimezone=Asia/Shanghai";
    public static final String MYSQL_DATASOURCE_URL = "jdbc:mysql://%s:%s/";

    public static final String QUERY_DATABASE = "SELECT * FROM information_schema.SCHEMATA WHERE SCHEMA_NAME = '%s';";
    public static final String CREATE_DATABASE = "CREATE DATABASE IF NOT EXISTS %s;";


    /**
     * mysql sql执行器
     *
     * @param ip
     * @param port
     * @param dbName
     * @param username
     * @param password
     * @param sqls
     * @param secondConfirm 重试失败时是否需要输入y确认跳过
     */
    public static void excuteSql(String ip, String port, String dbName, String username, String password, List<String> sqls, Boolean secondConfirm){

        // A null or empty list returns before any connection is opened.
        if (CollectionUtil.isEmpty(sqls)){
            return;
        }

        Connection dbConn = null;
        Statement dbStmt = null;

        List<String> failedSqls = Lists.newArrayList();

        // Driver or connection errors reach the outer catch and are rethrown as a RuntimeException
        // carrying only the message.
        try {

            Class.forName(JDBC_DRIVER);
            // 打开连接
            dbConn = DriverManager.getConnection(String.format(MYSQL_URL, ip, port, dbName), username, password);

            dbStmt = dbConn.createStatement();


            for (String sql : sqls){

                /**
                 * 跳过DROP开头的sql语句，需要手动执行
                 */
                if (sql.startsWith("DROP")){
                    System.out.println("DROP语句不需要执行，sql:" + sql);
                    continue;
                }

                // 将sql语句里的表名替换为 dbName.表名
                sql = clearDbname(dbName, sql);


                try {
                    System.out.println("开始执行sql:" + sql);
                    // 执行sql语句
                    dbStmt.executeUpdate(sql);
                    System.out.println("sql执行完成:" + sql);
                } catch (Exception e) {
                    // A statement whose error mentions an existing object counts as done and is
                    // never retried.
                    if (e.getMessage().contains("already exists")){
                        System.out.println("数据已存在!" + "sql:" + sql);
                        continue;
                    }
                    // Stored after rewriting, so retries run the rewritten text.
                    failedSqls.add(sql);
                }
            }


            // 重试执行失败的sql，最多3轮
            int count = 3;
            // Each round retries every statement still failing, so one that depends on another can
            // pass in a later round; any still failing after the third round are left without
            // further notice.
            int i=0;
            do {
                if (CollectionUtil.isEmpty(failedSqls)){
                    break;
                }
                // 迭代器 边遍历边删除
                Iterator<String> iterator = failedSqls.iterator();
                while (iterator.hasNext()) {

                    String sql = iterator.next();
                    try {
                        System.out.println("开始执行sql:" + sql);
                        // 执行sql语句
                        dbStmt.executeUpdate(sql);
                        System.out.println("sql执行完成:" + sql);

                        // 如果执行成功，需要在failedSqls内删除元素
                        iterator.remove();

                    } catch (Exception e) {
                        System.out.println("sql执行失败!" + "sql:" + sql);
                        System.out.println("失败原因:" + e.getMessage());
                        // Typing y drops the failing statement from later rounds, and any other
                        // input keeps it; this blocks on standard input until a token arrives.
                        if (secondConfirm) {
                            System.out.println("输入y确认继续");
                            Scanner scanner = new Scanner(System.in);
                            String in = scanner.next();
                            if (StrUtil.equalsIgnoreCase(in, "y")){
                                iterator.remove();
                            }
                        }
                    }
                }
                i++;
            }while (i != count);


        }catch(Exception e){
            // 处理 JDBC 错误
            throw new RuntimeException(e.getMessage());
        } finally {
            // 关闭资源
            shutdownStatement(dbStmt);
            shutdownConnection(dbConn);
        }
    }

    /**
     * 查询数据库是否存在
     *
     * @param ip
     * @param port
     * @param dbName
     * @return
     */
    public static Boolean dbIsExist(String ip, String port, String dbName, String username, String password) {
        boolean dbIsExist = false;
        Connection dbConn = null;
        PreparedStatement dbStmt = null;
        ResultSet resultSet = null;
        // Any failure, including a failed connection, yields false; the finally block still closes
        // whatever was opened.
        try {

            Class.forName(JDBC_DRIVER);
            // 打开连接，url不带数据库名称
            dbConn = DriverManager.getConnection(String.format(MYSQL_DATASOURCE_URL, ip, port), username, password);

            // The name is bound as a parameter instead of being formatted into the query text.
            dbStmt = dbConn.prepareStatement("SELECT * FROM information_schema.SCHEMATA WHERE SCHEMA_NAME = ?");
            dbStmt.setString(1, dbName);


            // 执行sql语句
            resultSet = dbStmt.executeQuery();
            // True when information_schema lists at least one schema with that name.
            dbIsExist = resultSet.next();


        } catch (Exception e) {
            // 返回false
            return dbIsExist;
        } finally {

            // 关闭资源
            shutdownResultSet(resultSet);
            shutdownStatement(dbStmt);
            shutdownConnection(dbConn);
        }
        return dbIsExist;
    }


    /**
     * 创建数据库
     * @param ip
     * @param port
     * @param dbName
     * @param username
     * @param password
     */
    public static void createDatabase(String ip, String port, String dbName, String username, String password) {
        Connection conn = null;
        // 连接失败时重试，最多3次
        int attempts = 0;
        // Retries the connection immediately; the third failure throws, keeping the last exception
        // as the cause.
        while (conn == null){
            try {
                Class.forName(JDBC_DRIVER);
                // 打开连接，url不带数据库名称
                conn = DriverManager.getConnection(String.format(MYSQL_DATASOURCE_URL, ip, port), username, password);
            }catch (Exception e){
                System.out.println("连接数据库失败，" + e.getMessage());
                if (++attempts == 3) {
                    throw new RuntimeException("创建数据库" + dbName + "失败", e);
                }
            }
        }

        Statement stmt = null;

        // IF NOT EXISTS means an existing database is not an error; any failure is wrapped with
        // the database name.
        try {
            stmt = conn.createStatement();
            // 执行创建数据库的sql
            stmt.executeUpdate(String.format(CREATE_DATABASE, dbName));
        } catch (Exception e) {
            throw new RuntimeException("创建数据库" + dbName + "失败", e);
        } finally {
            // 关闭资源
            shutdownStatement(stmt);
            shutdownConnection(conn);
        }
    }
}
