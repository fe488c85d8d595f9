package com.beldario.appid1507.map_module;

import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseArray;

import com.beldario.appid1507.database.AddressVirtualTable;
import com.beldario.appid1507.helper.MyPreferencesManager;

import java.util.HashMap;

/**
 * Background address search. It uses the address table when it exists and otherwise the fragment's
 * fallback search. Results are then shown with distances from the last known location.
 */
class AddressSearchFragment$8 extends AsyncTask
{
  final AddressSearchFragment fragment;

  AddressSearchFragment$8(AddressSearchFragment fragment)
  {
    this.fragment = fragment;
  }

  protected SparseArray loadAddresses(Void[] params)
  {
    AddressVirtualTable table = new AddressVirtualTable(this.fragment.activity, this.fragment.activity.mainDbFileName);
    SparseArray results;
    if (table.isTableExistsWithoutCreating())
      results = AddressSearchFragment.queryAddressTable(this.fragment, table);
    else
      results = this.fragment.searchWithoutAddressTable();
    // The database is closed on both branches.
    table.closeDatabase();
    return results;
  }

  protected void showAddresses(SparseArray results)
  {
    // 8 is View.GONE.
    this.fragment.loader.setVisibility(8);
    MyPreferencesManager preferencesManager = new MyPreferencesManager(this.fragment.activity);
    DistanceCalculator distanceCalculator = new DistanceCalculator(preferencesManager);
    // Null and empty results both lead to the no-results state.
    if ((results != null) && (results.size() > 0)){
      // Only the first row's "msa_address" decides the adapter, so every row is treated as having
      // that row's shape.
      if (((HashMap)results.get(0)).get("msa_address") != null){
        Log.d("AddressSearchFragment", "result.size() = " + results.size());
        MsaAddressAdapter msaAddressAdapter = new MsaAddressAdapter(this.fragment.activity, distanceCalculator.calculateDistances(this.fragment.activity.locationHelper.getLocation(), results));
        this.fragment.resultsList.setAdapter(msaAddressAdapter);
      }
      else{
        AddressResultAdapter addressResultAdapter = new AddressResultAdapter(this.fragment.activity, distanceCalculator.calculateDistances(this.fragment.activity.locationHelper.getLocation(), results));
        this.fragment.resultsList.setAdapter(addressResultAdapter);
      }
    }
    else
      this.fragment.showNoResults();
  }

  @Override
  protected Object doInBackground(Object[] params)
  {
    return loadAddresses((Void[]) params);
  }

  @Override
  protected void onPostExecute(Object result)
  {
    showAddresses((SparseArray) result);
  }

  @Override
  protected void onPreExecute()
  {
    // hintView can be null here.
    if (this.fragment.hintView != null)
      this.fragment.hintView.setVisibility(8);
    // 0 is View.VISIBLE.
    this.fragment.loader.setVisibility(0);
  }
}
