package com.beldario.appid1507.helper;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Forwards writes to the wrapped stream and reports the running byte total after each one. The
 * listener must be non-null.
 */
public class CustomMultipartEntity$CountingOutputStream extends FilterOutputStream {

    private final CustomMultipartEntity$ProgressListener listener;
    private long transferred;

    public CustomMultipartEntity$CountingOutputStream(final OutputStream out, final CustomMultipartEntity$ProgressListener listener) {
        super(out);
        this.listener = listener;
        this.transferred = 0;
    }

    /**
     * Passes the whole block through in one call instead of byte by byte. The count grows only
     * after the underlying write returns.
     */
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
        this.transferred += len;
        this.listener.transferred(this.transferred);
    }

    public void write(int b) throws IOException {
        out.write(b);
        this.transferred++;
        this.listener.transferred(this.transferred);
    }
}
