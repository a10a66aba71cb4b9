package com.bellerex.mybatis.ty.service;

import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * Runs SQL with {@code ?} parameters over the host's DataSource.
 */
@Component
public class BaseDao {
    private final JdbcTemplate jdbcTemplate;

    public BaseDao(DataSource dataSource) {
        this.jdbcTemplate = new JdbcTemplate(dataSource);
    }

    /**
     * @param nativeSql the SQL is the database's own (every caller passes true; there is no other dialect here)
     * @return the rows, each a map from column name (any case) to value
     */
    public List<Map<String, Object>> findBySql2Map(boolean nativeSql, String sql, Object[] params) {
        return jdbcTemplate.queryForList(sql, params);
    }

    /**
     * @return the first column of each row
     */
    public List<Object> findBySql(String sql, Object[] params) {
        return jdbcTemplate.query(sql, (rs, rowNum) -> rs.getObject(1), params);
    }
}
