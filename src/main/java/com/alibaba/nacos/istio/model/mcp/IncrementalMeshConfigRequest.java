/*
 * Holds one protocol buffer message with a nested sink node, a type URL string, a string-to-string
 * map of initial resource versions, a response nonce string and a google.rpc.Status error detail,
 * and converts it to and from the protobuf wire format. Immutable instances come either from the
 * private stream constructor, which PARSER and every static parseFrom overload go through, or from
 * Builder.buildPartial, which copies the builder's fields across and freezes the map. Builder
 * keeps each message-typed field either as a plain value or, once a nested builder is requested,
 * inside a SingleFieldBuilderV3, and each accessor checks which of the two is in use. String
 * fields are stored as either String or ByteString and converted lazily, with the converted form
 * cached. Serialized size and hash code are computed once and then memoized on the instance.
 */
package com.alibaba.nacos.istio.model.mcp;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MapEntry;
import com.google.protobuf.MapField;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;
import com.google.protobuf.WireFormat;
import com.google.rpc.Status;
import com.google.rpc.StatusOrBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Map;

/**
 * Protobuf type {@code istio.mcp.v1alpha1.IncrementalMeshConfigRequest}
 */
public final class IncrementalMeshConfigRequest extends GeneratedMessageV3
        implements IncrementalMeshConfigRequestOrBuilder {
    private static final long serialVersionUID = 0L;

    /**
     * Used by Builder.buildPartial; the superclass constructor takes over the builder's unknown
     * fields, and buildPartial then assigns the declared fields directly on the new instance.
     */
    private IncrementalMeshConfigRequest(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    /**
     * Sets both string fields to the empty string, the proto3 default, so their getters never see
     * null; the message fields and the map stay null, which the accessors read as unset or empty.
     * Backs DEFAULT_INSTANCE and starts the stream constructor.
     */
    private IncrementalMeshConfigRequest() {
        typeUrl_ = "";
        responseNonce_ = "";
    }

    /**
     * Called by the protobuf runtime when it needs a fresh empty instance of this type, for
     * example during reflective operations.
     */
    @Override
    protected Object newInstance(UnusedPrivateParameter unused) {
        return new IncrementalMeshConfigRequest();
    }

    /**
     * Fields read from the wire whose numbers this type does not declare; writeTo emits them
     * again, so they survive a parse and serialize round trip.
     */
    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    /**
     * Reads tag and value pairs until readTag returns 0 at end of input or parseUnknownField asks
     * to stop. A tag packs field number and wire type as number times 8 plus type; all five fields
     * here are length-delimited (type 2), so field 1 arrives as 10, field 2 as 18, field 3 as 26,
     * field 4 as 34 and field 5 as 42.
     */
    private IncrementalMeshConfigRequest(CodedInputStream input,
                                         ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        // A null registry is rejected before anything is read, even though the registry is only
        // passed on to the nested message reads.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        // Bit 0 records whether the map has been created during this parse, so the first map entry
        // allocates it and every later entry reuses it.
        int mutable_bitField0_ = 0;
        // Collects fields with unrecognized tags; the finally block turns it into
        // this.unknownFields whether parsing succeeds or fails.
        UnknownFieldSet.Builder unknownFields =
                UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    // Field 1. When sink_node occurs more than once in the same stream, the later
                    // occurrence is merged into the earlier one instead of replacing it; for
                    // example two occurrences that each set a different SinkNode subfield give one
                    // SinkNode with both set.
                    case 10: {
                        SinkNode.Builder subBuilder = null;
                        if (sinkNode_ != null) {
                            subBuilder = sinkNode_.toBuilder();
                        }
                        sinkNode_ = input.readMessage(SinkNode.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(sinkNode_);
                            sinkNode_ = subBuilder.buildPartial();
                        }

                        break;
                    }
                    case 18: {
                        // Field 2; a later occurrence overwrites an earlier one, and
                        // readStringRequireUtf8 throws InvalidProtocolBufferException on bytes
                        // that are not valid UTF-8.
                        typeUrl_ = input.readStringRequireUtf8();
                        break;
                    }
                    // Field 3. Each map entry arrives as its own small message holding a key and a
                    // value, so a map with three keys appears as three separate tag-26 records.
                    case 26: {
                        if ((mutable_bitField0_ & 0x00000001) == 0) {
                            initialResourceVersions_ = MapField.newMapField(
                                    InitialResourceVersionsDefaultEntryHolder.defaultEntry);
                            mutable_bitField0_ |= 0x00000001;
                        }
                        MapEntry<String, String>
                                initialResourceVersions__ = input.readMessage(
                                InitialResourceVersionsDefaultEntryHolder.defaultEntry.getParserForType(),
                                extensionRegistry);
                        // A later entry with a key already seen replaces the earlier value; for
                        // example entries a=1 and then a=2 leave a=2.
                        initialResourceVersions_.getMutableMap().put(
                                initialResourceVersions__.getKey(), initialResourceVersions__.getValue());
                        break;
                    }
                    case 34: {
                        // Field 4, read and validated the same way as type_url.
                        responseNonce_ = input.readStringRequireUtf8();
                        break;
                    }
                    // Field 5; repeated occurrences merge into one Status, exactly as for
                    // sink_node above.
                    case 42: {
                        Status.Builder subBuilder = null;
                        if (errorDetail_ != null) {
                            subBuilder = errorDetail_.toBuilder();
                        }
                        errorDetail_ = input.readMessage(Status.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(errorDetail_);
                            errorDetail_ = subBuilder.buildPartial();
                        }

                        break;
                    }
                    default: {
                        // Any other tag is stored in unknownFields; parseUnknownField returns
                        // false for an end-group tag, which also ends the loop.
                        if (!parseUnknownField(
                                input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Attaches the partly filled message so that callers such as
            // Builder.mergeFrom(CodedInputStream, ExtensionRegistryLite) can still merge what was
            // read before the failure.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            // Other I/O failures are wrapped, so this constructor only throws
            // InvalidProtocolBufferException, again carrying the partial message.
            throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
        } finally {
            // Runs on failure too, so the partial message attached to the exception still has the
            // unknown fields collected up to that point.
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    /**
     * Descriptor of this message type held by the Mcp class; the map-entry holder, the accessor
     * table and reflection all look it up there.
     */
    public static final Descriptors.Descriptor
    getDescriptor() {
        return Mcp.internal_static_istio_mcp_v1alpha1_IncrementalMeshConfigRequest_descriptor;
    }

    /**
     * Reflection hook mapping a field number to its map storage; field 3 is the only map field, so
     * any other number throws.
     */
    @Override
    protected MapField internalGetMapField(
            int number) {
        switch (number) {
            case 3:
                return internalGetInitialResourceVersions();
            default:
                throw new RuntimeException(
                        "Invalid map field number: " + number);
        }
    }

    @Override
    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
        // Binds the reflective field accessors to this class and its Builder the first time it
        // runs, then returns the shared table.
        return Mcp.internal_static_istio_mcp_v1alpha1_IncrementalMeshConfigRequest_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        IncrementalMeshConfigRequest.class, IncrementalMeshConfigRequest.Builder.class);
    }

    /**
     * Field numbers from the schema; hashCode mixes these in, so two fields holding equal values
     * at different positions hash differently.
     */
    public static final int SINK_NODE_FIELD_NUMBER = 1;
    /**
     * Null means sink_node is unset; getSinkNode then returns the SinkNode default instance rather
     * than null.
     */
    private SinkNode sinkNode_;

    /**
     * <code>.istio.mcp.v1alpha1.SinkNode sink_node = 1;</code>
     */
    @Override
    public boolean hasSinkNode() {
        // Presence is tracked only by nullness, so a set but empty SinkNode still counts as
        // present and is serialized.
        return sinkNode_ != null;
    }

    /**
     * <code>.istio.mcp.v1alpha1.SinkNode sink_node = 1;</code>
     */
    @Override
    public SinkNode getSinkNode() {
        return sinkNode_ == null ? SinkNode.getDefaultInstance() : sinkNode_;
    }

    /**
     * <code>.istio.mcp.v1alpha1.SinkNode sink_node = 1;</code>
     */
    @Override
    public SinkNodeOrBuilder getSinkNodeOrBuilder() {
        // An immutable message serves as its own read-only view, so this just returns getSinkNode.
        return getSinkNode();
    }

    public static final int TYPE_URL_FIELD_NUMBER = 2;
    /**
     * Holds a String, or a ByteString when the value arrived through Builder.setTypeUrlBytes or an
     * earlier getTypeUrlBytes call; volatile so the cached conversion written by the getters is
     * visible to other threads.
     */
    private volatile Object typeUrl_;

    /**
     * <code>string type_url = 2;</code>
     */
    @Override
    public String getTypeUrl() {
        // Decodes on the first String access and caches the result, so later calls skip decoding;
        // either stored form is a valid state.
        Object ref = typeUrl_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            typeUrl_ = s;
            return s;
        }
    }

    /**
     * <code>string type_url = 2;</code>
     */
    @Override
    public ByteString
    getTypeUrlBytes() {
        // Mirror of getTypeUrl: encodes once and caches the bytes, which writeTo and
        // getSerializedSize then use for their emptiness check and for writing.
        Object ref = typeUrl_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            typeUrl_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int INITIAL_RESOURCE_VERSIONS_FIELD_NUMBER = 3;

    /**
     * Prototype entry used to parse, measure, write and build entries of field 3: a string key and
     * a string value, each defaulting to the empty string. As a nested holder class it is
     * initialized only when first touched.
     */
    private static final class InitialResourceVersionsDefaultEntryHolder {
        static final MapEntry<
                String, String> defaultEntry =
                MapEntry
                        .<String, String>newDefaultInstance(
                                Mcp.internal_static_istio_mcp_v1alpha1_IncrementalMeshConfigRequest_InitialResourceVersionsEntry_descriptor,
                                WireFormat.FieldType.STRING,
                                "",
                                WireFormat.FieldType.STRING,
                                "");
    }

    /**
     * Null until a map entry is parsed or buildPartial supplies the builder's map; readers go
     * through internalGetInitialResourceVersions, which substitutes an empty map.
     */
    private MapField<
            String, String> initialResourceVersions_;

    /**
     * Returns a shared empty MapField when nothing was set, so callers never handle null; the
     * empty field is not stored back into this message.
     */
    private MapField<String, String>
    internalGetInitialResourceVersions() {
        if (initialResourceVersions_ == null) {
            return MapField.emptyMapField(
                    InitialResourceVersionsDefaultEntryHolder.defaultEntry);
        }
        return initialResourceVersions_;
    }

    @Override
    public int getInitialResourceVersionsCount() {
        // Counts entries of the map view; 0 when the field was never set.
        return internalGetInitialResourceVersions().getMap().size();
    }

    /**
     * <code>map&lt;string, string&gt; initial_resource_versions = 3;</code>
     */

    @Override
    public boolean containsInitialResourceVersions(
            String key) {
        // A null key is rejected with NullPointerException rather than answered with false; the
        // same check guards every keyed lookup below.
        if (key == null) {
            throw new NullPointerException();
        }
        return internalGetInitialResourceVersions().getMap().containsKey(key);
    }

    /**
     * Use {@link #getInitialResourceVersionsMap()} instead.
     */
    @Override
    @Deprecated
    public Map<String, String> getInitialResourceVersions() {
        return getInitialResourceVersionsMap();
    }

    /**
     * <code>map&lt;string, string&gt; initial_resource_versions = 3;</code>
     */

    @Override
    public Map<String, String> getInitialResourceVersionsMap() {
        // Goes through internalGetInitialResourceVersions, so an unset field yields an empty map
        // rather than null.
        return internalGetInitialResourceVersions().getMap();
    }

    /**
     * <code>map&lt;string, string&gt; initial_resource_versions = 3;</code>
     */

    @Override
    public String getInitialResourceVersionsOrDefault(
            String key,
            String defaultValue) {
        if (key == null) {
            throw new NullPointerException();
        }
        Map<String, String> map =
                internalGetInitialResourceVersions().getMap();
        // Example: with entries {a=1}, key a returns 1 and key b returns defaultValue, which the
        // caller may pass as null.
        return map.containsKey(key) ? map.get(key) : defaultValue;
    }

    /**
     * <code>map&lt;string, string&gt; initial_resource_versions = 3;</code>
     */

    @Override
    public String getInitialResourceVersionsOrThrow(
            String key) {
        if (key == null) {
            throw new NullPointerException();
        }
        Map<String, String> map =
                internalGetInitialResourceVersions().getMap();
        if (!map.containsKey(key)) {
            // Unlike the OrDefault lookup, an absent key is an error here, and the exception
            // carries no message.
            throw new IllegalArgumentException();
        }
        return map.get(key);
    }

    public static final int RESPONSE_NONCE_FIELD_NUMBER = 4;
    /**
     * Same String-or-ByteString storage as typeUrl_, with the same lazy conversion and caching in
     * both getters.
     */
    private volatile Object responseNonce_;

    /**
     * <code>string response_nonce = 4;</code>
     */
    @Override
    public String getResponseNonce() {
        Object ref = responseNonce_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            responseNonce_ = s;
            return s;
        }
    }

    /**
     * <code>string response_nonce = 4;</code>
     */
    @Override
    public ByteString
    getResponseNonceBytes() {
        Object ref = responseNonce_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            responseNonce_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int ERROR_DETAIL_FIELD_NUMBER = 5;
    /**
     * Null means error_detail is unset; any non-null Status, even an empty one, marks the field
     * present.
     */
    private Status errorDetail_;

    /**
     * <code>.google.rpc.Status error_detail = 5;</code>
     */
    @Override
    public boolean hasErrorDetail() {
        return errorDetail_ != null;
    }

    /**
     * <code>.google.rpc.Status error_detail = 5;</code>
     */
    @Override
    public Status getErrorDetail() {
        return errorDetail_ == null ? Status.getDefaultInstance() : errorDetail_;
    }

    /**
     * <code>.google.rpc.Status error_detail = 5;</code>
     */
    @Override
    public StatusOrBuilder getErrorDetailOrBuilder() {
        return getErrorDetail();
    }

    /**
     * Cache for isInitialized: -1 means not yet computed, 1 means true, 0 means false.
     */
    private byte memoizedIsInitialized = -1;

    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) {
            return true;
        }
        if (isInitialized == 0) {
            return false;
        }

        // No field of this type needs checking, so the first call stores 1 and returns true, and
        // every later call returns from the cache.
        memoizedIsInitialized = 1;
        return true;
    }

    /**
     * Writes fields in field-number order, then the unknown fields. String fields are skipped when
     * empty and message fields when null. This method and getSerializedSize must include and skip
     * exactly the same fields, because a parent message writes the length prefix it gets from
     * getSerializedSize before calling writeTo.
     */
    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException {
        if (sinkNode_ != null) {
            output.writeMessage(1, getSinkNode());
        }
        // getTypeUrlBytes both tests for emptiness and caches the encoded bytes in typeUrl_, so
        // writeString can write them without encoding again.
        if (!getTypeUrlBytes().isEmpty()) {
            com.google.protobuf.GeneratedMessageV3.writeString(output, 2, typeUrl_);
        }
        // Writes nothing for an empty map; each entry is framed as its own field-3 record carrying
        // key as field 1 and value as field 2.
        com.google.protobuf.GeneratedMessageV3
                .serializeStringMapTo(
                        output,
                        internalGetInitialResourceVersions(),
                        InitialResourceVersionsDefaultEntryHolder.defaultEntry,
                        3);
        if (!getResponseNonceBytes().isEmpty()) {
            com.google.protobuf.GeneratedMessageV3.writeString(output, 4, responseNonce_);
        }
        if (errorDetail_ != null) {
            output.writeMessage(5, getErrorDetail());
        }
        // Unknown fields go last, so fields this type read but does not declare are passed on
        // unchanged.
        unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // memoizedSize starts at -1; caching the computed size is sound because the message cannot
        // change after construction.
        int size = memoizedSize;
        if (size != -1) {
            return size;
        }

        size = 0;
        if (sinkNode_ != null) {
            size += CodedOutputStream
                    .computeMessageSize(1, getSinkNode());
        }
        if (!getTypeUrlBytes().isEmpty()) {
            size += com.google.protobuf.GeneratedMessageV3.computeStringSize(2, typeUrl_);
        }
        // Each entry is turned into a temporary entry message only to measure it. Example: key a
        // and value 1 make an entry of 6 bytes (a tag, a length and one payload byte for each of
        // the two), and field 3 adds one tag byte and one length byte, so the map grows the size
        // by 8.
        for (Map.Entry<String, String> entry
                : internalGetInitialResourceVersions().getMap().entrySet()) {
            MapEntry<String, String>
                    initialResourceVersions__ = InitialResourceVersionsDefaultEntryHolder.defaultEntry.newBuilderForType()
                    .setKey(entry.getKey())
                    .setValue(entry.getValue())
                    .build();
            size += CodedOutputStream.computeMessageSize(3, initialResourceVersions__);
        }
        if (!getResponseNonceBytes().isEmpty()) {
            size += com.google.protobuf.GeneratedMessageV3.computeStringSize(4, responseNonce_);
        }
        if (errorDetail_ != null) {
            size += CodedOutputStream
                    .computeMessageSize(5, getErrorDetail());
        }
        size += unknownFields.getSerializedSize();
        memoizedSize = size;
        return size;
    }

    /**
     * Compares field by field, checking presence first for message fields, so an unset field never
     * equals a set but empty one. Strings compare by decoded text, so a String and a ByteString
     * form of the same text are equal. Objects of any other type fall back to the superclass
     * comparison.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof IncrementalMeshConfigRequest)) {
            return super.equals(obj);
        }
        IncrementalMeshConfigRequest other = (IncrementalMeshConfigRequest) obj;

        if (hasSinkNode() != other.hasSinkNode()) {
            return false;
        }
        if (hasSinkNode()) {
            if (!getSinkNode()
                    .equals(other.getSinkNode())) {
                return false;
            }
        }
        if (!getTypeUrl()
                .equals(other.getTypeUrl())) {
            return false;
        }
        // MapField equality compares contents, so two maps holding the same entries are equal
        // regardless of insertion order.
        if (!internalGetInitialResourceVersions().equals(
                other.internalGetInitialResourceVersions())) {
            return false;
        }
        if (!getResponseNonce()
                .equals(other.getResponseNonce())) {
            return false;
        }
        if (hasErrorDetail() != other.hasErrorDetail()) {
            return false;
        }
        if (hasErrorDetail()) {
            if (!getErrorDetail()
                    .equals(other.getErrorDetail())) {
                return false;
            }
        }
        // Unknown fields count as well, so two messages that differ only in undeclared fields are
        // unequal.
        if (!unknownFields.equals(other.unknownFields)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // A cached value of 0 means not yet computed; a real hash that happens to be 0 is simply
        // recomputed on each call.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        // Starts from the descriptor hash, then for each included field mixes in its number with
        // factor 37 and its value hash with factor 53. Strings are always included, even when
        // empty, in line with equals comparing them unconditionally.
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        if (hasSinkNode()) {
            hash = (37 * hash) + SINK_NODE_FIELD_NUMBER;
            hash = (53 * hash) + getSinkNode().hashCode();
        }
        hash = (37 * hash) + TYPE_URL_FIELD_NUMBER;
        hash = (53 * hash) + getTypeUrl().hashCode();
        // An empty map adds nothing, so an unset map and an explicitly emptied one hash alike,
        // just as equals treats them as equal.
        if (!internalGetInitialResourceVersions().getMap().isEmpty()) {
            hash = (37 * hash) + INITIAL_RESOURCE_VERSIONS_FIELD_NUMBER;
            hash = (53 * hash) + internalGetInitialResourceVersions().hashCode();
        }
        hash = (37 * hash) + RESPONSE_NONCE_FIELD_NUMBER;
        hash = (53 * hash) + getResponseNonce().hashCode();
        if (hasErrorDetail()) {
            hash = (37 * hash) + ERROR_DETAIL_FIELD_NUMBER;
            hash = (53 * hash) + getErrorDetail().hashCode();
        }
        // Unknown fields are mixed in last, matching their part in equals.
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    /**
     * Parses the whole buffer as one message through PARSER and the stream constructor; malformed
     * data throws InvalidProtocolBufferException.
     */
    public static IncrementalMeshConfigRequest parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static IncrementalMeshConfigRequest parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static IncrementalMeshConfigRequest parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static IncrementalMeshConfigRequest parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static IncrementalMeshConfigRequest parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static IncrementalMeshConfigRequest parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static IncrementalMeshConfigRequest parseFrom(InputStream input)
            throws IOException {
        // Goes through parseWithIOException so a genuine I/O failure of the stream surfaces as an
        // IOException instead of a wrapped protocol error.
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static IncrementalMeshConfigRequest parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static IncrementalMeshConfigRequest parseDelimitedFrom(InputStream input)
            throws IOException {
        // Reads a varint length prefix first and parses only that many bytes, so several messages
        // can be read one after another from the same stream; returns null when the stream is
        // already at its end.
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input);
    }

    public static IncrementalMeshConfigRequest parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static IncrementalMeshConfigRequest parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static IncrementalMeshConfigRequest parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }

    public static Builder newBuilder() {
        // Starts from the default instance, whose toBuilder returns a fresh empty Builder without
        // merging anything.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(IncrementalMeshConfigRequest prototype) {
        // Copies the prototype's set fields into a new builder through mergeFrom; the prototype
        // itself is left unchanged.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    @Override
    public Builder toBuilder() {
        // The default instance has nothing to copy, so the merge is skipped for it; any other
        // message is merged into a new empty builder.
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(
            BuilderParent parent) {
        // Used by the runtime when this message is edited as a nested field of a parent builder,
        // so changes here can mark the parent changed.
        return new Builder(parent);
    }

    /**
     * Protobuf type {@code istio.mcp.v1alpha1.IncrementalMeshConfigRequest}
     */
    public static final class Builder extends
            GeneratedMessageV3.Builder<Builder> implements
            IncrementalMeshConfigRequestOrBuilder {
        private int bitField0_;

        public static final Descriptors.Descriptor
        getDescriptor() {
            return Mcp.internal_static_istio_mcp_v1alpha1_IncrementalMeshConfigRequest_descriptor;
        }

        @Override
        protected MapField internalGetMapField(
                int number) {
            switch (number) {
                case 3:
                    return internalGetInitialResourceVersions();
                default:
                    throw new RuntimeException(
                            "Invalid map field number: " + number);
            }
        }

        /**
         * Mutable counterpart of internalGetMapField; it copies a frozen map before returning it,
         * so reflective writes never reach a message already built.
         */
        @Override
        protected MapField internalGetMutableMapField(
                int number) {
            switch (number) {
                case 3:
                    return internalGetMutableInitialResourceVersions();
                default:
                    throw new RuntimeException(
                            "Invalid map field number: " + number);
            }
        }

        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return Mcp.internal_static_istio_mcp_v1alpha1_IncrementalMeshConfigRequest_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            IncrementalMeshConfigRequest.class, IncrementalMeshConfigRequest.Builder.class);
        }

        // Construct using com.alibaba.nacos.istio.model.mcp.IncrementalMeshConfigRequest.newBuilder()
        private Builder() {
            maybeForceBuilderInitialization();
        }

        private Builder(
                BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }

        private void maybeForceBuilderInitialization() {
            if (com.google.protobuf.GeneratedMessageV3
                    .alwaysUseFieldBuilders) {
            }
        }

        /**
         * Resets every field to its unset value. A nested field builder is dropped rather than
         * cleared, so builders handed out earlier by getSinkNodeBuilder or getErrorDetailBuilder
         * are no longer read by buildPartial.
         */
        @Override
        public Builder clear() {
            super.clear();
            if (sinkNodeBuilder_ == null) {
                sinkNode_ = null;
            } else {
                sinkNode_ = null;
                sinkNodeBuilder_ = null;
            }
            typeUrl_ = "";

            // The map is cleared through the mutable accessor, which copies a frozen map first, so
            // a message built earlier keeps its entries.
            internalGetMutableInitialResourceVersions().clear();
            responseNonce_ = "";

            if (errorDetailBuilder_ == null) {
                errorDetail_ = null;
            } else {
                errorDetail_ = null;
                errorDetailBuilder_ = null;
            }
            return this;
        }

        @Override
        public Descriptors.Descriptor
        getDescriptorForType() {
            return Mcp.internal_static_istio_mcp_v1alpha1_IncrementalMeshConfigRequest_descriptor;
        }

        @Override
        public IncrementalMeshConfigRequest getDefaultInstanceForType() {
            return IncrementalMeshConfigRequest.getDefaultInstance();
        }

        @Override
        public IncrementalMeshConfigRequest build() {
            // result.isInitialized() always returns true for this type, so build returns the same
            // message buildPartial would.
            IncrementalMeshConfigRequest result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        /**
         * Copies each field into a new message. A nested field builder, if one exists, is built
         * now; otherwise the stored message is shared as is.
         */
        @Override
        public IncrementalMeshConfigRequest buildPartial() {
            IncrementalMeshConfigRequest result = new IncrementalMeshConfigRequest(this);
            if (sinkNodeBuilder_ == null) {
                result.sinkNode_ = sinkNode_;
            } else {
                result.sinkNode_ = sinkNodeBuilder_.build();
            }
            result.typeUrl_ = typeUrl_;
            // The builder's MapField object itself is handed to the message and frozen; the
            // builder keeps referring to it, and internalGetMutableInitialResourceVersions copies
            // it before the next write so the built message never changes.
            result.initialResourceVersions_ = internalGetInitialResourceVersions();
            result.initialResourceVersions_.makeImmutable();
            result.responseNonce_ = responseNonce_;
            if (errorDetailBuilder_ == null) {
                result.errorDetail_ = errorDetail_;
            } else {
                result.errorDetail_ = errorDetailBuilder_.build();
            }
            // Marks this builder clean after building, so a later change notifies its parent
            // builder again.
            onBuilt();
            return result;
        }

        @Override
        public Builder clone() {
            return super.clone();
        }

        @Override
        public Builder setField(
                Descriptors.FieldDescriptor field,
                Object value) {
            return super.setField(field, value);
        }

        @Override
        public Builder clearField(
                Descriptors.FieldDescriptor field) {
            return super.clearField(field);
        }

        @Override
        public Builder clearOneof(
                Descriptors.OneofDescriptor oneof) {
            return super.clearOneof(oneof);
        }

        @Override
        public Builder setRepeatedField(
                Descriptors.FieldDescriptor field,
                int index, Object value) {
            return super.setRepeatedField(field, index, value);
        }

        @Override
        public Builder addRepeatedField(
                Descriptors.FieldDescriptor field,
                Object value) {
            return super.addRepeatedField(field, value);
        }

        @Override
        public Builder mergeFrom(Message other) {
            // Same message type takes the typed merge below; any other message goes through the
            // superclass's descriptor-based merge.
            if (other instanceof IncrementalMeshConfigRequest) {
                return mergeFrom((IncrementalMeshConfigRequest) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        /**
         * Follows proto3 merge rules: message fields merge recursively, non-empty strings
         * overwrite, empty strings leave the current value, map entries are added with the other
         * message's value winning on equal keys, and unknown fields are merged in. Example: this
         * has typeUrl x and map {a=1}; other has an empty typeUrl and map {a=2, b=3}; the result
         * has typeUrl x and map {a=2, b=3}.
         */
        public Builder mergeFrom(IncrementalMeshConfigRequest other) {
            // Merging the default instance changes nothing, so it returns without marking the
            // builder changed.
            if (other == IncrementalMeshConfigRequest.getDefaultInstance()) {
                return this;
            }
            if (other.hasSinkNode()) {
                mergeSinkNode(other.getSinkNode());
            }
            if (!other.getTypeUrl().isEmpty()) {
                // Copies the stored form, String or ByteString, without converting it.
                typeUrl_ = other.typeUrl_;
                onChanged();
            }
            internalGetMutableInitialResourceVersions().mergeFrom(
                    other.internalGetInitialResourceVersions());
            if (!other.getResponseNonce().isEmpty()) {
                responseNonce_ = other.responseNonce_;
                onChanged();
            }
            if (other.hasErrorDetail()) {
                mergeErrorDetail(other.getErrorDetail());
            }
            this.mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            return true;
        }

        @Override
        public Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            // Parses a whole message from the stream and merges it in. On a parse error, whatever
            // was read before the failure is still merged by the finally block, then the error is
            // rethrown, unwrapped to its underlying IOException when there is one.
            IncrementalMeshConfigRequest parsedMessage = null;
            try {
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (IncrementalMeshConfigRequest) e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        /**
         * The sink_node value lives in one place at a time: in sinkNode_ until
         * getSinkNodeFieldBuilder first runs, afterwards only in sinkNodeBuilder_ with sinkNode_
         * set to null; each accessor below branches on which one is in use.
         */
        private SinkNode sinkNode_;
        private SingleFieldBuilderV3<
                SinkNode, SinkNode.Builder, SinkNodeOrBuilder> sinkNodeBuilder_;

        /**
         * <code>.istio.mcp.v1alpha1.SinkNode sink_node = 1;</code>
         */
        public boolean hasSinkNode() {
            // Either storage counts as present, so once a nested builder exists the field stays
            // present until cleared, even if nothing was set on it.
            return sinkNodeBuilder_ != null || sinkNode_ != null;
        }

        /**
         * <code>.istio.mcp.v1alpha1.SinkNode sink_node = 1;</code>
         */
        public SinkNode getSinkNode() {
            if (sinkNodeBuilder_ == null) {
                return sinkNode_ == null ? SinkNode.getDefaultInstance() : sinkNode_;
            } else {
                return sinkNodeBuilder_.getMessage();
            }
        }

        /**
         * <code>.istio.mcp.v1alpha1.SinkNode sink_node = 1;</code>
         */
        public Builder setSinkNode(SinkNode value) {
            if (sinkNodeBuilder_ == null) {
                // Without a nested builder a null value is rejected here; with one, the value is
                // handed to the nested builder's setMessage.
                if (value == null) {
                    throw new NullPointerException();
                }
                sinkNode_ = value;
                onChanged();
            } else {
                sinkNodeBuilder_.setMessage(value);
            }

            return this;
        }

        /**
         * <code>.istio.mcp.v1alpha1.SinkNode sink_node = 1;</code>
         */
        public Builder setSinkNode(
                SinkNode.Builder builderForValue) {
            if (sinkNodeBuilder_ == null) {
                // The given builder is built immediately, so later changes to builderForValue do
                // not reach this builder.
                sinkNode_ = builderForValue.build();
                onChanged();
            } else {
                sinkNodeBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }

        /**
         * <code>.istio.mcp.v1alpha1.SinkNode sink_node = 1;</code>
         */
        public Builder mergeSinkNode(SinkNode value) {
            if (sinkNodeBuilder_ == null) {
                // With an existing value, merges value into a copy of it; with none, takes value
                // as given. Example: the current SinkNode sets one subfield and value sets
                // another, and the result sets both.
                if (sinkNode_ != null) {
                    sinkNode_ =
                            SinkNode.newBuilder(sinkNode_).mergeFrom(value).buildPartial();
                } else {
                    sinkNode_ = value;
                }
                onChanged();
            } else {
                sinkNodeBuilder_.mergeFrom(value);
            }

            return this;
        }

        /**
         * <code>.istio.mcp.v1alpha1.SinkNode sink_node = 1;</code>
         */
        public Builder clearSinkNode() {
            // Dropping the nested builder rather than clearing it also detaches any builder
            // returned earlier by getSinkNodeBuilder.
            if (sinkNodeBuilder_ == null) {
                sinkNode_ = null;
                onChanged();
            } else {
                sinkNode_ = null;
                sinkNodeBuilder_ = null;
            }

            return this;
        }

        /**
         * <code>.istio.mcp.v1alpha1.SinkNode sink_node = 1;</code>
         */
        public SinkNode.Builder getSinkNodeBuilder() {

            // Switching to a nested builder makes hasSinkNode return true from now on, even if the
            // caller never touches the returned builder.
            onChanged();
            return getSinkNodeFieldBuilder().getBuilder();
        }

        /**
         * <code>.istio.mcp.v1alpha1.SinkNode sink_node = 1;</code>
         */
        public SinkNodeOrBuilder getSinkNodeOrBuilder() {
            // While a nested builder exists this returns its live view, otherwise the stored
            // message or the default instance.
            if (sinkNodeBuilder_ != null) {
                return sinkNodeBuilder_.getMessageOrBuilder();
            } else {
                return sinkNode_ == null ?
                        SinkNode.getDefaultInstance() : sinkNode_;
            }
        }

        /**
         * <code>.istio.mcp.v1alpha1.SinkNode sink_node = 1;</code>
         */
        private SingleFieldBuilderV3<
                SinkNode, SinkNode.Builder, SinkNodeOrBuilder>
        getSinkNodeFieldBuilder() {
            // Creates the nested builder on first call, seeded with the current value or the
            // default instance, with this builder as parent so edits made through it mark this
            // builder changed. Nulling sinkNode_ afterwards hands ownership of the value to the
            // nested builder.
            if (sinkNodeBuilder_ == null) {
                sinkNodeBuilder_ = new SingleFieldBuilderV3<
                        SinkNode, SinkNode.Builder, SinkNodeOrBuilder>(
                        getSinkNode(),
                        getParentForChildren(),
                        isClean());
                sinkNode_ = null;
            }
            return sinkNodeBuilder_;
        }

        /**
         * String or ByteString, as in the message; starts as the empty string, the proto3 default.
         */
        private Object typeUrl_ = "";

        /**
         * <code>string type_url = 2;</code>
         */
        public String getTypeUrl() {
            Object ref = typeUrl_;
            if (!(ref instanceof String)) {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                typeUrl_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        /**
         * <code>string type_url = 2;</code>
         */
        public ByteString getTypeUrlBytes() {
            Object ref = typeUrl_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                typeUrl_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * <code>string type_url = 2;</code>
         */
        public Builder setTypeUrl(
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            typeUrl_ = value;
            onChanged();
            return this;
        }

        /**
         * <code>string type_url = 2;</code>
         */
        public Builder clearTypeUrl() {

            // Resets to the default instance's value, the empty string, which writeTo then omits.
            typeUrl_ = getDefaultInstance().getTypeUrl();
            onChanged();
            return this;
        }

        /**
         * <code>string type_url = 2;</code>
         */
        public Builder setTypeUrlBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Throws when the bytes are not valid UTF-8, so the field only holds text that
            // getTypeUrl can decode.
            checkByteStringIsUtf8(value);

            typeUrl_ = value;
            onChanged();
            return this;
        }

        /**
         * Null until the first write; after a build it is shared with the built message, frozen,
         * until the next write copies it.
         */
        private MapField<
                String, String> initialResourceVersions_;

        private MapField<String, String>
        internalGetInitialResourceVersions() {
            if (initialResourceVersions_ == null) {
                return MapField.emptyMapField(
                        InitialResourceVersionsDefaultEntryHolder.defaultEntry);
            }
            return initialResourceVersions_;
        }

        private MapField<String, String>
        internalGetMutableInitialResourceVersions() {
            // Each caller of this accessor goes on to modify the map, so the change is reported up
            // front.
            onChanged();
            if (initialResourceVersions_ == null) {
                initialResourceVersions_ = MapField.newMapField(
                        InitialResourceVersionsDefaultEntryHolder.defaultEntry);
            }
            // A map handed to a message by buildPartial is frozen, so the first write after a
            // build works on a copy. Example: build a message with {a=1}, then put b=2 here; the
            // earlier message still has only {a=1} while this builder has both.
            if (!initialResourceVersions_.isMutable()) {
                initialResourceVersions_ = initialResourceVersions_.copy();
            }
            return initialResourceVersions_;
        }

        @Override
        public int getInitialResourceVersionsCount() {
            return internalGetInitialResourceVersions().getMap().size();
        }

        /**
         * <code>map&lt;string, string&gt; initial_resource_versions = 3;</code>
         */

        @Override
        public boolean containsInitialResourceVersions(
                String key) {
            if (key == null) {
                throw new NullPointerException();
            }
            return internalGetInitialResourceVersions().getMap().containsKey(key);
        }

        /**
         * Use {@link #getInitialResourceVersionsMap()} instead.
         */
        @Override
        @Deprecated
        public Map<String, String> getInitialResourceVersions() {
            return getInitialResourceVersionsMap();
        }

        /**
         * <code>map&lt;string, string&gt; initial_resource_versions = 3;</code>
         */

        @Override
        public Map<String, String> getInitialResourceVersionsMap() {
            return internalGetInitialResourceVersions().getMap();
        }

        /**
         * <code>map&lt;string, string&gt; initial_resource_versions = 3;</code>
         */

        @Override
        public String getInitialResourceVersionsOrDefault(
                String key,
                String defaultValue) {
            if (key == null) {
                throw new NullPointerException();
            }
            Map<String, String> map =
                    internalGetInitialResourceVersions().getMap();
            return map.containsKey(key) ? map.get(key) : defaultValue;
        }

        /**
         * <code>map&lt;string, string&gt; initial_resource_versions = 3;</code>
         */

        @Override
        public String getInitialResourceVersionsOrThrow(
                String key) {
            if (key == null) {
                throw new NullPointerException();
            }
            Map<String, String> map =
                    internalGetInitialResourceVersions().getMap();
            if (!map.containsKey(key)) {
                throw new IllegalArgumentException();
            }
            return map.get(key);
        }

        /**
         * Clears through the mutable accessor, which copies a frozen map first, so messages
         * already built keep their entries.
         */
        public Builder clearInitialResourceVersions() {
            internalGetMutableInitialResourceVersions().getMutableMap()
                    .clear();
            return this;
        }

        /**
         * <code>map&lt;string, string&gt; initial_resource_versions = 3;</code>
         */

        public Builder removeInitialResourceVersions(
                String key) {
            if (key == null) {
                throw new NullPointerException();
            }
            // Removing a key that is absent leaves the map unchanged but still marks the builder
            // changed.
            internalGetMutableInitialResourceVersions().getMutableMap()
                    .remove(key);
            return this;
        }

        /**
         * Use alternate mutation accessors instead.
         */
        @Deprecated
        public Map<String, String>
        getMutableInitialResourceVersions() {
            // Returns the live mutable map; the builder is marked changed when the map is fetched,
            // not when it is written to later.
            return internalGetMutableInitialResourceVersions().getMutableMap();
        }

        /**
         * <code>map&lt;string, string&gt; initial_resource_versions = 3;</code>
         */
        public Builder putInitialResourceVersions(
                String key,
                String value) {
            // Key and value must both be non-null; putting an existing key replaces its value.
            if (key == null) {
                throw new NullPointerException();
            }
            if (value == null) {
                throw new NullPointerException();
            }

            internalGetMutableInitialResourceVersions().getMutableMap()
                    .put(key, value);
            return this;
        }

        /**
         * <code>map&lt;string, string&gt; initial_resource_versions = 3;</code>
         */

        public Builder putAllInitialResourceVersions(
                Map<String, String> values) {
            // Adds every entry of values, replacing the values of keys already present.
            internalGetMutableInitialResourceVersions().getMutableMap()
                    .putAll(values);
            return this;
        }

        /**
         * Same storage and empty-string default as the builder's typeUrl_.
         */
        private Object responseNonce_ = "";

        /**
         * <code>string response_nonce = 4;</code>
         */
        public String getResponseNonce() {
            Object ref = responseNonce_;
            if (!(ref instanceof String)) {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                responseNonce_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        /**
         * <code>string response_nonce = 4;</code>
         */
        public ByteString getResponseNonceBytes() {
            Object ref = responseNonce_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                responseNonce_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * <code>string response_nonce = 4;</code>
         */
        public Builder setResponseNonce(
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            responseNonce_ = value;
            onChanged();
            return this;
        }

        /**
         * <code>string response_nonce = 4;</code>
         */
        public Builder clearResponseNonce() {

            responseNonce_ = getDefaultInstance().getResponseNonce();
            onChanged();
            return this;
        }

        /**
         * <code>string response_nonce = 4;</code>
         */
        public Builder setResponseNonceBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Same UTF-8 check as setTypeUrlBytes, so getResponseNonce can always decode the
            // stored bytes.
            checkByteStringIsUtf8(value);

            responseNonce_ = value;
            onChanged();
            return this;
        }

        /**
         * Same single-owner scheme as sinkNode_: the value lives in errorDetail_ until
         * getErrorDetailFieldBuilder runs, afterwards only in errorDetailBuilder_.
         */
        private Status errorDetail_;
        private SingleFieldBuilderV3<
                Status, Status.Builder, StatusOrBuilder> errorDetailBuilder_;

        /**
         * <code>.google.rpc.Status error_detail = 5;</code>
         */
        public boolean hasErrorDetail() {
            // Either storage counts as present, as for sink_node.
            return errorDetailBuilder_ != null || errorDetail_ != null;
        }

        /**
         * <code>.google.rpc.Status error_detail = 5;</code>
         */
        public Status getErrorDetail() {
            if (errorDetailBuilder_ == null) {
                return errorDetail_ == null ? Status.getDefaultInstance() : errorDetail_;
            } else {
                return errorDetailBuilder_.getMessage();
            }
        }

        /**
         * <code>.google.rpc.Status error_detail = 5;</code>
         */
        public Builder setErrorDetail(Status value) {
            if (errorDetailBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                errorDetail_ = value;
                onChanged();
            } else {
                errorDetailBuilder_.setMessage(value);
            }

            return this;
        }

        /**
         * <code>.google.rpc.Status error_detail = 5;</code>
         */
        public Builder setErrorDetail(
                Status.Builder builderForValue) {
            if (errorDetailBuilder_ == null) {
                errorDetail_ = builderForValue.build();
                onChanged();
            } else {
                errorDetailBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }

        /**
         * <code>.google.rpc.Status error_detail = 5;</code>
         */
        public Builder mergeErrorDetail(Status value) {
            if (errorDetailBuilder_ == null) {
                // With an existing value, merges value into a copy of it; with none, takes value
                // as given. Example: the current Status has code 3 and value has only message x
                // set; the result keeps code 3 and gains message x, while a non-zero code in value
                // would replace 3.
                if (errorDetail_ != null) {
                    errorDetail_ =
                            Status.newBuilder(errorDetail_).mergeFrom(value).buildPartial();
                } else {
                    errorDetail_ = value;
                }
                onChanged();
            } else {
                errorDetailBuilder_.mergeFrom(value);
            }

            return this;
        }

        /**
         * <code>.google.rpc.Status error_detail = 5;</code>
         */
        public Builder clearErrorDetail() {
            if (errorDetailBuilder_ == null) {
                errorDetail_ = null;
                onChanged();
            } else {
                errorDetail_ = null;
                errorDetailBuilder_ = null;
            }

            return this;
        }

        /**
         * <code>.google.rpc.Status error_detail = 5;</code>
         */
        public Status.Builder getErrorDetailBuilder() {

            // As with getSinkNodeBuilder, this makes error_detail present even if the returned
            // builder is never modified.
            onChanged();
            return getErrorDetailFieldBuilder().getBuilder();
        }

        /**
         * <code>.google.rpc.Status error_detail = 5;</code>
         */
        public StatusOrBuilder getErrorDetailOrBuilder() {
            if (errorDetailBuilder_ != null) {
                return errorDetailBuilder_.getMessageOrBuilder();
            } else {
                return errorDetail_ == null ?
                        Status.getDefaultInstance() : errorDetail_;
            }
        }

        /**
         * <code>.google.rpc.Status error_detail = 5;</code>
         */
        private SingleFieldBuilderV3<
                Status, Status.Builder, StatusOrBuilder>
        getErrorDetailFieldBuilder() {
            // Moves ownership of the Status into a new nested builder seeded with the current
            // value or the default instance, then nulls errorDetail_.
            if (errorDetailBuilder_ == null) {
                errorDetailBuilder_ = new SingleFieldBuilderV3<
                        Status, Status.Builder, StatusOrBuilder>(
                        getErrorDetail(),
                        getParentForChildren(),
                        isClean());
                errorDetail_ = null;
            }
            return errorDetailBuilder_;
        }

        @Override
        public final Builder setUnknownFields(
                final UnknownFieldSet unknownFields) {
            return super.setUnknownFields(unknownFields);
        }

        @Override
        public final Builder mergeUnknownFields(
                final UnknownFieldSet unknownFields) {
            // Unknown fields set or merged here are carried into the message by buildPartial
            // through the superclass constructor.
            return super.mergeUnknownFields(unknownFields);
        }

    }

    private static final IncrementalMeshConfigRequest DEFAULT_INSTANCE;

    static {
        // Shared empty message with empty strings, no message fields and no map; it backs
        // getDefaultInstance, newBuilder and the identity shortcuts in toBuilder and mergeFrom.
        DEFAULT_INSTANCE = new IncrementalMeshConfigRequest();
    }

    public static IncrementalMeshConfigRequest getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Parses by running the stream constructor; the AbstractParser base supplies the byte array,
     * ByteString, ByteBuffer and stream entry points that the static parseFrom methods call.
     */
    private static final Parser<IncrementalMeshConfigRequest>
            PARSER = new AbstractParser<IncrementalMeshConfigRequest>() {
        @Override
        public IncrementalMeshConfigRequest parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            // Each call yields a new message, so parsed messages never share state with each
            // other.
            return new IncrementalMeshConfigRequest(input, extensionRegistry);
        }
    };

    public static Parser<IncrementalMeshConfigRequest> parser() {
        return PARSER;
    }

    @Override
    public Parser<IncrementalMeshConfigRequest> getParserForType() {
        return PARSER;
    }

    @Override
    public IncrementalMeshConfigRequest getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

}
