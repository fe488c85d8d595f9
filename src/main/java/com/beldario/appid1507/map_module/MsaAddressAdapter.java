package com.beldario.appid1507.map_module;

import java.util.HashMap;

/**
 * Addresses found offline in the msa_address shape: the address is the title, with the place's
 * name before it when there is one.
 */
public class MsaAddressAdapter extends AddressResultAdapter {

	public MsaAddressAdapter(SearchActivity activity, DistanceResult[] items) {
		super(activity, items);
	}

	@Override
	String title(HashMap<String, String> row) {
		String name = row.get("name");
		return name == null || name.equals("") ? row.get("msa_address") : name + ", " + row.get("msa_address");
	}
}
