/*
 * Checks generated protobuf message classes by building a fully populated Server and
 * IncrementalMeshConfigRequest, then putting them through serialization. Each message must parse
 * back equal to the original and print its field names and values in protobuf text form. A field
 * the message does not declare must survive parsing and reserializing byte for byte, and bytes
 * with the last one cut off must fail to parse.
 */
package com.alibaba.nacos.istio.model;

import com.alibaba.nacos.istio.model.mcp.IncrementalMeshConfigRequest;
import com.alibaba.nacos.istio.model.mcp.SinkNode;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.UnknownFieldSet;
import com.google.rpc.Status;
import org.junit.jupiter.api.Test;

import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ModelMessagesTest {

    /**
     * Sets a nested message, a repeated field with two values, nested TLS options with enums, and
     * plain strings, so the round trip covers each of these kinds of field.
     */
    private static Server server() {
        return Server.newBuilder()
                .setPort(Port.newBuilder().setNumber(8443).setProtocol("HTTPS").setName("https"))
                .addHosts("a.example.test")
                .addHosts("b.example.test")
                .setTls(Server.TLSOptions.newBuilder()
                        .setMode(Server.TLSOptions.TLSmode.MUTUAL)
                        .setCredentialName("gw-cert")
                        .addSubjectAltNames("spiffe://a")
                        .setMinProtocolVersion(Server.TLSOptions.TLSProtocol.TLSV1_2))
                .setBind("127.0.0.1")
                .setDefaultEndpoint("127.0.0.1:8080")
                .build();
    }

    /**
     * Covers map fields (annotations and two initial resource versions), a nested SinkNode and a
     * nested google.rpc Status.
     */
    private static IncrementalMeshConfigRequest request() {
        return IncrementalMeshConfigRequest.newBuilder()
                .setSinkNode(SinkNode.newBuilder().setId("sink-1").putAnnotations("zone", "z1"))
                .setTypeUrl("type.googleapis.com/istio.networking.v1alpha3.ServiceEntry")
                .putInitialResourceVersions("ns/a", "v1")
                .putInitialResourceVersions("ns/b", "v2")
                .setResponseNonce("nonce-7")
                .setErrorDetail(Status.newBuilder().setCode(3).setMessage("bad resource"))
                .build();
    }

    @Test
    void messagesRoundTripAndPrintTheirFields() throws Exception {
        Server server = server();
        Server parsedServer = Server.parseFrom(server.toByteArray());
        // Generated equals compares every field, so any field lost in the round trip fails here.
        assertEquals(server, parsedServer);
        assertEquals(8443, parsedServer.getPort().getNumber());
        assertEquals(Server.TLSOptions.TLSmode.MUTUAL, parsedServer.getTls().getMode());
        // toString prints protobuf text format: snake_case field names, quoted strings and enum
        // constants by name.
        String text = parsedServer.toString();
        for (String part : new String[] {"number: 8443", "hosts: \"b.example.test\"", "mode: MUTUAL",
                "min_protocol_version: TLSV1_2", "bind: \"127.0.0.1\"", "default_endpoint: \"127.0.0.1:8080\""}) {
            assertTrue(text.contains(part), part + " in " + text);
        }

        IncrementalMeshConfigRequest request = request();
        IncrementalMeshConfigRequest parsedRequest = IncrementalMeshConfigRequest.parseFrom(request.toByteArray());
        assertEquals(request, parsedRequest);
        // getInitialResourceVersionsOrThrow throws IllegalArgumentException for a key that is
        // missing from the map.
        assertEquals("v2", parsedRequest.getInitialResourceVersionsOrThrow("ns/b"));
        text = parsedRequest.toString();
        // Map entries print as entries with key and value fields, so "ns/a" shows up as a key and
        // "v2" as a value.
        for (String part : new String[] {"id: \"sink-1\"", "type_url: \"type.googleapis.com/", "key: \"ns/a\"",
                "value: \"v2\"", "response_nonce: \"nonce-7\"", "message: \"bad resource\""}) {
            assertTrue(text.contains(part), part + " in " + text);
        }
    }

    @Test
    void unknownFieldSurvivesParseAndReserialize() throws Exception {
        // One varint field, number 99 with value 7; the test needs 99 to be undeclared in both
        // messages so that parsing keeps it as an unknown field.
        byte[] unknown = UnknownFieldSet.newBuilder()
                .addField(99, UnknownFieldSet.Field.newBuilder().addVarint(7).build())
                .build().toByteArray();
        // Appending serialized fields to a message's bytes is valid protobuf, so the parsed Server
        // holds its known fields plus field 99.
        byte[] serverBytes = server().toByteString().concat(ByteString.copyFrom(unknown)).toByteArray();
        Server server = Server.parseFrom(serverBytes);
        assertEquals(7L, server.getUnknownFields().getField(99).getVarintList().get(0));
        // Unknown fields are written after the known ones, so reserializing gives exactly the
        // concatenated bytes.
        assertArrayEquals(serverBytes, server.toByteArray());

        byte[] requestBytes = request().toByteString().concat(ByteString.copyFrom(unknown)).toByteArray();
        assertArrayEquals(requestBytes, IncrementalMeshConfigRequest.parseFrom(requestBytes).toByteArray());
    }

    @Test
    void bytesCutShortFailToParse() {
        byte[] serverBytes = server().toByteArray();
        // Dropping the last byte leaves the final field's value incomplete, so parseFrom throws
        // instead of returning a partial message.
        assertThrows(InvalidProtocolBufferException.class,
                () -> Server.parseFrom(Arrays.copyOf(serverBytes, serverBytes.length - 1)));
        byte[] requestBytes = request().toByteArray();
        assertThrows(InvalidProtocolBufferException.class,
                () -> IncrementalMeshConfigRequest.parseFrom(Arrays.copyOf(requestBytes, requestBytes.length - 1)));
    }
}
