/*
 * Static gzip helpers for the statistics code. compress turns a string into gzip bytes, and
 * uncompress inflates text in which each character carries one compressed byte. getGzipInputStream
 * wraps an HTTP entity's body in a gzip reader when its Content-Encoding mentions gzip.
 */
package com.baidu.sumeru.lightapp.stat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class Gzip {
    
    public static byte[] compress(String source) throws IOException {
        // The character count is only a starting size hint, and the buffer grows as needed.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(source.length());
        GZIPOutputStream gzip = new GZIPOutputStream(bos);
        // getBytes uses the platform default charset, so how non-ASCII text is encoded depends on
        // the device setting.
        gzip.write(source.getBytes());
        // Closing the gzip stream writes its trailer, so reading bos before this would give a
        // truncated stream.
        gzip.close();
        byte[] ret = bos.toByteArray();
        bos.close();
        return ret;
    }
    
    public static String uncompress(String compressedText) throws IOException {
        if (compressedText == null || compressedText.length() == 0) {
            return compressedText;
        }
        
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Null or empty input is returned unchanged. ISO-8859-1 maps each char from 0 to 255 to
        // the same byte value, so the string must be a byte-per-char form of the gzip data.
        ByteArrayInputStream in = new ByteArrayInputStream(compressedText.getBytes("ISO-8859-1"));
        GZIPInputStream gunzip = new GZIPInputStream(in);
        byte[] buffer = new byte[256];
        int n;
        while ((n = gunzip.read(buffer)) >= 0) {
            out.write(buffer, 0, n);
        }
        
        // The inflated bytes are decoded with the platform default charset.
        return out.toString();
    }
    
    public static InputStream getGzipInputStream(HttpEntity entity) throws IOException{
        InputStream gzipStream = null;
        if(entity != null){
            Header contentEncoding = entity.getContentEncoding();
            if(contentEncoding != null){
                String contentEnc = contentEncoding.getValue().toLowerCase();
                // Returns null, not the plain body, when the entity is null, has no
                // Content-Encoding, or the encoding lacks gzip, so callers must fall back on their
                // own.
                if(contentEnc.indexOf("gzip") != -1){
                    if(entity.getContent() != null){
                        gzipStream = new GZIPInputStream(entity.getContent());
                    }
                }
            }
        }
        return gzipStream;
    }


}
