/*
 * Closes a Closeable that may be null and drops any IOException, so finally blocks need no nested
 * try.
 */
package com.belterix.lzxnote.utils;

import java.io.Closeable;
import java.io.IOException;

public class Closer {

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }
}
