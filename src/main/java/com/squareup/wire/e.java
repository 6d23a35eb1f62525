/*
 * Wraps a message as its encoded bytes plus its class, so Java serialization writes only those;
 * the private a() parses the bytes back with Wire and reports a parse failure as
 * StreamCorruptedException.
 */
package com.squareup.wire;

import java.io.IOException;
import java.io.Serializable;
import java.io.StreamCorruptedException;

/**
 * A serialized message, kept as its bytes and its type.
 */
final class e implements Serializable {

	private static final long a = 0L;
	private final Class<? extends Message> c;
	private final byte[] b;

	public e(Message message, Class<? extends Message> messageType) {
		b = message.toByteArray();
		this.c = messageType;
	}

	private Object a() throws StreamCorruptedException {
		try {
			return new Wire().parseFrom(b, c);
		} catch (IOException ex) {
			throw new StreamCorruptedException(ex.getMessage());
		}
	}
}
