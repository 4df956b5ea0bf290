package com.miriren.common.entity;

/**
 * Payload of an engine message: a serialized protobuf message in buffer, or a text in string.
 */
public class MultiVal {
    public byte[] buffer;
    public String string;
}
