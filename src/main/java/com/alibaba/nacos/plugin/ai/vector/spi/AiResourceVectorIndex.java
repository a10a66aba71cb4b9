package com.alibaba.nacos.plugin.ai.vector.spi;

/**
 * Vector index of AI resources, made by an {@link AiResourceVectorIndexBuilder}.
 */
public interface AiResourceVectorIndex {
}
