/*
 * Two-way conversion between bytes and text; Base64Codec is the implementation the crypto classes
 * use.
 */
package com.raltatia.datacollection.crypto;

public interface StringCodec {

    String encode(byte[] bytes);

    byte[] decode(String data);
}
