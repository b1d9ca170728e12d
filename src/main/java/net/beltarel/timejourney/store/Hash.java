/*
 * Wraps a 20-byte SHA-1 digest for use as a map key, with helpers that hash a byte range. Equality
 * compares a cached array hash before comparing the bytes.
 */
package net.beltarel.timejourney.store;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HexFormat;

/** A 20-byte SHA-1 object hash. */
public final class Hash {
    public static final int LENGTH = 20;

    private final byte[] bytes;
    private final int hashCode;

    public Hash(byte[] bytes) {
        // Any other length is refused, so every instance holds exactly one SHA-1 digest.
        if (bytes.length != LENGTH) throw new IllegalArgumentException("hash length " + bytes.length);
        this.bytes = bytes;
        // The array is kept as passed in and hashed once here, so it must stay unchanged
        // afterwards or map lookups will miss.
        this.hashCode = Arrays.hashCode(bytes);
    }

    public static Hash of(byte[] data, int off, int len) {
        MessageDigest md = digest();
        md.update(data, off, len);
        return new Hash(md.digest());
    }

    public static Hash of(byte[] data) {
        return of(data, 0, data.length);
    }

    public static MessageDigest digest() {
        try {
            return MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1, so this is not expected in practice.
            throw new IllegalStateException(e);
        }
    }

    public byte[] bytes() {
        return bytes;
    }

    @Override
    public boolean equals(Object o) {
        // Comparing the cached hashes first rejects most unequal keys without scanning both
        // arrays.
        return o instanceof Hash h && h.hashCode == hashCode && Arrays.equals(h.bytes, bytes);
    }

    @Override
    public int hashCode() {
        return hashCode;
    }

    @Override
    public String toString() {
        // Gives 40 lowercase hex characters.
        return HexFormat.of().formatHex(bytes);
    }
}
