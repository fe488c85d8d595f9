package com.beldario.appid1507.helper;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * Reports upload progress by counting bytes as the body is written.
 */
public class CustomMultipartEntity extends MultipartEntity {

	private final CustomMultipartEntity$ProgressListener listener;

	public CustomMultipartEntity(final CustomMultipartEntity$ProgressListener listener) {
		super();
		this.listener = listener;
	}

	public CustomMultipartEntity(final HttpMultipartMode mode, final CustomMultipartEntity$ProgressListener listener) {
		super(mode);
		this.listener = listener;
	}

	public CustomMultipartEntity(HttpMultipartMode mode, final String boundary, final Charset charset, final CustomMultipartEntity$ProgressListener listener) {
		super(mode, boundary, charset);
		this.listener = listener;
	}

	/**
	 * Each writeTo wraps a fresh counting stream, so the listener's totals restart at zero for
	 * every write of the entity.
	 */
	@Override
	public void writeTo(final OutputStream outstream) throws IOException {
		super.writeTo(new CustomMultipartEntity$CountingOutputStream(outstream, this.listener));
	}
}
