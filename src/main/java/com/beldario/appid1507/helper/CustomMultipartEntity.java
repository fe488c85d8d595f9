package com.beldario.appid1507.helper;

import java.io.OutputStream;
import java.nio.charset.Charset;

import org.a.b.a.a.d_2;
import org.a.b.a.a.g;

/**
 * Reports upload progress by counting bytes as the body is written.
 */
public class CustomMultipartEntity extends g {

	private final CustomMultipartEntity$ProgressListener listener;

	public CustomMultipartEntity(final CustomMultipartEntity$ProgressListener listener) {
		super();
		this.listener = listener;
	}

	public CustomMultipartEntity(final d_2 mode, final CustomMultipartEntity$ProgressListener listener) {
		super(mode);
		this.listener = listener;
	}

	public CustomMultipartEntity(d_2 mode, final String boundary, final Charset charset, final CustomMultipartEntity$ProgressListener listener) {
		super(mode, boundary, charset);
		this.listener = listener;
	}

	/**
	 * Each writeTo wraps a fresh counting stream, so the listener's totals restart at zero for
	 * every write of the entity.
	 */
	@Override
	public void writeTo(final OutputStream outstream) {
		super.writeTo(new CustomMultipartEntity$CountingOutputStream(outstream, this.listener));
	}
}
