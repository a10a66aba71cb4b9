package com.alibaba.nacos.plugin.ai.vector.spi;

/**
 * Extension point that builds the vector index of AI resources; a host finds its implementations
 * through {@link java.util.ServiceLoader} and picks one by {@link #type()}.
 */
public interface AiResourceVectorIndexBuilder {
    
    /**
     * Type of the index this builder makes, e.g. {@code postgresql}.
     *
     * @return index type
     */
    String type();
    
    /**
     * Build a new index.
     *
     * @return the index
     */
    AiResourceVectorIndex build();
}
