/*
 * Holds one server entry as a protobuf message: an optional Port sub-message, a list of host
 * strings, an optional nested TLSOptions message, and bind and default-endpoint strings. Instances
 * come from two places. The PARSER feeds wire tags through the private stream constructor. A
 * Builder's buildPartial copies its fields into a fresh instance. String fields are stored as
 * Object so that they can switch lazily between String and UTF-8 ByteString forms. Repeated
 * strings are frozen into unmodifiable views once parsing or building ends. Serialized size and
 * hash code are cached on the instance after the first computation, which relies on a finished
 * message keeping its field values.
 */
package com.alibaba.nacos.istio.model;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.LazyStringArrayList;
import com.google.protobuf.LazyStringList;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolMessageEnum;
import com.google.protobuf.ProtocolStringList;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Equality is by field value plus unknown fields, not by identity. The static DEFAULT_INSTANCE has
 * empty strings, no hosts and no port or TLS. The getters fall back to it, and newBuilder starts
 * from it.
 */
public final class Server extends GeneratedMessageV3 implements ServerOrBuilder {
    private static final long serialVersionUID = 0L;

    /**
     * Null means the port was never set. hasPort tests for null, while getPort substitutes Port's
     * default instance so that callers do not receive null.
     */
    private Port port_;

    /**
     * writeTo emits the port under this number. The parser recognises it as tag 10, which is (1 <<
     * 3) | 2 for a length-delimited value.
     */
    public static final int PORT_FIELD_NUMBER = 1;

    /**
     * Holds either a String or a UTF-8 ByteString. Each getter replaces the stored form with the
     * one it returns. volatile makes that swap visible to other threads reading the same message.
     */
    private volatile Object bind_;

    /**
     * Field numbers do not follow declaration order. bind is number 4 although it is declared
     * second, so the wire order is port, hosts, tls, bind, defaultEndpoint.
     */
    public static final int BIND_FIELD_NUMBER = 4;

    /**
     * Starts as the shared empty list. The stream constructor swaps in a private list on the first
     * host tag and freezes it into an unmodifiable view when parsing stops.
     */
    private LazyStringList hosts_;

    /**
     * Recognised by the parser as tag 18, which is (2 << 3) | 2; one tag appears per host element.
     */
    public static final int HOSTS_FIELD_NUMBER = 2;

    /**
     * Null means TLS settings were never set. hasTls reports this, and getTls substitutes
     * TLSOptions' default instance.
     */
    private TLSOptions tls_;

    /**
     * Recognised by the parser as tag 26, which is (3 << 3) | 2, a length-delimited nested
     * message.
     */
    public static final int TLS_FIELD_NUMBER = 3;

    /**
     * Uses the same lazy String/ByteString switching as bind_.
     */
    private volatile Object defaultEndpoint_;

    /**
     * Recognised by the parser as tag 42, which is (5 << 3) | 2.
     */
    public static final int DEFAULT_ENDPOINT_FIELD_NUMBER = 5;

    /**
     * Used by Builder.buildPartial, which then assigns each field directly. The superclass
     * constructor takes over the builder's unknown fields.
     */
    private Server(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    /**
     * Sets the defaults: empty strings and the shared empty list. port_ and tls_ stay null, so
     * hasPort and hasTls report false.
     */
    private Server() {
        bind_ = "";
        hosts_ = LazyStringArrayList.EMPTY;
        defaultEndpoint_ = "";
    }

    /**
     * Hook through which the protobuf runtime obtains a blank Server; the parameter carries no
     * data.
     */
    protected Object newInstance(UnusedPrivateParameter unused) {
        return new Server();
    }

    /**
     * Returns the fields whose tags this class does not recognise, as gathered while parsing or
     * merged in by a builder. writeTo re-emits them, so they survive a round trip.
     */
    @Override
    public final UnknownFieldSet getUnknownFields() {
        return unknownFields;
    }

    /**
     * Reads tags until tag 0 (end of input) or until parseUnknownField reports a group end,
     * dispatching each known tag to its field. A repeated occurrence of a singular sub-message is
     * merged into the earlier one. A repeated singular string simply overwrites it. On failure,
     * the partly filled instance is attached to the thrown exception so that a caller can recover
     * what was read.
     */
    private Server(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        // Running the no-arg constructor first gives every field its default, so tags missing from
        // the input leave empty strings, an empty host list and null sub-messages.
        this();
        // Rejects a null registry before any byte is consumed.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        // Bit 0x1 records that hosts_ was replaced by a private mutable list during this parse.
        // The finally block reads it to decide whether a freeze is needed.
        int mutable_bitField0_ = 0;
        // Collects tags not handled by the switch so that they can be kept on the message rather
        // than dropped.
        UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                // readTag returns 0 at the end of the input, which the first case turns into loop
                // exit.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    // If a port already appeared earlier in the same input, the earlier value
                    // becomes a builder and the newly read one is merged into it. Two partial port
                    // entries therefore combine field by field instead of the second replacing the
                    // first.
                    case 10: {
                        Port.Builder subBuilder = null;
                        if (port_ != null) {
                            subBuilder = port_.toBuilder();
                        }
                        // Reads a length-prefixed nested Port using Port's own parser and the same
                        // extension registry.
                        port_ = input.readMessage(Port.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(port_);
                            port_ = subBuilder.buildPartial();
                        }

                        break;
                    }
                    // Each tag 18 appends one host. Hosts keep their wire order, and duplicates
                    // are kept as separate entries.
                    case 18: {
                        String s = input.readStringRequireUtf8();
                        // The first host replaces the shared empty list, which must not be written
                        // to, with a fresh list. Later hosts in the same parse reuse that list
                        // because the bit is now set.
                        if ((mutable_bitField0_ & 0x00000001) == 0) {
                            hosts_ = new LazyStringArrayList();
                            mutable_bitField0_ |= 0x00000001;
                        }
                        hosts_.add(s);
                        break;
                    }
                    // Tag 26, which is (3 << 3) | 2. A second TLS entry is merged into the first
                    // exactly as for port, so its lists append and its non-default scalars
                    // overwrite.
                    case 26: {
                        TLSOptions.Builder subBuilder = null;
                        if (tls_ != null) {
                            subBuilder = tls_.toBuilder();
                        }
                        tls_ = input.readMessage(TLSOptions.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(tls_);
                            tls_ = subBuilder.buildPartial();
                        }

                        break;
                    }
                    // Tag 34, which is (4 << 3) | 2. readStringRequireUtf8 throws
                    // InvalidProtocolBufferException on malformed UTF-8. If the tag repeats, the
                    // last value wins.
                    case 34: {
                        bind_ = input.readStringRequireUtf8();
                        break;
                    }
                    // Tag 42, which is (5 << 3) | 2. If the tag repeats, the last value wins.
                    case 42: {
                        defaultEndpoint_ = input.readStringRequireUtf8();
                        break;
                    }
                    // Unrecognised tags are stored in unknownFields. parseUnknownField returns
                    // false on an end-group tag, which ends the loop the same way tag 0 does.
                    default: {
                        if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Attaching the unfinished message lets Builder.mergeFrom(CodedInputStream, ...) merge
            // the fields read before the error.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            // Plain I/O errors are wrapped so that callers of the parser deal with one exception
            // type, still carrying the partial message.
            throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
        } finally {
            // Runs on success and failure alike, so even a partial message handed out through the
            // exception exposes read-only hosts.
            if ((mutable_bitField0_ & 0x00000001) != 0) {
                hosts_ = hosts_.getUnmodifiableView();
            }
            // Unknown fields are finalised here, also on failure, so the partial message has a
            // usable unknown field set.
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    /**
     * Reflection descriptor for this message type. hashCode also mixes it in as a seed.
     */
    public static final Descriptors.Descriptor getDescriptor() {
        return GatewayOuterClass.internal_static_istio_networking_v1alpha3_Server_descriptor;
    }

    /**
     * Binds the descriptor's fields to this class's accessors for reflective access such as
     * Builder.setField.
     */
    protected FieldAccessorTable internalGetFieldAccessorTable() {
        return GatewayOuterClass.internal_static_istio_networking_v1alpha3_Server_fieldAccessorTable.ensureFieldAccessorsInitialized(
                Server.class, Server.Builder.class);
    }

    /**
     * Read-only view shared by TLSOptions and its Builder, so that TLS settings can be read from
     * either without building first. Each enum field has a raw int getter and a typed getter. Each
     * string field has String and ByteString forms, and each list has whole-list, count and
     * per-index getters.
     */
    public interface TLSOptionsOrBuilder extends MessageOrBuilder {
        boolean getHttpsRedirect();

        /**
         * Raw number as stored, which may have no TLSmode constant. getMode maps such a number to
         * UNRECOGNIZED.
         */
        int getModeValue();

        TLSOptions.TLSmode getMode();

        String getServerCertificate();

        ByteString getServerCertificateBytes();

        String getPrivateKey();

        ByteString getPrivateKeyBytes();

        String getCaCertificates();

        ByteString getCaCertificatesBytes();

        String getCredentialName();

        ByteString getCredentialNameBytes();

        List<String> getSubjectAltNamesList();

        int getSubjectAltNamesCount();

        String getSubjectAltNames(int index);

        ByteString getSubjectAltNamesBytes(int index);

        List<String> getVerifyCertificateSpkiList();

        int getVerifyCertificateSpkiCount();

        String getVerifyCertificateSpki(int index);

        ByteString getVerifyCertificateSpkiBytes(int index);

        List<String> getVerifyCertificateHashList();

        int getVerifyCertificateHashCount();

        String getVerifyCertificateHash(int index);

        ByteString getVerifyCertificateHashBytes(int index);

        int getMinProtocolVersionValue();

        TLSOptions.TLSProtocol getMinProtocolVersion();

        int getMaxProtocolVersionValue();

        TLSOptions.TLSProtocol getMaxProtocolVersion();

        List<String> getCipherSuitesList();

        int getCipherSuitesCount();

        String getCipherSuites(int index);

        ByteString getCipherSuitesBytes(int index);
    }

    /**
     * Nested message holding TLS settings for the enclosing server: a redirect flag, a mode enum,
     * certificate, key and CA strings, a credential name, four repeated string lists and minimum
     * and maximum protocol enums. Parsing, writing, equality and building follow the same scheme
     * as Server, with four copy-on-write bits instead of one.
     */
    public static final class TLSOptions extends GeneratedMessageV3 implements TLSOptionsOrBuilder {
        private static final long serialVersionUID = 0L;

        public static final int HTTPS_REDIRECT_FIELD_NUMBER = 1;

        /**
         * Defaults to false. writeTo omits it when false, so false and an absent field look
         * identical on the wire.
         */
        private boolean httpsRedirect_;

        public static final int MODE_FIELD_NUMBER = 2;

        /**
         * Raw enum number, kept as an int so that numbers without a TLSmode constant still survive
         * parsing and rewriting unchanged.
         */
        private int mode_;

        public static final int SERVER_CERTIFICATE_FIELD_NUMBER = 3;

        /**
         * Lazy String/ByteString holder like Server.bind_. It is written only when non-empty.
         */
        private volatile Object serverCertificate_;

        public static final int PRIVATE_KEY_FIELD_NUMBER = 4;

        /**
         * Lazy String/ByteString holder, written under field 4 only when non-empty.
         */
        private volatile Object privateKey_;

        public static final int CA_CERTIFICATES_FIELD_NUMBER = 5;

        /**
         * Lazy String/ByteString holder, written under field 5 only when non-empty.
         */
        private volatile Object caCertificates_;

        /**
         * Field number 10 although it is declared fourth among the strings, so on the wire it
         * follows cipher suites (9) and precedes the SPKI list (11).
         */
        public static final int CREDENTIAL_NAME_FIELD_NUMBER = 10;

        private volatile Object credentialName_;

        public static final int SUBJECT_ALT_NAMES_FIELD_NUMBER = 6;

        /**
         * Field 6, parsed from tag 50. It starts as the shared empty list and is swapped for a
         * private list by the parser or builder on the first element.
         */
        private LazyStringList subjectAltNames_;

        public static final int VERIFY_CERTIFICATE_SPKI_FIELD_NUMBER = 11;

        /**
         * Field 11, parsed from tag 90, which is (11 << 3) | 2. Same list handling as
         * subjectAltNames_.
         */
        private LazyStringList verifyCertificateSpki_;

        public static final int VERIFY_CERTIFICATE_HASH_FIELD_NUMBER = 12;

        /**
         * Field 12, parsed from tag 98, which is (12 << 3) | 2. Same list handling as
         * subjectAltNames_.
         */
        private LazyStringList verifyCertificateHash_;

        public static final int MIN_PROTOCOL_VERSION_FIELD_NUMBER = 7;

        /**
         * Raw TLSProtocol number. 0 (TLS_AUTO) is the default and is not written.
         */
        private int minProtocolVersion_;

        public static final int MAX_PROTOCOL_VERSION_FIELD_NUMBER = 8;

        /**
         * Raw TLSProtocol number with the same default and omission rule as minProtocolVersion_.
         */
        private int maxProtocolVersion_;

        public static final int CIPHER_SUITES_FIELD_NUMBER = 9;

        /**
         * Field 9, parsed from tag 74, which is (9 << 3) | 2. Same list handling as the other
         * repeated strings.
         */
        private LazyStringList cipherSuites_;

        private TLSOptions(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        /**
         * Sets every field to its default: 0 for enums, empty strings and the shared empty list
         * for each repeated field. httpsRedirect_ keeps Java's default of false.
         */
        private TLSOptions() {
            mode_ = 0;
            serverCertificate_ = "";
            privateKey_ = "";
            caCertificates_ = "";
            credentialName_ = "";
            subjectAltNames_ = LazyStringArrayList.EMPTY;
            verifyCertificateSpki_ = LazyStringArrayList.EMPTY;
            verifyCertificateHash_ = LazyStringArrayList.EMPTY;
            minProtocolVersion_ = 0;
            maxProtocolVersion_ = 0;
            cipherSuites_ = LazyStringArrayList.EMPTY;
        }

        /**
         * Hook through which the protobuf runtime obtains a blank TLSOptions.
         */
        protected Object newInstance(UnusedPrivateParameter unused) {
            return new TLSOptions();
        }

        @Override
        public final UnknownFieldSet getUnknownFields() {
            return unknownFields;
        }

        /**
         * Same tag loop as Server's stream constructor. Each repeated list has its own bit in
         * mutable_bitField0_: 0x1 subject alt names, 0x2 SPKI, 0x4 hash, 0x8 cipher suites. The
         * bits are assigned per list, not in tag order.
         */
        private TLSOptions(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            this();
            if (extensionRegistry == null) {
                throw new NullPointerException();
            }
            int mutable_bitField0_ = 0;
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
            try {
                boolean done = false;
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        // Tag 8 is field 1 with varint wire type, (1 << 3) | 0. readBool treats
                        // any non-zero varint as true.
                        case 8: {
                            httpsRedirect_ = input.readBool();
                            break;
                        }
                        // Tag 16 is field 2 as a varint. readEnum returns the raw number, so an
                        // unknown mode such as 9 is kept as 9, not rejected.
                        case 16: {
                            mode_ = input.readEnum();
                            break;
                        }
                        case 26: {
                            serverCertificate_ = input.readStringRequireUtf8();
                            break;
                        }
                        case 34: {
                            privateKey_ = input.readStringRequireUtf8();
                            break;
                        }
                        case 42: {
                            caCertificates_ = input.readStringRequireUtf8();
                            break;
                        }
                        // Tag 50 is field 6, length-delimited. The first occurrence installs a
                        // private list under bit 0x1, and later ones append.
                        case 50: {
                            String s = input.readStringRequireUtf8();
                            if ((mutable_bitField0_ & 0x00000001) == 0) {
                                subjectAltNames_ = new LazyStringArrayList();
                                mutable_bitField0_ |= 0x00000001;
                            }
                            subjectAltNames_.add(s);
                            break;
                        }
                        // Tags 56 and 64 are fields 7 and 8 as varints. Raw numbers are kept
                        // whether or not a TLSProtocol constant exists.
                        case 56: {
                            minProtocolVersion_ = input.readEnum();
                            break;
                        }
                        case 64: {
                            maxProtocolVersion_ = input.readEnum();
                            break;
                        }
                        // Tag 74 is field 9. Cipher suites use bit 0x8, not 0x4, because the bits
                        // follow list declaration order.
                        case 74: {
                            String s = input.readStringRequireUtf8();
                            if ((mutable_bitField0_ & 0x00000008) == 0) {
                                cipherSuites_ = new LazyStringArrayList();
                                mutable_bitField0_ |= 0x00000008;
                            }
                            cipherSuites_.add(s);
                            break;
                        }
                        // Tag 82 is field 10. If it repeats, the last value wins.
                        case 82: {
                            credentialName_ = input.readStringRequireUtf8();
                            break;
                        }
                        // Tag 90 is field 11, tracked by bit 0x2.
                        case 90: {
                            String s = input.readStringRequireUtf8();
                            if ((mutable_bitField0_ & 0x00000002) == 0) {
                                verifyCertificateSpki_ = new LazyStringArrayList();
                                mutable_bitField0_ |= 0x00000002;
                            }
                            verifyCertificateSpki_.add(s);
                            break;
                        }
                        // Tag 98 is field 12, tracked by bit 0x4.
                        case 98: {
                            String s = input.readStringRequireUtf8();
                            if ((mutable_bitField0_ & 0x00000004) == 0) {
                                verifyCertificateHash_ = new LazyStringArrayList();
                                mutable_bitField0_ |= 0x00000004;
                            }
                            verifyCertificateHash_.add(s);
                            break;
                        }
                        // Unknown tags are preserved; a group end reported by parseUnknownField
                        // stops the loop.
                        default: {
                            if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                        }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // The partial TLSOptions travels with the exception. Server's parser, reading this
                // through readMessage, propagates it further.
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
            } finally {
                // Each list is frozen independently, and only if this parse replaced it. Lists
                // never touched still point at the shared empty list.
                if ((mutable_bitField0_ & 0x00000001) != 0) {
                    subjectAltNames_ = subjectAltNames_.getUnmodifiableView();
                }
                if ((mutable_bitField0_ & 0x00000008) != 0) {
                    cipherSuites_ = cipherSuites_.getUnmodifiableView();
                }
                if ((mutable_bitField0_ & 0x00000002) != 0) {
                    verifyCertificateSpki_ = verifyCertificateSpki_.getUnmodifiableView();
                }
                if ((mutable_bitField0_ & 0x00000004) != 0) {
                    verifyCertificateHash_ = verifyCertificateHash_.getUnmodifiableView();
                }
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }

        /**
         * Reflection descriptor for the nested type. Both enums below look up their descriptors
         * through it by index.
         */
        public static final Descriptors.Descriptor getDescriptor() {
            return GatewayOuterClass.internal_static_istio_networking_v1alpha3_Server_TLSOptions_descriptor;
        }

        /**
         * Binds descriptor fields to TLSOptions and its Builder for reflective access.
         */
        protected FieldAccessorTable internalGetFieldAccessorTable() {
            return GatewayOuterClass.internal_static_istio_networking_v1alpha3_Server_TLSOptions_fieldAccessorTable.ensureFieldAccessorsInitialized(
                    TLSOptions.class, TLSOptions.Builder.class);
        }

        /**
         * Typed view of mode_. Numbers 0 to 4 map to the named constants. UNRECOGNIZED, carrying
         * -1, is what getMode returns for any other stored number.
         */
        public enum TLSmode implements ProtocolMessageEnum {
            PASSTHROUGH(0),
            SIMPLE(1),
            MUTUAL(2),
            AUTO_PASSTHROUGH(3),
            ISTIO_MUTUAL(4),
            /**
             * -1 is not a wire value. It only marks a number outside the known range.
             */
            UNRECOGNIZED(-1),;

            public static final int PASSTHROUGH_VALUE = 0;

            public static final int SIMPLE_VALUE = 1;

            public static final int MUTUAL_VALUE = 2;

            public static final int AUTO_PASSTHROUGH_VALUE = 3;

            public static final int ISTIO_MUTUAL_VALUE = 4;

            TLSmode(int value) {
                this.value = value;
            }

            /**
             * Exposes number-to-constant lookup to the runtime. It is backed by forNumber, so
             * unknown numbers yield null.
             */
            public static Internal.EnumLiteMap<TLSmode> internalGetValueMap() {
                return internalValueMap;
            }

            private static final Internal.EnumLiteMap<TLSmode> internalValueMap =
                    new Internal.EnumLiteMap<TLSmode>() {
                        @Override
                        public TLSmode findValueByNumber(int number) {
                            return TLSmode.forNumber(number);
                        }
                    };

            /**
             * Throws for UNRECOGNIZED because -1 is not the number that was actually stored.
             * Callers needing the raw number use getModeValue.
             */
            public final int getNumber() {
                if (this == UNRECOGNIZED) {
                    throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
                }
                return value;
            }

            /**
             * Older name for forNumber, kept as a delegate.
             */
            @Deprecated
            public static TLSmode valueOf(int value) {
                return forNumber(value);
            }

            /**
             * Returns null, not UNRECOGNIZED, for numbers outside 0 to 4. For example,
             * forNumber(7) is null, and getMode then substitutes UNRECOGNIZED.
             */
            public static TLSmode forNumber(int value) {
                switch (value) {
                    case 0:
                        return PASSTHROUGH;
                    case 1:
                        return SIMPLE;
                    case 2:
                        return MUTUAL;
                    case 3:
                        return AUTO_PASSTHROUGH;
                    case 4:
                        return ISTIO_MUTUAL;
                    default:
                        return null;
                }
            }

            /**
             * Looks the descriptor up by ordinal, which relies on the constants being declared in
             * the same order as the values in the descriptor.
             */
            public final Descriptors.EnumValueDescriptor
            getValueDescriptor() {
                return getDescriptor().getValues().get(ordinal());
            }

            public final Descriptors.EnumDescriptor
            getDescriptorForType() {
                return getDescriptor();
            }

            /**
             * Index 0 relies on TLSmode being the first enum declared inside TLSOptions'
             * descriptor.
             */
            public static final Descriptors.EnumDescriptor getDescriptor() {
                return TLSOptions.getDescriptor().getEnumTypes().get(0);
            }

            /**
             * Cached once because values() returns a fresh array copy on each call.
             */
            private static final TLSmode[] VALUES = values();

            /**
             * Maps a reflection value descriptor back to a constant by its index. A descriptor
             * from another enum type throws IllegalArgumentException, and an index of -1 yields
             * UNRECOGNIZED.
             */
            public static TLSmode valueOf(Descriptors.EnumValueDescriptor desc) {
                if (desc.getType() != getDescriptor()) {
                    throw new IllegalArgumentException("EnumValueDescriptor is not for this type.");
                }
                if (desc.getIndex() == -1) {
                    return UNRECOGNIZED;
                }
                return VALUES[desc.getIndex()];
            }

            private final int value;
        }

        /**
         * Typed view of the protocol-version numbers. TLS_AUTO, 0, is the default and is the value
         * treated as unset when writing, and UNRECOGNIZED covers any other unknown number.
         */
        public enum TLSProtocol implements ProtocolMessageEnum {
            TLS_AUTO(0),
            TLSV1_0(1),
            TLSV1_1(2),
            TLSV1_2(3),
            TLSV1_3(4),
            UNRECOGNIZED(-1),;

            public static final int TLS_AUTO_VALUE = 0;

            public static final int TLSV1_0_VALUE = 1;

            public static final int TLSV1_1_VALUE = 2;

            public static final int TLSV1_2_VALUE = 3;

            public static final int TLSV1_3_VALUE = 4;

            TLSProtocol(int value) {
                this.value = value;
            }

            public static Internal.EnumLiteMap<TLSProtocol> internalGetValueMap() {
                return internalValueMap;
            }

            private static final Internal.EnumLiteMap<TLSProtocol> internalValueMap =
                    new Internal.EnumLiteMap<TLSProtocol>() {
                        @Override
                        public TLSProtocol findValueByNumber(int number) {
                            return TLSProtocol.forNumber(number);
                        }
                    };

            /**
             * Throws for UNRECOGNIZED, matching TLSmode.getNumber; getMinProtocolVersionValue and
             * getMaxProtocolVersionValue give the raw numbers.
             */
            public final int getNumber() {
                if (this == UNRECOGNIZED) {
                    throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
                }
                return value;
            }

            @Deprecated
            public static TLSProtocol valueOf(int value) {
                return forNumber(value);
            }

            /**
             * Returns null for numbers outside 0 to 4. The typed getters convert that null to
             * UNRECOGNIZED.
             */
            public static TLSProtocol forNumber(int value) {
                switch (value) {
                    case 0:
                        return TLS_AUTO;
                    case 1:
                        return TLSV1_0;
                    case 2:
                        return TLSV1_1;
                    case 3:
                        return TLSV1_2;
                    case 4:
                        return TLSV1_3;
                    default:
                        return null;
                }
            }

            public final Descriptors.EnumValueDescriptor
            getValueDescriptor() {
                return getDescriptor().getValues().get(ordinal());
            }

            public final Descriptors.EnumDescriptor
            getDescriptorForType() {
                return getDescriptor();
            }

            public static final Descriptors.EnumDescriptor getDescriptor() {
                // Index 1 relies on TLSProtocol being the second enum declared inside TLSOptions'
                // descriptor, after TLSmode.
                return TLSOptions.getDescriptor().getEnumTypes().get(1);
            }

            /**
             * Cached copy of values() for valueOf(EnumValueDescriptor).
             */
            private static final TLSProtocol[] VALUES = values();

            /**
             * Same lookup rules as TLSmode.valueOf(EnumValueDescriptor): a wrong type throws, and
             * index -1 gives UNRECOGNIZED.
             */
            public static TLSProtocol valueOf(Descriptors.EnumValueDescriptor desc) {
                if (desc.getType() != getDescriptor()) {
                    throw new IllegalArgumentException("EnumValueDescriptor is not for this type.");
                }
                if (desc.getIndex() == -1) {
                    return UNRECOGNIZED;
                }
                return VALUES[desc.getIndex()];
            }

            private final int value;
        }

        @Override
        public boolean getHttpsRedirect() {
            return httpsRedirect_;
        }

        @Override
        public int getModeValue() {
            return mode_;
        }

        /**
         * Converts the raw number. For example, mode_ = 2 gives MUTUAL, while mode_ = 9 gives
         * UNRECOGNIZED, although getModeValue still returns 9.
         */
        @Override
        public TLSmode getMode() {
            TLSmode result = TLSmode.valueOf(mode_);
            return result == null ? TLSmode.UNRECOGNIZED : result;
        }

        /**
         * The field holds a ByteString only after getServerCertificateBytes cached one or after a
         * builder stored one through setServerCertificateBytes. The first String read decodes it
         * once and stores the String back.
         */
        @Override
        public String getServerCertificate() {
            Object ref = serverCertificate_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                serverCertificate_ = s;
                return s;
            }
        }

        /**
         * Converse of the String getter: it encodes once and caches the ByteString. writeTo and
         * getSerializedSize call this to test emptiness, so serializing leaves the field in
         * ByteString form.
         */
        @Override
        public ByteString getServerCertificateBytes() {
            Object ref = serverCertificate_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                serverCertificate_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * Same lazy decoding as getServerCertificate, applied to privateKey_.
         */
        @Override
        public String getPrivateKey() {
            Object ref = privateKey_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                privateKey_ = s;
                return s;
            }
        }

        /**
         * Encodes and caches the bytes. writeTo relies on it for the emptiness check on field 4.
         */
        @Override
        public ByteString getPrivateKeyBytes() {
            Object ref = privateKey_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                privateKey_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * Same lazy decoding as getServerCertificate, applied to caCertificates_.
         */
        @Override
        public String getCaCertificates() {
            Object ref = caCertificates_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                caCertificates_ = s;
                return s;
            }
        }

        /**
         * Encodes and caches the bytes. writeTo relies on it for the emptiness check on field 5.
         */
        @Override
        public ByteString getCaCertificatesBytes() {
            Object ref = caCertificates_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                caCertificates_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * Same lazy decoding as getServerCertificate, applied to credentialName_.
         */
        @Override
        public String getCredentialName() {
            Object ref = credentialName_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                credentialName_ = s;
                return s;
            }
        }

        /**
         * Encodes and caches the bytes. writeTo relies on it for the emptiness check on field 10.
         */
        @Override
        public ByteString getCredentialNameBytes() {
            Object ref = credentialName_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                credentialName_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * Returns the stored list itself. That is either the shared empty list or a view frozen by
         * the parser or by buildPartial, so callers cannot modify the message through it.
         */
        @Override
        public ProtocolStringList getSubjectAltNamesList() {
            return subjectAltNames_;
        }

        @Override
        public int getSubjectAltNamesCount() {
            return subjectAltNames_.size();
        }

        @Override
        public String getSubjectAltNames(int index) {
            return subjectAltNames_.get(index);
        }

        @Override
        public ByteString getSubjectAltNamesBytes(int index) {
            // getByteString returns the element in byte form, converting a stored String if
            // needed.
            return subjectAltNames_.getByteString(index);
        }

        @Override
        public ProtocolStringList getVerifyCertificateSpkiList() {
            return verifyCertificateSpki_;
        }

        @Override
        public int getVerifyCertificateSpkiCount() {
            return verifyCertificateSpki_.size();
        }

        @Override
        public String getVerifyCertificateSpki(int index) {
            return verifyCertificateSpki_.get(index);
        }

        @Override
        public ByteString getVerifyCertificateSpkiBytes(int index) {
            return verifyCertificateSpki_.getByteString(index);
        }

        @Override
        public ProtocolStringList getVerifyCertificateHashList() {
            return verifyCertificateHash_;
        }

        @Override
        public int getVerifyCertificateHashCount() {
            return verifyCertificateHash_.size();
        }

        @Override
        public String getVerifyCertificateHash(int index) {
            return verifyCertificateHash_.get(index);
        }

        @Override
        public ByteString getVerifyCertificateHashBytes(int index) {
            return verifyCertificateHash_.getByteString(index);
        }

        /**
         * Raw number, possibly outside the TLSProtocol range.
         */
        @Override
        public int getMinProtocolVersionValue() {
            return minProtocolVersion_;
        }

        /**
         * Maps 3 to TLSV1_2, for example, and any number without a constant to UNRECOGNIZED.
         */
        @Override
        public TLSProtocol getMinProtocolVersion() {
            TLSProtocol result = TLSProtocol.valueOf(minProtocolVersion_);
            return result == null ? TLSProtocol.UNRECOGNIZED : result;
        }

        @Override
        public int getMaxProtocolVersionValue() {
            return maxProtocolVersion_;
        }

        @Override
        public TLSProtocol getMaxProtocolVersion() {
            TLSProtocol result = TLSProtocol.valueOf(maxProtocolVersion_);
            return result == null ? TLSProtocol.UNRECOGNIZED : result;
        }

        @Override
        public ProtocolStringList getCipherSuitesList() {
            return cipherSuites_;
        }

        @Override
        public int getCipherSuitesCount() {
            return cipherSuites_.size();
        }

        @Override
        public String getCipherSuites(int index) {
            return cipherSuites_.get(index);
        }

        @Override
        public ByteString getCipherSuitesBytes(int index) {
            return cipherSuites_.getByteString(index);
        }

        /**
         * Cache for isInitialized: -1 means not yet computed, 1 means initialized.
         */
        private byte memoizedIsInitialized = -1;

        /**
         * No field is checked, so the first call stores 1 and every call returns true.
         */
        @Override
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            }
            if (isInitialized == 0) {
                return false;
            }

            memoizedIsInitialized = 1;
            return true;
        }

        /**
         * Writes fields in ascending field-number order and skips each scalar at its default
         * (false, 0, empty). Repeated lists emit one tagged entry per element. getRaw passes
         * whichever String or ByteString form is stored, avoiding a conversion.
         */
        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            if (httpsRedirect_) {
                output.writeBool(1, httpsRedirect_);
            }
            // A mode of 0 is not written, so a message with PASSTHROUGH set and one with no mode
            // tag serialize identically.
            if (mode_ != TLSmode.PASSTHROUGH.getNumber()) {
                output.writeEnum(2, mode_);
            }
            // The emptiness test goes through the bytes getter, which caches the ByteString form
            // that writeString then receives.
            if (!getServerCertificateBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 3, serverCertificate_);
            }
            if (!getPrivateKeyBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 4, privateKey_);
            }
            if (!getCaCertificatesBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 5, caCertificates_);
            }
            for (int i = 0; i < subjectAltNames_.size(); i++) {
                GeneratedMessageV3.writeString(output, 6, subjectAltNames_.getRaw(i));
            }
            // TLS_AUTO, 0, is left off the wire, so reading back yields 0 again.
            if (minProtocolVersion_ != TLSProtocol.TLS_AUTO.getNumber()) {
                output.writeEnum(7, minProtocolVersion_);
            }
            if (maxProtocolVersion_ != TLSProtocol.TLS_AUTO.getNumber()) {
                output.writeEnum(8, maxProtocolVersion_);
            }
            for (int i = 0; i < cipherSuites_.size(); i++) {
                GeneratedMessageV3.writeString(output, 9, cipherSuites_.getRaw(i));
            }
            if (!getCredentialNameBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 10, credentialName_);
            }
            for (int i = 0; i < verifyCertificateSpki_.size(); i++) {
                GeneratedMessageV3.writeString(output, 11, verifyCertificateSpki_.getRaw(i));
            }
            for (int i = 0; i < verifyCertificateHash_.size(); i++) {
                GeneratedMessageV3.writeString(output, 12, verifyCertificateHash_.getRaw(i));
            }
            // Unknown fields go last, after all known fields, and keep their original tags.
            unknownFields.writeTo(output);
        }

        /**
         * memoizedSize is -1 until the first call. The cached value stays correct only because the
         * fields of a finished message do not change afterwards.
         */
        @Override
        public int getSerializedSize() {
            int size = memoizedSize;
            if (size != -1) {
                return size;
            }

            size = 0;
            if (httpsRedirect_) {
                size += CodedOutputStream.computeBoolSize(1, httpsRedirect_);
            }
            if (mode_ != TLSmode.PASSTHROUGH.getNumber()) {
                size += CodedOutputStream.computeEnumSize(2, mode_);
            }
            if (!getServerCertificateBytes().isEmpty()) {
                size += GeneratedMessageV3.computeStringSize(3, serverCertificate_);
            }
            if (!getPrivateKeyBytes().isEmpty()) {
                size += GeneratedMessageV3.computeStringSize(4, privateKey_);
            }
            if (!getCaCertificatesBytes().isEmpty()) {
                size += GeneratedMessageV3.computeStringSize(5, caCertificates_);
            }
            {
                // For a repeated string field, each element's length-prefixed size is summed
                // without tags. Then one tag byte per element is added, since field numbers up to
                // 15 with wire type 2 fit in a one-byte tag. For example, two names of 3 and 5
                // ASCII bytes give (1+3)+(1+5) = 10 data bytes plus 2 tag bytes, 12 in all.
                int dataSize = 0;
                for (int i = 0; i < subjectAltNames_.size(); i++) {
                    dataSize += computeStringSizeNoTag(subjectAltNames_.getRaw(i));
                }
                size += dataSize;
                size += 1 * getSubjectAltNamesList().size();
            }
            if (minProtocolVersion_ != TLSProtocol.TLS_AUTO.getNumber()) {
                size += CodedOutputStream.computeEnumSize(7, minProtocolVersion_);
            }
            if (maxProtocolVersion_ != TLSProtocol.TLS_AUTO.getNumber()) {
                size += CodedOutputStream.computeEnumSize(8, maxProtocolVersion_);
            }
            {
                // Cipher suites use field 9, so each tag (74) is again one byte.
                int dataSize = 0;
                for (int i = 0; i < cipherSuites_.size(); i++) {
                    dataSize += computeStringSizeNoTag(cipherSuites_.getRaw(i));
                }
                size += dataSize;
                size += 1 * getCipherSuitesList().size();
            }
            if (!getCredentialNameBytes().isEmpty()) {
                size += GeneratedMessageV3.computeStringSize(10, credentialName_);
            }
            {
                // Field 11 gives tag 90, still below 128, so one tag byte per element remains
                // exact.
                int dataSize = 0;
                for (int i = 0; i < verifyCertificateSpki_.size(); i++) {
                    dataSize += computeStringSizeNoTag(verifyCertificateSpki_.getRaw(i));
                }
                size += dataSize;
                size += 1 * getVerifyCertificateSpkiList().size();
            }
            {
                // Field 12 gives tag 98, also a single byte per element.
                int dataSize = 0;
                for (int i = 0; i < verifyCertificateHash_.size(); i++) {
                    dataSize += computeStringSizeNoTag(verifyCertificateHash_.getRaw(i));
                }
                size += dataSize;
                size += 1 * getVerifyCertificateHashList().size();
            }
            size += unknownFields.getSerializedSize();
            // Stored in the superclass field so that writeTo callers and an enclosing Server can
            // reuse it without recomputing.
            memoizedSize = size;
            return size;
        }

        /**
         * Objects of another class go to the superclass comparison. Otherwise each field is
         * compared, then unknown fields. Enum fields compare raw numbers, so two messages with
         * different unknown modes are unequal even though both read as UNRECOGNIZED.
         */
        @Override
        public boolean equals(final Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof TLSOptions)) {
                return super.equals(obj);
            }
            TLSOptions other = (TLSOptions) obj;

            if (getHttpsRedirect() != other.getHttpsRedirect()) {
                return false;
            }
            if (mode_ != other.mode_) {
                return false;
            }
            if (!getServerCertificate()
                    .equals(other.getServerCertificate())) {
                return false;
            }
            if (!getPrivateKey()
                    .equals(other.getPrivateKey())) {
                return false;
            }
            if (!getCaCertificates()
                    .equals(other.getCaCertificates())) {
                return false;
            }
            if (!getCredentialName()
                    .equals(other.getCredentialName())) {
                return false;
            }
            if (!getSubjectAltNamesList()
                    .equals(other.getSubjectAltNamesList())) {
                return false;
            }
            if (!getVerifyCertificateSpkiList()
                    .equals(other.getVerifyCertificateSpkiList())) {
                return false;
            }
            if (!getVerifyCertificateHashList()
                    .equals(other.getVerifyCertificateHashList())) {
                return false;
            }
            if (minProtocolVersion_ != other.minProtocolVersion_) {
                return false;
            }
            if (maxProtocolVersion_ != other.maxProtocolVersion_) {
                return false;
            }
            if (!getCipherSuitesList()
                    .equals(other.getCipherSuitesList())) {
                return false;
            }
            if (!unknownFields.equals(other.unknownFields)) {
                return false;
            }
            return true;
        }

        /**
         * Returns the cached value if one is stored. Otherwise it mixes the descriptor, then each
         * field number and value with multipliers 37 and 53, and finally the unknown fields with
         * 29. Repeated lists contribute only when non-empty, which agrees with equals, since empty
         * lists compare equal.
         */
        @Override
        public int hashCode() {
            if (memoizedHashCode != 0) {
                return memoizedHashCode;
            }
            int hash = 41;
            hash = (19 * hash) + getDescriptor().hashCode();
            hash = (37 * hash) + HTTPS_REDIRECT_FIELD_NUMBER;
            hash = (53 * hash) + Internal.hashBoolean(getHttpsRedirect());
            hash = (37 * hash) + MODE_FIELD_NUMBER;
            hash = (53 * hash) + mode_;
            hash = (37 * hash) + SERVER_CERTIFICATE_FIELD_NUMBER;
            hash = (53 * hash) + getServerCertificate().hashCode();
            hash = (37 * hash) + PRIVATE_KEY_FIELD_NUMBER;
            hash = (53 * hash) + getPrivateKey().hashCode();
            hash = (37 * hash) + CA_CERTIFICATES_FIELD_NUMBER;
            hash = (53 * hash) + getCaCertificates().hashCode();
            hash = (37 * hash) + CREDENTIAL_NAME_FIELD_NUMBER;
            hash = (53 * hash) + getCredentialName().hashCode();
            if (getSubjectAltNamesCount() > 0) {
                hash = (37 * hash) + SUBJECT_ALT_NAMES_FIELD_NUMBER;
                hash = (53 * hash) + getSubjectAltNamesList().hashCode();
            }
            if (getVerifyCertificateSpkiCount() > 0) {
                hash = (37 * hash) + VERIFY_CERTIFICATE_SPKI_FIELD_NUMBER;
                hash = (53 * hash) + getVerifyCertificateSpkiList().hashCode();
            }
            if (getVerifyCertificateHashCount() > 0) {
                hash = (37 * hash) + VERIFY_CERTIFICATE_HASH_FIELD_NUMBER;
                hash = (53 * hash) + getVerifyCertificateHashList().hashCode();
            }
            hash = (37 * hash) + MIN_PROTOCOL_VERSION_FIELD_NUMBER;
            hash = (53 * hash) + minProtocolVersion_;
            hash = (37 * hash) + MAX_PROTOCOL_VERSION_FIELD_NUMBER;
            hash = (53 * hash) + maxProtocolVersion_;
            if (getCipherSuitesCount() > 0) {
                hash = (37 * hash) + CIPHER_SUITES_FIELD_NUMBER;
                hash = (53 * hash) + getCipherSuitesList().hashCode();
            }
            hash = (29 * hash) + unknownFields.hashCode();
            memoizedHashCode = hash;
            return hash;
        }

        /**
         * Each parseFrom variant delegates to PARSER, which builds through the stream constructor.
         * The byte-array, ByteString and ByteBuffer forms throw InvalidProtocolBufferException on
         * bad input.
         */
        public static TLSOptions parseFrom(ByteBuffer data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static TLSOptions parseFrom(
                ByteBuffer data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static TLSOptions parseFrom(ByteString data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static TLSOptions parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static TLSOptions parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static TLSOptions parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        /**
         * Stream-based variants go through parseWithIOException, which rethrows a plain
         * IOException from the stream instead of a wrapped protocol exception.
         */
        public static TLSOptions parseFrom(InputStream input)
                throws IOException {
            return GeneratedMessageV3
                    .parseWithIOException(PARSER, input);
        }

        public static TLSOptions parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3
                    .parseWithIOException(PARSER, input, extensionRegistry);
        }

        /**
         * Reads a varint length prefix first and then exactly that many bytes, so several messages
         * can be read from one stream in sequence.
         */
        public static TLSOptions parseDelimitedFrom(InputStream input)
                throws IOException {
            return GeneratedMessageV3
                    .parseDelimitedWithIOException(PARSER, input);
        }

        public static TLSOptions parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3
                    .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static TLSOptions parseFrom(
                CodedInputStream input)
                throws IOException {
            return GeneratedMessageV3
                    .parseWithIOException(PARSER, input);
        }

        public static TLSOptions parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3
                    .parseWithIOException(PARSER, input, extensionRegistry);
        }

        @Override
        public TLSOptions.Builder newBuilderForType() {
            return newBuilder();
        }

        /**
         * Starting from the default instance means toBuilder returns a fresh, empty Builder.
         */
        public static TLSOptions.Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        /**
         * Produces an empty builder, then copies the prototype's non-default fields into it.
         */
        public static TLSOptions.Builder newBuilder(TLSOptions prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        /**
         * The default instance needs no merge because it carries only default values; any other
         * message is copied in through mergeFrom.
         */
        @Override
        public TLSOptions.Builder toBuilder() {
            return this == DEFAULT_INSTANCE
                    ? new TLSOptions.Builder() : new TLSOptions.Builder().mergeFrom(this);
        }

        /**
         * Builder attached to a parent builder, so that edits here notify the parent through
         * onChanged.
         */
        @Override
        protected TLSOptions.Builder newBuilderForType(
                BuilderParent parent) {
            return new TLSOptions.Builder(parent);
        }

        /**
         * Mutable counterpart of TLSOptions. Repeated lists start as the shared empty list and are
         * copied into a private list on the first write, tracked by bitField0_. buildPartial
         * freezes each list and hands it to the message, then clears its bit so that a later edit
         * copies the list again instead of altering the built message.
         */
        public static final class Builder extends GeneratedMessageV3.Builder<TLSOptions.Builder> implements TLSOptionsOrBuilder {

            public static final Descriptors.Descriptor getDescriptor() {
                return GatewayOuterClass.internal_static_istio_networking_v1alpha3_Server_TLSOptions_descriptor;
            }

            @Override
            protected FieldAccessorTable internalGetFieldAccessorTable() {
                return GatewayOuterClass.internal_static_istio_networking_v1alpha3_Server_TLSOptions_fieldAccessorTable.ensureFieldAccessorsInitialized(
                        TLSOptions.class, TLSOptions.Builder.class);
            }

            private Builder() {
                maybeForceBuilderInitialization();
            }

            private Builder(BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (TLSOptions.alwaysUseFieldBuilders) {
                }
            }

            /**
             * Resets every field to its default and clears all four list bits. The next list write
             * then copies the shared empty list instead of modifying it.
             */
            @Override
            public TLSOptions.Builder clear() {
                super.clear();
                httpsRedirect_ = false;
                mode_ = 0;
                serverCertificate_ = "";
                privateKey_ = "";
                caCertificates_ = "";
                credentialName_ = "";
                subjectAltNames_ = LazyStringArrayList.EMPTY;
                bitField0_ = (bitField0_ & ~0x00000001);
                verifyCertificateSpki_ = LazyStringArrayList.EMPTY;
                bitField0_ = (bitField0_ & ~0x00000002);
                verifyCertificateHash_ = LazyStringArrayList.EMPTY;
                bitField0_ = (bitField0_ & ~0x00000004);
                minProtocolVersion_ = 0;
                maxProtocolVersion_ = 0;
                cipherSuites_ = LazyStringArrayList.EMPTY;
                bitField0_ = (bitField0_ & ~0x00000008);
                return this;
            }

            @Override
            public Descriptors.Descriptor
            getDescriptorForType() {
                return GatewayOuterClass.internal_static_istio_networking_v1alpha3_Server_TLSOptions_descriptor;
            }

            @Override
            public TLSOptions getDefaultInstanceForType() {
                return TLSOptions.getDefaultInstance();
            }

            /**
             * isInitialized on the built message returns true here, so build returns the same
             * result as buildPartial.
             */
            @Override
            public TLSOptions build() {
                TLSOptions result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            /**
             * Copies each scalar as stored, including its String or ByteString form. Each list
             * that was made mutable is frozen first, and its bit is cleared, so the builder and
             * the message share a list that neither can change.
             */
            @Override
            public TLSOptions buildPartial() {
                TLSOptions result = new TLSOptions(this);
                result.httpsRedirect_ = httpsRedirect_;
                result.mode_ = mode_;
                result.serverCertificate_ = serverCertificate_;
                result.privateKey_ = privateKey_;
                result.caCertificates_ = caCertificates_;
                result.credentialName_ = credentialName_;
                // Clearing the bit makes the builder treat the now-shared view as read-only. The
                // next addSubjectAltNames copies it instead of writing into the message's list.
                if ((bitField0_ & 0x00000001) != 0) {
                    subjectAltNames_ = subjectAltNames_.getUnmodifiableView();
                    bitField0_ = (bitField0_ & ~0x00000001);
                }
                result.subjectAltNames_ = subjectAltNames_;
                if ((bitField0_ & 0x00000002) != 0) {
                    verifyCertificateSpki_ = verifyCertificateSpki_.getUnmodifiableView();
                    bitField0_ = (bitField0_ & ~0x00000002);
                }
                result.verifyCertificateSpki_ = verifyCertificateSpki_;
                if ((bitField0_ & 0x00000004) != 0) {
                    verifyCertificateHash_ = verifyCertificateHash_.getUnmodifiableView();
                    bitField0_ = (bitField0_ & ~0x00000004);
                }
                result.verifyCertificateHash_ = verifyCertificateHash_;
                result.minProtocolVersion_ = minProtocolVersion_;
                result.maxProtocolVersion_ = maxProtocolVersion_;
                if ((bitField0_ & 0x00000008) != 0) {
                    cipherSuites_ = cipherSuites_.getUnmodifiableView();
                    bitField0_ = (bitField0_ & ~0x00000008);
                }
                result.cipherSuites_ = cipherSuites_;
                // Tells the base builder the result has been built, so it can reset its change
                // tracking.
                onBuilt();
                return result;
            }

            /**
             * Returns a separate builder holding the same field values, narrowed to this type.
             */
            @Override
            public TLSOptions.Builder clone() {
                return super.clone();
            }

            /**
             * The reflective setters and clearers below only narrow the return type to this
             * Builder for chaining.
             */
            @Override
            public TLSOptions.Builder setField(
                    Descriptors.FieldDescriptor field,
                    Object value) {
                return super.setField(field, value);
            }

            @Override
            public TLSOptions.Builder clearField(
                    Descriptors.FieldDescriptor field) {
                return super.clearField(field);
            }

            @Override
            public TLSOptions.Builder clearOneof(
                    Descriptors.OneofDescriptor oneof) {
                return super.clearOneof(oneof);
            }

            @Override
            public TLSOptions.Builder setRepeatedField(
                    Descriptors.FieldDescriptor field,
                    int index, Object value) {
                return super.setRepeatedField(field, index, value);
            }

            @Override
            public TLSOptions.Builder addRepeatedField(
                    Descriptors.FieldDescriptor field,
                    Object value) {
                return super.addRepeatedField(field, value);
            }

            /**
             * A TLSOptions argument takes the typed merge. Any other message goes to the
             * reflective merge in the superclass.
             */
            @Override
            public TLSOptions.Builder mergeFrom(Message other) {
                if (other instanceof TLSOptions) {
                    return mergeFrom((TLSOptions) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            /**
             * A singular field from other overwrites this builder's value only when it is
             * non-default, so a merge cannot reset a field to false, 0 or empty. Lists are
             * appended. For example, subject alt names [a] merged with [b, c] give [a, b, c].
             */
            public TLSOptions.Builder mergeFrom(TLSOptions other) {
                // The default instance carries nothing non-default, so merging it would change
                // nothing.
                if (other == TLSOptions.getDefaultInstance()) {
                    return this;
                }
                // Only true is copied. A false in other leaves a true here untouched.
                if (other.getHttpsRedirect()) {
                    setHttpsRedirect(other.getHttpsRedirect());
                }
                if (other.mode_ != 0) {
                    setModeValue(other.getModeValue());
                }
                if (!other.getServerCertificate().isEmpty()) {
                    serverCertificate_ = other.serverCertificate_;
                    onChanged();
                }
                if (!other.getPrivateKey().isEmpty()) {
                    privateKey_ = other.privateKey_;
                    onChanged();
                }
                if (!other.getCaCertificates().isEmpty()) {
                    caCertificates_ = other.caCertificates_;
                    onChanged();
                }
                if (!other.getCredentialName().isEmpty()) {
                    credentialName_ = other.credentialName_;
                    onChanged();
                }
                // When this list is empty, other's read-only list is shared outright and the bit
                // is cleared, so a later edit copies it first. Otherwise this list is made mutable
                // and extended.
                if (!other.subjectAltNames_.isEmpty()) {
                    if (subjectAltNames_.isEmpty()) {
                        subjectAltNames_ = other.subjectAltNames_;
                        bitField0_ = (bitField0_ & ~0x00000001);
                    } else {
                        ensureSubjectAltNamesIsMutable();
                        subjectAltNames_.addAll(other.subjectAltNames_);
                    }
                    onChanged();
                }
                if (!other.verifyCertificateSpki_.isEmpty()) {
                    if (verifyCertificateSpki_.isEmpty()) {
                        verifyCertificateSpki_ = other.verifyCertificateSpki_;
                        bitField0_ = (bitField0_ & ~0x00000002);
                    } else {
                        ensureVerifyCertificateSpkiIsMutable();
                        verifyCertificateSpki_.addAll(other.verifyCertificateSpki_);
                    }
                    onChanged();
                }
                if (!other.verifyCertificateHash_.isEmpty()) {
                    if (verifyCertificateHash_.isEmpty()) {
                        verifyCertificateHash_ = other.verifyCertificateHash_;
                        bitField0_ = (bitField0_ & ~0x00000004);
                    } else {
                        ensureVerifyCertificateHashIsMutable();
                        verifyCertificateHash_.addAll(other.verifyCertificateHash_);
                    }
                    onChanged();
                }
                if (other.minProtocolVersion_ != 0) {
                    setMinProtocolVersionValue(other.getMinProtocolVersionValue());
                }
                if (other.maxProtocolVersion_ != 0) {
                    setMaxProtocolVersionValue(other.getMaxProtocolVersionValue());
                }
                if (!other.cipherSuites_.isEmpty()) {
                    if (cipherSuites_.isEmpty()) {
                        cipherSuites_ = other.cipherSuites_;
                        bitField0_ = (bitField0_ & ~0x00000008);
                    } else {
                        ensureCipherSuitesIsMutable();
                        cipherSuites_.addAll(other.cipherSuites_);
                    }
                    onChanged();
                }
                // Unknown fields from other are merged into this builder's own unknown fields.
                this.mergeUnknownFields(other.unknownFields);
                onChanged();
                return this;
            }

            @Override
            public final boolean isInitialized() {
                return true;
            }

            /**
             * If parsing fails, the fields read so far are still merged in the finally block
             * before the exception is rethrown, so the builder can be left partly updated.
             */
            @Override
            public TLSOptions.Builder mergeFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                TLSOptions parsedMessage = null;
                try {
                    parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (TLSOptions) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            /**
             * Copy-on-write flags: 0x1 subject alt names, 0x2 SPKI, 0x4 hash, 0x8 cipher suites. A
             * set bit means the list is private to this builder and may be written.
             */
            private int bitField0_;

            private boolean httpsRedirect_;

            @Override
            public boolean getHttpsRedirect() {
                return httpsRedirect_;
            }

            public TLSOptions.Builder setHttpsRedirect(boolean value) {
                httpsRedirect_ = value;
                onChanged();
                return this;
            }

            public TLSOptions.Builder clearHttpsRedirect() {
                httpsRedirect_ = false;
                onChanged();
                return this;
            }

            private int mode_ = 0;

            @Override
            public int getModeValue() {
                return mode_;
            }

            /**
             * Accepts any int, including numbers with no TLSmode constant. getMode would then
             * return UNRECOGNIZED.
             */
            public TLSOptions.Builder setModeValue(int value) {
                mode_ = value;
                onChanged();
                return this;
            }

            @Override
            public TLSmode getMode() {
                TLSmode result = TLSmode.valueOf(mode_);
                return result == null ? TLSmode.UNRECOGNIZED : result;
            }

            /**
             * Stores the constant's number. Passing UNRECOGNIZED throws IllegalArgumentException
             * from getNumber before anything changes.
             */
            public TLSOptions.Builder setMode(TLSmode value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                mode_ = value.getNumber();
                onChanged();
                return this;
            }

            /**
             * 0 is PASSTHROUGH, the default that writeTo omits.
             */
            public TLSOptions.Builder clearMode() {
                mode_ = 0;
                onChanged();
                return this;
            }

            /**
             * Same lazy String/ByteString holder as in the message. buildPartial hands over
             * whichever form is stored.
             */
            private Object serverCertificate_ = "";

            @Override
            public String getServerCertificate() {
                Object ref = serverCertificate_;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();
                    serverCertificate_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            @Override
            public ByteString getServerCertificateBytes() {
                Object ref = serverCertificate_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);
                    serverCertificate_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            public TLSOptions.Builder setServerCertificate(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                serverCertificate_ = value;
                onChanged();
                return this;
            }

            public TLSOptions.Builder clearServerCertificate() {
                // Takes the value from the default instance, which is the empty string set by its
                // constructor.
                serverCertificate_ = TLSOptions.getDefaultInstance().getServerCertificate();
                onChanged();
                return this;
            }

            /**
             * checkByteStringIsUtf8 throws IllegalArgumentException for malformed UTF-8, so a
             * stored ByteString can later be decoded by the String getter.
             */
            public TLSOptions.Builder setServerCertificateBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                TLSOptions.checkByteStringIsUtf8(value);
                serverCertificate_ = value;
                onChanged();
                return this;
            }

            private Object privateKey_ = "";

            @Override
            public String getPrivateKey() {
                Object ref = privateKey_;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();
                    privateKey_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            @Override
            public ByteString getPrivateKeyBytes() {
                Object ref = privateKey_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);
                    privateKey_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            /**
             * Rejects null, since the lazy getters cast the stored object to String or ByteString.
             */
            public TLSOptions.Builder setPrivateKey(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                privateKey_ = value;
                onChanged();
                return this;
            }

            public TLSOptions.Builder clearPrivateKey() {
                privateKey_ = TLSOptions.getDefaultInstance().getPrivateKey();
                onChanged();
                return this;
            }

            public TLSOptions.Builder setPrivateKeyBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                // The same UTF-8 check as for the server certificate is applied before storing the
                // raw bytes.
                TLSOptions.checkByteStringIsUtf8(value);
                privateKey_ = value;
                onChanged();
                return this;
            }

            private Object caCertificates_ = "";

            @Override
            public String getCaCertificates() {
                Object ref = caCertificates_;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();
                    caCertificates_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            @Override
            public ByteString getCaCertificatesBytes() {
                Object ref = caCertificates_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);
                    caCertificates_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            /**
             * Null is rejected. An empty string is accepted and, being the default, is not written
             * by writeTo.
             */
            public TLSOptions.Builder setCaCertificates(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                caCertificates_ = value;
                onChanged();
                return this;
            }

            public TLSOptions.Builder clearCaCertificates() {
                caCertificates_ = TLSOptions.getDefaultInstance().getCaCertificates();
                onChanged();
                return this;
            }

            /**
             * UTF-8 is checked before the bytes are stored.
             */
            public TLSOptions.Builder setCaCertificatesBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                TLSOptions.checkByteStringIsUtf8(value);
                caCertificates_ = value;
                onChanged();
                return this;
            }

            private Object credentialName_ = "";

            @Override
            public String getCredentialName() {
                Object ref = credentialName_;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();
                    credentialName_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            @Override
            public ByteString getCredentialNameBytes() {
                Object ref = credentialName_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);
                    credentialName_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            /**
             * An empty value behaves like cleared: mergeFrom and writeTo both treat it as unset.
             */
            public TLSOptions.Builder setCredentialName(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                credentialName_ = value;
                onChanged();
                return this;
            }

            public TLSOptions.Builder clearCredentialName() {
                credentialName_ = TLSOptions.getDefaultInstance().getCredentialName();
                onChanged();
                return this;
            }

            /**
             * UTF-8 is checked before the bytes are stored.
             */
            public TLSOptions.Builder setCredentialNameBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                TLSOptions.checkByteStringIsUtf8(value);
                credentialName_ = value;
                onChanged();
                return this;
            }

            private LazyStringList subjectAltNames_ = LazyStringArrayList.EMPTY;

            /**
             * Copies the current contents, whether the shared empty list or a list shared by
             * buildPartial or mergeFrom, into a new private list on the first write, then sets bit
             * 0x1.
             */
            private void ensureSubjectAltNamesIsMutable() {
                if ((bitField0_ & 0x00000001) == 0) {
                    subjectAltNames_ = new LazyStringArrayList(subjectAltNames_);
                    bitField0_ |= 0x00000001;
                }
            }

            @Override
            public ProtocolStringList getSubjectAltNamesList() {
                // Wrapped in an unmodifiable view so that callers cannot write to the builder's
                // list around the copy-on-write bit.
                return subjectAltNames_.getUnmodifiableView();
            }

            @Override
            public int getSubjectAltNamesCount() {
                return subjectAltNames_.size();
            }

            @Override
            public String getSubjectAltNames(int index) {
                return subjectAltNames_.get(index);
            }

            @Override
            public ByteString getSubjectAltNamesBytes(int index) {
                return subjectAltNames_.getByteString(index);
            }

            /**
             * Index bounds follow List.set: an index outside the current size throws
             * IndexOutOfBoundsException.
             */
            public TLSOptions.Builder setSubjectAltNames(int index, String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureSubjectAltNamesIsMutable();
                subjectAltNames_.set(index, value);
                onChanged();
                return this;
            }

            public TLSOptions.Builder addSubjectAltNames(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureSubjectAltNamesIsMutable();
                subjectAltNames_.add(value);
                onChanged();
                return this;
            }

            /**
             * The list is made private first, because addAll writes into it directly.
             */
            public TLSOptions.Builder addAllSubjectAltNames(Iterable<String> values) {
                ensureSubjectAltNamesIsMutable();
                AbstractMessageLite.Builder.addAll(values, subjectAltNames_);
                onChanged();
                return this;
            }

            /**
             * Returns to the shared empty list and clears the bit, so the next add copies again.
             */
            public TLSOptions.Builder clearSubjectAltNames() {
                subjectAltNames_ = LazyStringArrayList.EMPTY;
                bitField0_ = (bitField0_ & ~0x00000001);
                onChanged();
                return this;
            }

            /**
             * Stores the element in ByteString form after the UTF-8 check. getSubjectAltNames
             * decodes it on read.
             */
            public TLSOptions.Builder addSubjectAltNamesBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                TLSOptions.checkByteStringIsUtf8(value);
                ensureSubjectAltNamesIsMutable();
                subjectAltNames_.add(value);
                onChanged();
                return this;
            }

            private LazyStringList verifyCertificateSpki_ = LazyStringArrayList.EMPTY;

            /**
             * Copy-on-write for the SPKI list under bit 0x2, the same pattern as subject alt
             * names.
             */
            private void ensureVerifyCertificateSpkiIsMutable() {
                if ((bitField0_ & 0x00000002) == 0) {
                    verifyCertificateSpki_ = new LazyStringArrayList(verifyCertificateSpki_);
                    bitField0_ |= 0x00000002;
                }
            }

            @Override
            public ProtocolStringList getVerifyCertificateSpkiList() {
                // Read-only view of the builder's SPKI list.
                return verifyCertificateSpki_.getUnmodifiableView();
            }

            @Override
            public int getVerifyCertificateSpkiCount() {
                return verifyCertificateSpki_.size();
            }

            @Override
            public String getVerifyCertificateSpki(int index) {
                return verifyCertificateSpki_.get(index);
            }

            @Override
            public ByteString getVerifyCertificateSpkiBytes(int index) {
                return verifyCertificateSpki_.getByteString(index);
            }

            /**
             * Replaces one element, copying the list first if it is still shared.
             */
            public TLSOptions.Builder setVerifyCertificateSpki(int index, String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureVerifyCertificateSpkiIsMutable();
                verifyCertificateSpki_.set(index, value);
                onChanged();
                return this;
            }

            public TLSOptions.Builder addVerifyCertificateSpki(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureVerifyCertificateSpkiIsMutable();
                verifyCertificateSpki_.add(value);
                onChanged();
                return this;
            }

            /**
             * The list is made private before the values are appended into it.
             */
            public TLSOptions.Builder addAllVerifyCertificateSpki(Iterable<String> values) {
                ensureVerifyCertificateSpkiIsMutable();
                AbstractMessageLite.Builder.addAll(values, verifyCertificateSpki_);
                onChanged();
                return this;
            }

            /**
             * Reverts to the shared empty list and clears bit 0x2.
             */
            public TLSOptions.Builder clearVerifyCertificateSpki() {
                verifyCertificateSpki_ = LazyStringArrayList.EMPTY;
                bitField0_ = (bitField0_ & ~0x00000002);
                onChanged();
                return this;
            }

            public TLSOptions.Builder addVerifyCertificateSpkiBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                // UTF-8 check, then append in byte form.
                TLSOptions.checkByteStringIsUtf8(value);
                ensureVerifyCertificateSpkiIsMutable();
                verifyCertificateSpki_.add(value);
                onChanged();
                return this;
            }

            private LazyStringList verifyCertificateHash_ = LazyStringArrayList.EMPTY;

            /**
             * Copy-on-write for the hash list under bit 0x4.
             */
            private void ensureVerifyCertificateHashIsMutable() {
                if ((bitField0_ & 0x00000004) == 0) {
                    verifyCertificateHash_ = new LazyStringArrayList(verifyCertificateHash_);
                    bitField0_ |= 0x00000004;
                }
            }

            @Override
            public ProtocolStringList getVerifyCertificateHashList() {
                // Read-only view of the builder's hash list.
                return verifyCertificateHash_.getUnmodifiableView();
            }

            @Override
            public int getVerifyCertificateHashCount() {
                return verifyCertificateHash_.size();
            }

            @Override
            public String getVerifyCertificateHash(int index) {
                return verifyCertificateHash_.get(index);
            }

            @Override
            public ByteString getVerifyCertificateHashBytes(int index) {
                return verifyCertificateHash_.getByteString(index);
            }

            /**
             * Replaces one element after making the list private.
             */
            public TLSOptions.Builder setVerifyCertificateHash(int index, String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureVerifyCertificateHashIsMutable();
                verifyCertificateHash_.set(index, value);
                onChanged();
                return this;
            }

            public TLSOptions.Builder addVerifyCertificateHash(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureVerifyCertificateHashIsMutable();
                verifyCertificateHash_.add(value);
                onChanged();
                return this;
            }

            /**
             * The list is made private before the values are appended into it.
             */
            public TLSOptions.Builder addAllVerifyCertificateHash(Iterable<String> values) {
                ensureVerifyCertificateHashIsMutable();
                AbstractMessageLite.Builder.addAll(values, verifyCertificateHash_);
                onChanged();
                return this;
            }

            /**
             * Reverts to the shared empty list and clears bit 0x4.
             */
            public TLSOptions.Builder clearVerifyCertificateHash() {
                verifyCertificateHash_ = LazyStringArrayList.EMPTY;
                bitField0_ = (bitField0_ & ~0x00000004);
                onChanged();
                return this;
            }

            public TLSOptions.Builder addVerifyCertificateHashBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                // UTF-8 check, then append in byte form.
                TLSOptions.checkByteStringIsUtf8(value);
                ensureVerifyCertificateHashIsMutable();
                verifyCertificateHash_.add(value);
                onChanged();
                return this;
            }

            private int minProtocolVersion_ = 0;

            @Override
            public int getMinProtocolVersionValue() {
                return minProtocolVersion_;
            }

            /**
             * Accepts any int, with no range check against TLSProtocol.
             */
            public TLSOptions.Builder setMinProtocolVersionValue(int value) {
                minProtocolVersion_ = value;
                onChanged();
                return this;
            }

            @Override
            public TLSProtocol getMinProtocolVersion() {
                TLSProtocol result = TLSProtocol.valueOf(minProtocolVersion_);
                return result == null ? TLSProtocol.UNRECOGNIZED : result;
            }

            /**
             * Stores the constant's number. UNRECOGNIZED throws IllegalArgumentException from
             * getNumber.
             */
            public TLSOptions.Builder setMinProtocolVersion(TLSProtocol value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                minProtocolVersion_ = value.getNumber();
                onChanged();
                return this;
            }

            /**
             * 0 is TLS_AUTO, which writeTo omits.
             */
            public TLSOptions.Builder clearMinProtocolVersion() {
                minProtocolVersion_ = 0;
                onChanged();
                return this;
            }

            private int maxProtocolVersion_ = 0;

            @Override
            public int getMaxProtocolVersionValue() {
                return maxProtocolVersion_;
            }

            /**
             * Accepts any int, with no range check against TLSProtocol.
             */
            public TLSOptions.Builder setMaxProtocolVersionValue(int value) {
                maxProtocolVersion_ = value;
                onChanged();
                return this;
            }

            @Override
            public TLSProtocol getMaxProtocolVersion() {
                TLSProtocol result = TLSProtocol.valueOf(maxProtocolVersion_);
                return result == null ? TLSProtocol.UNRECOGNIZED : result;
            }

            /**
             * UNRECOGNIZED is rejected by getNumber before the field changes.
             */
            public TLSOptions.Builder setMaxProtocolVersion(TLSProtocol value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                maxProtocolVersion_ = value.getNumber();
                onChanged();
                return this;
            }

            /**
             * Resets to TLS_AUTO, 0.
             */
            public TLSOptions.Builder clearMaxProtocolVersion() {
                maxProtocolVersion_ = 0;
                onChanged();
                return this;
            }

            private LazyStringList cipherSuites_ = LazyStringArrayList.EMPTY;

            /**
             * Copy-on-write for cipher suites under bit 0x8.
             */
            private void ensureCipherSuitesIsMutable() {
                if ((bitField0_ & 0x00000008) == 0) {
                    cipherSuites_ = new LazyStringArrayList(cipherSuites_);
                    bitField0_ |= 0x00000008;
                }
            }

            @Override
            public ProtocolStringList getCipherSuitesList() {
                // Read-only view of the builder's cipher suite list.
                return cipherSuites_.getUnmodifiableView();
            }

            @Override
            public int getCipherSuitesCount() {
                return cipherSuites_.size();
            }

            @Override
            public String getCipherSuites(int index) {
                return cipherSuites_.get(index);
            }

            @Override
            public ByteString getCipherSuitesBytes(int index) {
                return cipherSuites_.getByteString(index);
            }

            /**
             * Replaces one element after making the list private. An out-of-range index throws.
             */
            public TLSOptions.Builder setCipherSuites(int index, String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureCipherSuitesIsMutable();
                cipherSuites_.set(index, value);
                onChanged();
                return this;
            }

            public TLSOptions.Builder addCipherSuites(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureCipherSuitesIsMutable();
                cipherSuites_.add(value);
                onChanged();
                return this;
            }

            /**
             * The list is made private before the values are appended into it.
             */
            public TLSOptions.Builder addAllCipherSuites(Iterable<String> values) {
                ensureCipherSuitesIsMutable();
                AbstractMessageLite.Builder.addAll(values, cipherSuites_);
                onChanged();
                return this;
            }

            /**
             * Reverts to the shared empty list and clears bit 0x8.
             */
            public TLSOptions.Builder clearCipherSuites() {
                cipherSuites_ = LazyStringArrayList.EMPTY;
                bitField0_ = (bitField0_ & ~0x00000008);
                onChanged();
                return this;
            }

            public TLSOptions.Builder addCipherSuitesBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                // UTF-8 check, then append in byte form.
                TLSOptions.checkByteStringIsUtf8(value);
                ensureCipherSuitesIsMutable();
                cipherSuites_.add(value);
                onChanged();
                return this;
            }

            /**
             * Replaces the builder's unknown fields wholesale. The merge variant below combines
             * them instead.
             */
            @Override
            public final TLSOptions.Builder setUnknownFields(
                    final UnknownFieldSet unknownFields) {
                return super.setUnknownFields(unknownFields);
            }

            @Override
            public final TLSOptions.Builder mergeUnknownFields(
                    final UnknownFieldSet unknownFields) {
                return super.mergeUnknownFields(unknownFields);
            }
        }

        /**
         * Shared instance with all defaults. newBuilder starts from it, clear methods read
         * defaults from it, and mergeFrom short-circuits on it.
         */
        private static final TLSOptions DEFAULT_INSTANCE = new TLSOptions();

        public static TLSOptions getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        /**
         * Each parse creates a new TLSOptions through the stream constructor. parsePartialFrom
         * skips the initialization check that the AbstractParser parseFrom methods perform
         * afterwards.
         */
        private static final Parser<TLSOptions>
                PARSER = new AbstractParser<TLSOptions>() {
            @Override
            public TLSOptions parsePartialFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                return new TLSOptions(input, extensionRegistry);
            }
        };

        /**
         * Also used by Server's stream constructor to read a nested tls entry.
         */
        public static Parser<TLSOptions> parser() {
            return PARSER;
        }

        @Override
        public Parser<TLSOptions> getParserForType() {
            return PARSER;
        }

        @Override
        public TLSOptions getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }
    }

    /**
     * Presence test for port. getPort alone cannot tell an unset port from one set to Port's
     * defaults.
     */
    @Override
    public boolean hasPort() {
        return port_ != null;
    }

    /**
     * Substitutes Port's default instance when unset, so callers can read fields without a null
     * check.
     */
    @Override
    public Port getPort() {
        return port_ == null ? Port.getDefaultInstance() : port_;
    }

    /**
     * The message itself is already read-only, so it serves as its own OrBuilder.
     */
    @Override
    public PortOrBuilder getPortOrBuilder() {
        return getPort();
    }

    /**
     * Lazy decode with the same caching rule as TLSOptions.getServerCertificate.
     */
    @Override
    public String getBind() {
        Object ref = bind_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            bind_ = s;
            return s;
        }
    }

    /**
     * Encodes once and caches. writeTo and getSerializedSize call it for the emptiness test on
     * field 4.
     */
    @Override
    public ByteString getBindBytes() {
        Object ref = bind_;
        if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String) ref);
            bind_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    /**
     * Returns the stored list, which is the shared empty list or a frozen view.
     */
    @Override
    public ProtocolStringList getHostsList() {
        return hosts_;
    }

    @Override
    public int getHostsCount() {
        return hosts_.size();
    }

    @Override
    public String getHosts(int index) {
        return hosts_.get(index);
    }

    @Override
    public ByteString getHostsBytes(int index) {
        return hosts_.getByteString(index);
    }

    /**
     * Presence test for tls, the same rule as hasPort.
     */
    @Override
    public boolean hasTls() {
        return tls_ != null;
    }

    /**
     * Substitutes TLSOptions' default instance when unset.
     */
    @Override
    public TLSOptions getTls() {
        return tls_ == null ? TLSOptions.getDefaultInstance() : tls_;
    }

    @Override
    public TLSOptionsOrBuilder getTlsOrBuilder() {
        return getTls();
    }

    /**
     * Lazy decode, cached back into defaultEndpoint_.
     */
    @Override
    public String getDefaultEndpoint() {
        Object ref = defaultEndpoint_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            defaultEndpoint_ = s;
            return s;
        }
    }

    /**
     * Encodes once and caches. It is used by the emptiness checks for field 5.
     */
    @Override
    public ByteString getDefaultEndpointBytes() {
        Object ref = defaultEndpoint_;
        if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String) ref);
            defaultEndpoint_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    private byte memoizedIsInitialized = -1;

    /**
     * No field is checked, so this resolves to true on the first call and stores 1.
     */
    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) {
            return true;
        }
        if (isInitialized == 0) {
            return false;
        }

        memoizedIsInitialized = 1;
        return true;
    }

    /**
     * Writes fields 1 to 5 in order, then unknown fields. A sub-message is written whenever it is
     * non-null, even if it equals its default. A port set to an empty Port is still written as tag
     * 10 with length 0, so its presence survives a round trip.
     */
    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if (port_ != null) {
            output.writeMessage(1, getPort());
        }
        for (int i = 0; i < hosts_.size(); i++) {
            GeneratedMessageV3.writeString(output, 2, hosts_.getRaw(i));
        }
        if (tls_ != null) {
            output.writeMessage(3, getTls());
        }
        // Empty strings are skipped, so clearing bind and never setting it produce the same bytes.
        if (!getBindBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 4, bind_);
        }
        if (!getDefaultEndpointBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 5, defaultEndpoint_);
        }
        unknownFields.writeTo(output);
    }

    /**
     * Sizes match writeTo field for field. computeMessageSize counts the tag, the length prefix
     * and the nested message's own cached size.
     */
    @Override
    public int getSerializedSize() {
        int size = memoizedSize;
        if (size != -1) {
            return size;
        }

        size = 0;
        if (port_ != null) {
            size += CodedOutputStream.computeMessageSize(1, getPort());
        }
        {
            int dataSize = 0;
            for (int i = 0; i < hosts_.size(); i++) {
                dataSize += computeStringSizeNoTag(hosts_.getRaw(i));
            }
            size += dataSize;
            // One tag byte per host, since tag 18 fits in a single byte. For example, hosts "a"
            // and "bc" give (1+1)+(1+2)+2 = 7 bytes.
            size += 1 * getHostsList().size();
        }
        if (tls_ != null) {
            size += CodedOutputStream.computeMessageSize(3, getTls());
        }
        if (!getBindBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(4, bind_);
        }
        if (!getDefaultEndpointBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(5, defaultEndpoint_);
        }
        size += unknownFields.getSerializedSize();
        memoizedSize = size;
        return size;
    }

    /**
     * Presence is compared before content, so an unset port differs from a port set to Port's
     * default instance, even though getPort returns equal values for both.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Server)) {
            return super.equals(obj);
        }
        Server other = (Server) obj;

        if (hasPort() != other.hasPort()) {
            return false;
        }
        if (hasPort()) {
            if (!getPort()
                    .equals(other.getPort())) {
                return false;
            }
        }
        if (!getBind()
                .equals(other.getBind())) {
            return false;
        }
        if (!getHostsList()
                .equals(other.getHostsList())) {
            return false;
        }
        if (hasTls() != other.hasTls()) {
            return false;
        }
        if (hasTls()) {
            if (!getTls()
                    .equals(other.getTls())) {
                return false;
            }
        }
        if (!getDefaultEndpoint()
                .equals(other.getDefaultEndpoint())) {
            return false;
        }
        if (!unknownFields.equals(other.unknownFields)) {
            return false;
        }
        return true;
    }

    /**
     * Sub-messages contribute only when present and hosts only when non-empty, which agrees with
     * equals. Strings always contribute, and an empty string compares equal to an unset one.
     */
    @Override
    public int hashCode() {
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        if (hasPort()) {
            hash = (37 * hash) + PORT_FIELD_NUMBER;
            hash = (53 * hash) + getPort().hashCode();
        }
        hash = (37 * hash) + BIND_FIELD_NUMBER;
        hash = (53 * hash) + getBind().hashCode();
        if (getHostsCount() > 0) {
            hash = (37 * hash) + HOSTS_FIELD_NUMBER;
            hash = (53 * hash) + getHostsList().hashCode();
        }
        if (hasTls()) {
            hash = (37 * hash) + TLS_FIELD_NUMBER;
            hash = (53 * hash) + getTls().hashCode();
        }
        hash = (37 * hash) + DEFAULT_ENDPOINT_FIELD_NUMBER;
        hash = (53 * hash) + getDefaultEndpoint().hashCode();
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    /**
     * The parseFrom family delegates to PARSER, just as for TLSOptions. The nested tls is parsed
     * through TLSOptions.parser inside the stream constructor.
     */
    public static Server parseFrom(ByteBuffer data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static Server parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static Server parseFrom(ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static Server parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static Server parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static Server parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * parseWithIOException surfaces an underlying stream IOException directly instead of wrapping
     * it.
     */
    public static Server parseFrom(InputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static Server parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reads a varint length prefix, then that many bytes, allowing several Server messages in one
     * stream.
     */
    public static Server parseDelimitedFrom(InputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input);
    }

    public static Server parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static Server parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static Server parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Server.Builder newBuilderForType() {
        return newBuilder();
    }

    /**
     * Yields an empty Server.Builder by way of the default instance's toBuilder.
     */
    public static Server.Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Empty builder with the prototype's non-default fields merged in, sub-messages included.
     */
    public static Server.Builder newBuilder(Server prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Skips the merge for the default instance, which has nothing to copy.
     */
    @Override
    public Server.Builder toBuilder() {
        return this == DEFAULT_INSTANCE
                ? new Server.Builder() : new Server.Builder().mergeFrom(this);
    }

    /**
     * Builder nested under a parent, so that its edits propagate through onChanged.
     */
    @Override
    protected Server.Builder newBuilderForType(
            BuilderParent parent) {
        return new Server.Builder(parent);
    }

    /**
     * Holds port and tls as plain message fields until getPortBuilder or getTlsBuilder is called.
     * From then on, a SingleFieldBuilderV3 owns the value and the plain field is null. The port
     * and tls accessors check which of the two modes is active. hosts_ uses copy-on-write tracked
     * by bit 0x1.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Server.Builder> implements ServerOrBuilder {

        public static final Descriptors.Descriptor getDescriptor() {
            return GatewayOuterClass.internal_static_istio_networking_v1alpha3_Server_descriptor;
        }

        @Override
        protected FieldAccessorTable internalGetFieldAccessorTable() {
            return GatewayOuterClass.internal_static_istio_networking_v1alpha3_Server_fieldAccessorTable.ensureFieldAccessorsInitialized(
                    Server.class, Server.Builder.class);
        }

        private Builder() {
            maybeForceBuilderInitialization();
        }

        private Builder(BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }

        private void maybeForceBuilderInitialization() {
            if (Server.alwaysUseFieldBuilders) {
            }
        }

        /**
         * Drops both the plain value and any field builder for port and tls. Later access then
         * starts from an unset state rather than reusing a stale nested builder.
         */
        @Override
        public Server.Builder clear() {
            super.clear();
            if (portBuilder_ == null) {
                port_ = null;
            } else {
                port_ = null;
                portBuilder_ = null;
            }
            bind_ = "";
            hosts_ = LazyStringArrayList.EMPTY;
            // Clearing bit 0x1 marks hosts_ as shared again, so the next add copies instead of
            // writing into the shared empty list.
            bitField0_ = (bitField0_ & ~0x00000001);
            if (tlsBuilder_ == null) {
                tls_ = null;
            } else {
                tls_ = null;
                tlsBuilder_ = null;
            }
            defaultEndpoint_ = "";

            return this;
        }

        @Override
        public Descriptors.Descriptor
        getDescriptorForType() {
            return GatewayOuterClass.internal_static_istio_networking_v1alpha3_Server_descriptor;
        }

        @Override
        public Server getDefaultInstanceForType() {
            return Server.getDefaultInstance();
        }

        /**
         * isInitialized returns true for Server, so build returns the same result as buildPartial.
         */
        @Override
        public Server build() {
            Server result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        /**
         * A nested field builder, if one exists, is built into a finished sub-message here. The
         * hosts list is frozen and its bit cleared before being shared with the result.
         */
        @Override
        public Server buildPartial() {
            Server result = new Server(this);
            if (portBuilder_ == null) {
                result.port_ = port_;
            } else {
                result.port_ = portBuilder_.build();
            }
            result.bind_ = bind_;
            // Once shared, the list must not be written to. The cleared bit forces
            // ensureHostsIsMutable to copy it on the next edit.
            if ((bitField0_ & 0x00000001) != 0) {
                hosts_ = hosts_.getUnmodifiableView();
                bitField0_ = (bitField0_ & ~0x00000001);
            }
            result.hosts_ = hosts_;
            if (tlsBuilder_ == null) {
                result.tls_ = tls_;
            } else {
                result.tls_ = tlsBuilder_.build();
            }
            result.defaultEndpoint_ = defaultEndpoint_;
            onBuilt();
            return result;
        }

        @Override
        public Server.Builder clone() {
            return super.clone();
        }

        @Override
        public Server.Builder setField(
                Descriptors.FieldDescriptor field,
                Object value) {
            return super.setField(field, value);
        }

        @Override
        public Server.Builder clearField(
                Descriptors.FieldDescriptor field) {
            return super.clearField(field);
        }

        @Override
        public Server.Builder clearOneof(
                Descriptors.OneofDescriptor oneof) {
            return super.clearOneof(oneof);
        }

        @Override
        public Server.Builder setRepeatedField(
                Descriptors.FieldDescriptor field,
                int index, Object value) {
            return super.setRepeatedField(field, index, value);
        }

        @Override
        public Server.Builder addRepeatedField(
                Descriptors.FieldDescriptor field,
                Object value) {
            return super.addRepeatedField(field, value);
        }

        /**
         * A Server argument takes the typed merge, and any other message uses the superclass's
         * reflective merge.
         */
        @Override
        public Server.Builder mergeFrom(Message other) {
            if (other instanceof Server) {
                return mergeFrom((Server) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        /**
         * Sub-messages are merged recursively rather than replaced. For example, an existing TLS
         * with mode SIMPLE merged with an incoming TLS carrying only a credential name keeps
         * SIMPLE and gains the name. Strings overwrite only when other's value is non-empty.
         */
        public Server.Builder mergeFrom(Server other) {
            if (other == Server.getDefaultInstance()) {
                return this;
            }
            if (other.hasPort()) {
                mergePort(other.getPort());
            }
            // An empty bind in other leaves this builder's bind unchanged.
            if (!other.getBind().isEmpty()) {
                bind_ = other.bind_;
                onChanged();
            }
            // Hosts are appended. If this list is empty, other's read-only list is shared and the
            // bit cleared; otherwise the list is made private and extended, so [x] merged with [y]
            // gives [x, y].
            if (!other.hosts_.isEmpty()) {
                if (hosts_.isEmpty()) {
                    hosts_ = other.hosts_;
                    bitField0_ = (bitField0_ & ~0x00000001);
                } else {
                    ensureHostsIsMutable();
                    hosts_.addAll(other.hosts_);
                }
                onChanged();
            }
            if (other.hasTls()) {
                mergeTls(other.getTls());
            }
            if (!other.getDefaultEndpoint().isEmpty()) {
                defaultEndpoint_ = other.defaultEndpoint_;
                onChanged();
            }
            // Unknown fields from other are merged into this builder's own unknown fields.
            this.mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            return true;
        }

        /**
         * On a parse error the fields read before the failure are still merged in the finally
         * block, and then the exception propagates.
         */
        @Override
        public Server.Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            Server parsedMessage = null;
            try {
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (Server) e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        /**
         * Bit 0x1 marks hosts_ as private to this builder and writable.
         */
        private int bitField0_;

        /**
         * Meaningful only while portBuilder_ is null. getPortFieldBuilder nulls it when handing
         * the value to the field builder.
         */
        private Port port_;

        /**
         * Created lazily by getPortFieldBuilder, and owns the port value from then on.
         */
        private SingleFieldBuilderV3<Port, Port.Builder, PortOrBuilder> portBuilder_;

        /**
         * A field builder counts as presence. Calling getPortBuilder alone therefore makes hasPort
         * true and causes a port to be written.
         */
        public boolean hasPort() {
            return (portBuilder_ != null) || (port_ != null);
        }

        /**
         * In builder mode, returns the field builder's current message; otherwise the plain value,
         * or Port's default when unset.
         */
        public Port getPort() {
            if (portBuilder_ == null) {
                return port_ == null ? Port.getDefaultInstance() : port_;
            } else {
                return portBuilder_.getMessage();
            }
        }

        /**
         * In plain mode a null value throws NullPointerException. In builder mode the value goes
         * to the field builder.
         */
        public Server.Builder setPort(Port value) {
            if (portBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                port_ = value;
                onChanged();
            } else {
                portBuilder_.setMessage(value);
            }

            return this;
        }

        /**
         * Builds builderForValue immediately, so later edits to that builder do not reach this
         * field.
         */
        public Server.Builder setPort(Port.Builder builderForValue) {
            if (portBuilder_ == null) {
                port_ = builderForValue.build();
                onChanged();
            } else {
                portBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }

        /**
         * With no port yet, value is adopted as is. Otherwise the two are merged into a new Port,
         * with value's non-default fields winning.
         */
        public Server.Builder mergePort(Port value) {
            if (portBuilder_ == null) {
                if (port_ != null) {
                    port_ =
                            Port.newBuilder(port_).mergeFrom(value).buildPartial();
                } else {
                    port_ = value;
                }
                onChanged();
            } else {
                portBuilder_.mergeFrom(value);
            }

            return this;
        }

        /**
         * Leaves builder mode as well, so a following getPortBuilder starts from Port's default.
         */
        public Server.Builder clearPort() {
            if (portBuilder_ == null) {
                port_ = null;
                onChanged();
            } else {
                port_ = null;
                portBuilder_ = null;
            }

            return this;
        }

        /**
         * Switches to builder mode and returns a nested builder whose edits flow into this one.
         * hasPort becomes true.
         */
        public Port.Builder getPortBuilder() {

            onChanged();
            return getPortFieldBuilder().getBuilder();
        }

        /**
         * Reads through the field builder when present, without building a message.
         */
        public PortOrBuilder getPortOrBuilder() {
            if (portBuilder_ != null) {
                return portBuilder_.getMessageOrBuilder();
            } else {
                return port_ == null ?
                        Port.getDefaultInstance() : port_;
            }
        }

        /**
         * Seeded with the current port, or Port's default, and with this builder as parent for
         * change notification. port_ is then nulled so that the field builder is the single holder
         * of the value.
         */
        private SingleFieldBuilderV3<Port, Port.Builder, PortOrBuilder>
        getPortFieldBuilder() {
            if (portBuilder_ == null) {
                portBuilder_ = new SingleFieldBuilderV3<Port, Port.Builder, PortOrBuilder>(
                        getPort(),
                        getParentForChildren(),
                        isClean());
                port_ = null;
            }
            return portBuilder_;
        }

        /**
         * Same lazy String/ByteString holder as Server.bind_. buildPartial copies whichever form
         * it holds.
         */
        private Object bind_ = "";

        public String getBind() {
            Object ref = bind_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                bind_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        public ByteString getBindBytes() {
            Object ref = bind_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                bind_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public Server.Builder setBind(
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            bind_ = value;
            onChanged();
            return this;
        }

        /**
         * Resets to the default instance's bind, which is the empty string.
         */
        public Server.Builder clearBind() {

            bind_ = getDefaultInstance().getBind();
            onChanged();
            return this;
        }

        /**
         * checkByteStringIsUtf8 throws IllegalArgumentException for malformed bytes before
         * anything is stored.
         */
        public Server.Builder setBindBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            checkByteStringIsUtf8(value);

            bind_ = value;
            onChanged();
            return this;
        }

        /**
         * Starts as the shared empty list. ensureHostsIsMutable copies it before the first write.
         */
        private LazyStringList hosts_ = LazyStringArrayList.EMPTY;

        /**
         * Copies the current hosts into a private list and sets bit 0x1. Later writes skip the
         * copy until buildPartial or clearHosts clears the bit.
         */
        private void ensureHostsIsMutable() {
            if ((bitField0_ & 0x00000001) == 0) {
                hosts_ = new LazyStringArrayList(hosts_);
                bitField0_ |= 0x00000001;
            }
        }

        /**
         * Read-only view, so hosts cannot be written to without going through the copy-on-write
         * check.
         */
        public ProtocolStringList
        getHostsList() {
            return hosts_.getUnmodifiableView();
        }

        public int getHostsCount() {
            return hosts_.size();
        }

        public String getHosts(int index) {
            return hosts_.get(index);
        }

        public ByteString
        getHostsBytes(int index) {
            return hosts_.getByteString(index);
        }

        /**
         * Replaces the host at index after making the list private. An out-of-range index throws
         * IndexOutOfBoundsException.
         */
        public Server.Builder setHosts(
                int index,
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            ensureHostsIsMutable();
            hosts_.set(index, value);
            onChanged();
            return this;
        }

        /**
         * Null is rejected, since writeTo and the getters expect String or ByteString elements.
         */
        public Server.Builder addHosts(
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            ensureHostsIsMutable();
            hosts_.add(value);
            onChanged();
            return this;
        }

        /**
         * The list is made private before the values are appended into it.
         */
        public Server.Builder addAllHosts(
                Iterable<String> values) {
            ensureHostsIsMutable();
            AbstractMessageLite.Builder.addAll(
                    values, hosts_);
            onChanged();
            return this;
        }

        /**
         * Returns to the shared empty list and clears bit 0x1.
         */
        public Server.Builder clearHosts() {
            hosts_ = LazyStringArrayList.EMPTY;
            bitField0_ = (bitField0_ & ~0x00000001);
            onChanged();
            return this;
        }

        /**
         * Stores the element as bytes after the UTF-8 check. getHosts decodes it on read.
         */
        public Server.Builder addHostsBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            checkByteStringIsUtf8(value);
            ensureHostsIsMutable();
            hosts_.add(value);
            onChanged();
            return this;
        }

        /**
         * Meaningful only while tlsBuilder_ is null. getTlsFieldBuilder nulls it on hand-over.
         */
        private TLSOptions tls_;

        /**
         * Created lazily by getTlsFieldBuilder, and owns the TLS value from then on.
         */
        private SingleFieldBuilderV3<TLSOptions, TLSOptions.Builder, TLSOptionsOrBuilder> tlsBuilder_;

        /**
         * A field builder counts as presence, so getTlsBuilder alone makes hasTls true.
         */
        public boolean hasTls() {
            return (tlsBuilder_ != null) || (tls_ != null);
        }

        /**
         * In builder mode, returns the field builder's current message; otherwise the plain value,
         * or TLSOptions' default when unset.
         */
        public TLSOptions getTls() {
            if (tlsBuilder_ == null) {
                return tls_ == null ? TLSOptions.getDefaultInstance() : tls_;
            } else {
                return tlsBuilder_.getMessage();
            }
        }

        /**
         * In plain mode a null value throws NullPointerException. In builder mode the value is
         * handed to the field builder.
         */
        public Server.Builder setTls(TLSOptions value) {
            if (tlsBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                tls_ = value;
                onChanged();
            } else {
                tlsBuilder_.setMessage(value);
            }

            return this;
        }

        /**
         * Builds the given builder at once. Later edits to it are not seen here.
         */
        public Server.Builder setTls(TLSOptions.Builder builderForValue) {
            if (tlsBuilder_ == null) {
                tls_ = builderForValue.build();
                onChanged();
            } else {
                tlsBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }

        /**
         * With an existing value, TLSOptions.Builder.mergeFrom rules apply: non-default scalars
         * overwrite and lists append. With none, value is adopted unchanged.
         */
        public Server.Builder mergeTls(TLSOptions value) {
            if (tlsBuilder_ == null) {
                if (tls_ != null) {
                    tls_ =
                            TLSOptions.newBuilder(tls_).mergeFrom(value).buildPartial();
                } else {
                    tls_ = value;
                }
                onChanged();
            } else {
                tlsBuilder_.mergeFrom(value);
            }

            return this;
        }

        /**
         * Leaves builder mode too, so hasTls turns false.
         */
        public Server.Builder clearTls() {
            if (tlsBuilder_ == null) {
                tls_ = null;
                onChanged();
            } else {
                tls_ = null;
                tlsBuilder_ = null;
            }

            return this;
        }

        /**
         * Switches to builder mode. Edits through the returned builder reach this Server.Builder
         * as its nested child.
         */
        public TLSOptions.Builder getTlsBuilder() {

            onChanged();
            return getTlsFieldBuilder().getBuilder();
        }

        /**
         * Reads through the field builder when present, without building a message.
         */
        public TLSOptionsOrBuilder getTlsOrBuilder() {
            if (tlsBuilder_ != null) {
                return tlsBuilder_.getMessageOrBuilder();
            } else {
                return tls_ == null ?
                        TLSOptions.getDefaultInstance() : tls_;
            }
        }

        /**
         * Seeded with the current TLS value, or the default, and linked to this builder as parent.
         * tls_ is nulled so that the field builder alone holds the value.
         */
        private SingleFieldBuilderV3<TLSOptions, TLSOptions.Builder, TLSOptionsOrBuilder>
        getTlsFieldBuilder() {
            if (tlsBuilder_ == null) {
                tlsBuilder_ = new SingleFieldBuilderV3<TLSOptions, TLSOptions.Builder, TLSOptionsOrBuilder>(
                        getTls(),
                        getParentForChildren(),
                        isClean());
                tls_ = null;
            }
            return tlsBuilder_;
        }

        /**
         * Lazy String/ByteString holder, copied as is by buildPartial.
         */
        private Object defaultEndpoint_ = "";

        public String getDefaultEndpoint() {
            Object ref = defaultEndpoint_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                defaultEndpoint_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        public ByteString getDefaultEndpointBytes() {
            Object ref = defaultEndpoint_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                defaultEndpoint_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * Null is rejected. An empty string is accepted and is treated as unset by writeTo and
         * mergeFrom.
         */
        public Server.Builder setDefaultEndpoint(
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            defaultEndpoint_ = value;
            onChanged();
            return this;
        }

        /**
         * Resets to the default instance's value, the empty string.
         */
        public Server.Builder clearDefaultEndpoint() {

            defaultEndpoint_ = getDefaultInstance().getDefaultEndpoint();
            onChanged();
            return this;
        }

        /**
         * UTF-8 is validated before the bytes are stored.
         */
        public Server.Builder setDefaultEndpointBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            checkByteStringIsUtf8(value);

            defaultEndpoint_ = value;
            onChanged();
            return this;
        }

        /**
         * Replaces the unknown field set wholesale, unlike mergeUnknownFields below, which
         * combines sets.
         */
        @Override
        public final Server.Builder setUnknownFields(
                final UnknownFieldSet unknownFields) {
            return super.setUnknownFields(unknownFields);
        }

        @Override
        public final Server.Builder mergeUnknownFields(
                final UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }
    }

    // @@protoc_insertion_point(class_scope:istio.networking.v1alpha3.Server)
    private static final Server DEFAULT_INSTANCE;
    static {
        // Built through the no-arg constructor, so it has empty strings, no hosts, and null port
        // and tls.
        DEFAULT_INSTANCE = new Server();
    }

    /**
     * Shared instance returned by getPort-style fallbacks elsewhere and used as the starting point
     * for newBuilder.
     */
    public static Server getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Each parse creates a new Server through the stream constructor. parsePartialFrom leaves the
     * initialization check to the AbstractParser parseFrom methods.
     */
    private static final Parser<Server>
            PARSER = new AbstractParser<Server>() {
        @Override
        public Server parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new Server(input, extensionRegistry);
        }
    };

    /**
     * Static access to the parser, for callers that read Server messages nested in other messages.
     */
    public static Parser<Server> parser() {
        return PARSER;
    }

    /**
     * Instance-level access to the same parser, for code that holds only a message reference.
     */
    @Override
    public Parser<Server> getParserForType() {
        return PARSER;
    }

    /**
     * Returns the shared default rather than a new empty Server.
     */
    @Override
    public Server getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

}
