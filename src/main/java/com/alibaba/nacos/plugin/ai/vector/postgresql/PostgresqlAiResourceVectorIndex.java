package com.alibaba.nacos.plugin.ai.vector.postgresql;

import com.alibaba.nacos.plugin.ai.vector.spi.AiResourceVectorIndex;

/**
 * PostgreSQL-backed AI resource vector index, made by {@link PostgresqlAiResourceVectorIndexBuilder}.
 */
public class PostgresqlAiResourceVectorIndex implements AiResourceVectorIndex {
}
