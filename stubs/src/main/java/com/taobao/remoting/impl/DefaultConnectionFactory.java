/*
 * Stand-in: replaces the outside library com.taobao.remoting (no registry serves it). Own code,
 * written from its callers in 002_com; built on mina-core 1.1.7 and hessian.
 */
package com.taobao.remoting.impl;

import com.taobao.remoting.util.NamedThreadFactory;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.IoServiceConfig;
import org.apache.mina.common.IoSession;
import org.apache.mina.common.ThreadModel;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.transport.socket.nio.SocketAcceptor;
import org.apache.mina.transport.socket.nio.SocketConnector;

/**
 * Builds the MINA acceptors and the one connector; all their IO threads come from IO_THREAD_POOL.
 * On the wire a frame is a 4-byte length and the bytes of {@link ConnectionRequest}.
 */
public final class DefaultConnectionFactory {

    private static final int MAX_FRAME = 64 << 20;
    private static final int IO_PROCESSORS = Runtime.getRuntime().availableProcessors() + 1;

    private static final ThreadPoolExecutor IO_THREAD_POOL = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L,
            TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), new NamedThreadFactory("Remoting-IO", true));

    private static final FrameCodec CODEC = new FrameCodec();

    private static final SocketConnector CONNECTOR = new SocketConnector(IO_PROCESSORS, IO_THREAD_POOL);

    static {
        configure(CONNECTOR.getDefaultConfig());
    }

    private DefaultConnectionFactory() {
    }

    public static SocketAcceptor newAcceptor() {
        SocketAcceptor acceptor = new SocketAcceptor(IO_PROCESSORS, IO_THREAD_POOL);
        acceptor.getDefaultConfig().setReuseAddress(true);
        configure(acceptor.getDefaultConfig());
        return acceptor;
    }

    public static SocketConnector connector() {
        return CONNECTOR;
    }

    /** Events stay on the IO thread: requests go to each processor's executor. */
    private static void configure(IoServiceConfig config) {
        config.setThreadModel(ThreadModel.MANUAL);
        config.getFilterChain().addLast("frames", new ProtocolCodecFilter(CODEC, CODEC));
    }

    /** Writes byte[] frames with their length and cuts the stream back into them. */
    private static class FrameCodec extends CumulativeProtocolDecoder implements ProtocolEncoder {

        @Override
        public void encode(IoSession session, Object message, ProtocolEncoderOutput out) {
            byte[] frame = (byte[]) message;
            ByteBuffer buf = ByteBuffer.allocate(4 + frame.length);
            buf.putInt(frame.length).put(frame).flip();
            out.write(buf);
        }

        @Override
        protected boolean doDecode(IoSession session, ByteBuffer in, ProtocolDecoderOutput out) throws Exception {
            if (!in.prefixedDataAvailable(4, MAX_FRAME)) {
                return false;
            }
            byte[] frame = new byte[in.getInt()];
            in.get(frame);
            out.write(frame);
            return true;
        }
    }
}
