/*
 * Shows a web page chosen at construction: the no-argument constructor supplies the About Us
 * title, menu id and page, and subclasses pass their own through the protected constructor.
 * onCreate passes the title and checkId to HomeActivity.setTitle. onCreateView inflates a WebView
 * and loads the page, run through Constants.url, only if the address is a valid URL, a context has
 * been attached and the device is online; otherwise the view stays blank.
 */
package com.prinonex.driver.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.prinonex.driver.R;
import com.prinonex.driver.activity.HomeActivity;
import com.prinonex.driver.helper.ConnectionDetector;
import com.prinonex.driver.interfaces.SocketDataParser;
import com.prinonex.driver.utils.Constants;

/**
 * Shows one of the server's pages: About Us, and, through ContactUsFragment, Contact Us.
 */
public class AboutUsFragment extends Fragment implements SocketDataParser {
	private Context mCtx;
	WebView webView;
	private final String title, pageUrl;
	/**
	 * Menu item id handed to HomeActivity.setTitle along with the title.
	 */
	private final int checkId;

	public AboutUsFragment() {
		this("About Us", R.id.nav_abt_us, "https://203.0.113.11/super_go/api/getPageContent/1");
	}

	protected AboutUsFragment(String title, int checkId, String pageUrl) {
		this.title = title;
		this.checkId = checkId;
		this.pageUrl = pageUrl;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_faq, container, false);
		webView = (WebView) view.findViewById(R.id.webview);
		loadUrl();
		return view;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((HomeActivity) getActivity()).setTitle(title, checkId);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mCtx = context;
	}

	private void loadUrl() {
		// mCtx is set in onAttach, which runs before onCreateView; the page is loaded once per
		// view creation, and a later return of connectivity does not reload it.
		if (URLUtil.isValidUrl(pageUrl) && mCtx != null) {
			if (new ConnectionDetector(mCtx).isConnectingToInternet()) {
				webView.loadUrl(Constants.url(pageUrl));
			}
		}
	}

	@Override
	public void parseResponse(String response) {

	}
}
