package com.evmevik.messenger.http;

/**
 * Abstraction of a source providing a stream of bytes.
 */
abstract class ByteSource {
    /**
     * These are public state. The abstract methods take their own buffer and offset arguments
     * instead of reading these fields.
     */
    public byte[] buffer;
    public int bufferOffset;

    /**
     * Skips bytes.
     *
     * @param amount Count of bytes to skip.
     */
    public abstract int skipBytes(int amount);

    /**
     * Fills the given buffer.
     *
     * @param buffer        Receive buffer.
     * @param bufferOffset  Write offset where to start storing bytes.
     * @param bufferMaxSize Count of bytes available for writing.
     * @param blocking      Whether to block while reading.
     */
    public abstract boolean fillBuffer(byte[] buffer, int bufferOffset,
                                       int bufferMaxSize, boolean blocking);

}
