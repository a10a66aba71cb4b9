/*
 * Checks that a builder of type "postgresql" can be found through ServiceLoader and that each
 * build() call returns a new PostgresqlAiResourceVectorIndex.
 */
package com.alibaba.nacos.plugin.ai.vector.postgresql;

import com.alibaba.nacos.plugin.ai.vector.spi.AiResourceVectorIndex;
import com.alibaba.nacos.plugin.ai.vector.spi.AiResourceVectorIndexBuilder;
import org.junit.jupiter.api.Test;

import java.util.ServiceLoader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;

class PostgresqlAiResourceVectorIndexBuilderTest {
    
    @Test
    void serviceLoaderFindsPostgresqlBuilderThatBuildsNewIndexes() {
        // Instantiates every registered builder and keeps the first whose type() is postgresql;
        // orElseThrow fails the test if none is registered.
        AiResourceVectorIndexBuilder builder = ServiceLoader.load(AiResourceVectorIndexBuilder.class).stream()
                .map(ServiceLoader.Provider::get).filter(b -> "postgresql".equals(b.type())).findFirst().orElseThrow();
        AiResourceVectorIndex first = builder.build();
        AiResourceVectorIndex second = builder.build();
        assertInstanceOf(PostgresqlAiResourceVectorIndex.class, first);
        assertInstanceOf(PostgresqlAiResourceVectorIndex.class, second);
        // Two builds must be distinct objects, so the builder cannot hand out one shared index.
        assertNotSame(first, second);
        assertEquals(PostgresqlAiResourceVectorIndexBuilder.class, builder.getClass());
    }
}
