/*
 * Stand-in: replaces the outside library com.taobao.remoting (no registry serves it). Own code,
 * written from its callers in 002_com; built on mina-core 1.1.7 and hessian.
 */
package com.taobao.remoting.serialize.impl;

import java.io.ByteArrayOutputStream;

/** Collects one encoded frame; size() is its length in bytes. */
public class SliceOutputStream extends ByteArrayOutputStream {
}
