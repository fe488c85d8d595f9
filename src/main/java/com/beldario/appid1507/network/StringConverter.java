package com.beldario.appid1507.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;
import retrofit.mime.TypedString;

/**
 * Retrofit converter that reads a response body as UTF-8 text.
 */
public class StringConverter implements Converter {

	public Object fromBody(TypedInput body) throws ConversionException {
		try {
			InputStream in = body.in();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			throw new ConversionException(e);
		}
	}

	@Override
	public Object fromBody(TypedInput body, Type type) throws ConversionException {
		return fromBody(body);
	}

	@Override
	public TypedOutput toBody(Object object) {
		return new TypedString(object.toString());
	}
}
