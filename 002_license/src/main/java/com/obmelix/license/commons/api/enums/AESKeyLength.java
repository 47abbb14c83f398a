/*
 * Two AES key sizes, each giving its length in bits through value().
 */
package com.obmelix.license.commons.api.enums;

public enum AESKeyLength {
    AES_128(128),
    AES_256(256);

    private int value;

    AESKeyLength(int value) {
        this.value = value;
    }

    public final int value() {
        return value;
    }
}
