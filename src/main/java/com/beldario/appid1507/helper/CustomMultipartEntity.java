/*
 * Wraps a multipart HTTP entity so the bytes it writes are counted and reported to a
 * ProgressListener. writeTo hands the superclass a CountingOutputStream around the real stream.
 * Each write adds to a running total and passes that new total to the listener, so the listener
 * gets cumulative byte counts, not chunk sizes.
 */
package com.beldario.appid1507.helper;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class CustomMultipartEntity extends MultipartEntity {

	private final ProgressListener listener;

	public CustomMultipartEntity(final ProgressListener listener) {
		super();
		this.listener = listener;
	}

	public CustomMultipartEntity(final HttpMultipartMode mode, final ProgressListener listener) {
		super(mode);
		this.listener = listener;
	}

	public CustomMultipartEntity(HttpMultipartMode mode, final String boundary, final Charset charset, final ProgressListener listener) {
		super(mode, boundary, charset);
		this.listener = listener;
	}

	@Override
	public void writeTo(final OutputStream outstream) throws IOException {
		// A new counter is made on each writeTo, so every write of the entity counts again from
		// zero.
		super.writeTo(new CountingOutputStream(outstream, this.listener));
	}

	public interface ProgressListener {
		void transferred(long num);
	}

	/**
	 * Counts what passes through to the wrapped stream and reports the total after every write
	 * call.
	 */
	public static class CountingOutputStream extends FilterOutputStream {

	    private final ProgressListener listener;
	    private long transferred;

	    public CountingOutputStream(final OutputStream out, final ProgressListener listener) {
	        super(out);
	        this.listener = listener;
	        this.transferred = 0;
	    }

	    /**
	     * Delegates the whole chunk to the wrapped stream in one call instead of
	     * FilterOutputStream's byte-by-byte loop, so each chunk gives one report.
	     */
	    public void write(byte[] b, int off, int len) throws IOException {
	        out.write(b, off, len);
	        this.transferred += len;
	        // Reported only after the write returns; an IOException from the stream skips both the
	        // count and the report.
	        this.listener.transferred(this.transferred);
	    }

	    public void write(int b) throws IOException {
	        out.write(b);
	        this.transferred++;
	        this.listener.transferred(this.transferred);
	    }
	}
}
