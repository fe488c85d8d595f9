/*
 * Configures a Retrofit-based spice service with the same flight-search server address as
 * FlightsGetResultsService; its converter and cache manager factory methods both return null
 * rather than building objects.
 */
package com.beldario.appid1507.network;

import android.app.Application;

import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.retrofit.RetrofitSpiceService;

import retrofit.converter.Converter;

public class FlightsGetResultMyService extends RetrofitSpiceService {

	/**
	 * Matches FlightsGetResultsService.BASE_URL; keep the two in step if the host changes.
	 */
	private static final String BASE_URL = "http://api.travelpayouts.com";

	@Override
	protected String getServerUrl() {
		return BASE_URL;
	}

	@Override
	protected Converter createConverter() {
		return null;
	}

	@Override
	public CacheManager createCacheManager(Application application) {
		return null;
	}
}
