/*
 * Checked IOException subtype thrown by the native compile and match calls.
 */
package jre2;

import java.io.IOException;

public class JRE2Exception extends IOException {
    private static final long serialVersionUID = 1L;

    public JRE2Exception(String msg) {
        super(msg);
    }
}
