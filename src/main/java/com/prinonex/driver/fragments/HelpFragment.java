/*
 * Shows a server help page in a WebView, loaded once when the view is created.
 */
package com.prinonex.driver.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.prinonex.driver.R;
import com.prinonex.driver.helper.ConnectionDetector;
import com.prinonex.driver.interfaces.SocketDataParser;
import com.prinonex.driver.utils.Constants;

public class HelpFragment extends Fragment implements SocketDataParser {
	private Context mCtx;
	WebView webView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_help, container, false);
		webView = (WebView) view.findViewById(R.id.webview);
		loadUrl();
		return view;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mCtx = context;
	}

	/**
	 * Loads only for a valid URL, a stored context and an active connection, otherwise nothing
	 * loads and nothing retries; the address passes through Constants.url first.
	 */
	private void loadUrl() {
		String helpUrl = "https://203.0.113.11/super_go/api/getPageContent/6";
		if (URLUtil.isValidUrl(helpUrl) && mCtx != null) {
			if (new ConnectionDetector(mCtx).isConnectingToInternet()) {
				webView.loadUrl(Constants.url(helpUrl));
			}
		}
	}

	@Override
	public void parseResponse(String response) {

	}
}
