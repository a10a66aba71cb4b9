package com.taobao.config.common;

import java.io.Serializable;

/**
 * Version number of a piece of published data.
 */
public class Revision implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Revision of data that was never set; lower than any real revision, which starts at 1.
     */
    public static final Revision UNINITIALIZED_REVISION = new Revision(-1L);

    private final long revision;

    public Revision(long revision) {
        this.revision = revision;
    }

    public long getRevision() {
        return revision;
    }

    @Override
    public String toString() {
        return String.valueOf(revision);
    }
}
