package com.beldario.appid1507.map_module.contact_page;

/**
 * The same web page screen, started on API 11 and later.
 */
public class WebViewWithProgressBarActivityApiGreaterThanNine extends WebViewWithProgressBarActivity {
}
