/*
 * Wraps a StringCodec so it can be passed around; ClientConfig uses one to decode its built-in key
 * constant.
 */
package com.raltatia.datacollection.crypto;

public final class CodecHolder {
    StringCodec codec;

    public CodecHolder(StringCodec stringCodec) {
        codec = stringCodec;
    }
}
