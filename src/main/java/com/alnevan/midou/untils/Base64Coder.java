package com.alnevan.midou.untils;

import java.io.UnsupportedEncodingException;

import org.bouncycastle.util.encoders.Base64;

/**
 * 编码和解码
 */
public class Base64Coder {
    public static final String ENCODING = "UTF-8";

    /**
     * Base64 对明文进行编码
     * @param data 需要处理的字符
     * @throws UnsupportedEncodingException
     */
    public static String encoded(String data) throws UnsupportedEncodingException {
        // Both methods use UTF-8, so decode(encoded(s)) returns s unchanged.
        byte[] b = Base64.encode(data.getBytes(ENCODING));
        return new String(b,ENCODING);
    }

    /**
     * Base64 对密文进行解码
     * @param data  需要处理的字符
     * @throws UnsupportedEncodingException
     */
    public static String decode(String data) throws UnsupportedEncodingException{
        // The decoded bytes are read as UTF-8, so invalid sequences become replacement characters.
        byte[] b = Base64.decode(data.getBytes(ENCODING));
        return new String(b,ENCODING);
    }


}
