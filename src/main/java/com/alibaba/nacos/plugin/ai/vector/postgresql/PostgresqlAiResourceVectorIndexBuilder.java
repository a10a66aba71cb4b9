/*
 * Builds PostgreSQL-backed AI resource vector indexes for the builder interface, identifying
 * itself by the type string "postgresql".
 */
package com.alibaba.nacos.plugin.ai.vector.postgresql;

import com.alibaba.nacos.plugin.ai.vector.spi.AiResourceVectorIndex;
import com.alibaba.nacos.plugin.ai.vector.spi.AiResourceVectorIndexBuilder;

/**
 * Builder of PostgresqlAiResourceVectorIndex.
 *
 **/
public class PostgresqlAiResourceVectorIndexBuilder implements AiResourceVectorIndexBuilder {
    
    @Override
    public String type() {
        return "postgresql";
    }
    
    @Override
    public AiResourceVectorIndex build() {
        // Every call creates a new instance with no arguments; nothing is cached or shared between
        // builds.
        return new PostgresqlAiResourceVectorIndex();
    }
}
