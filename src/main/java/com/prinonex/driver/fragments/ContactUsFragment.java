/*
 * Same page fragment as AboutUsFragment, with the Contact Us title, menu id and page.
 */
package com.prinonex.driver.fragments;

import com.prinonex.driver.R;

public class ContactUsFragment extends AboutUsFragment {

	public ContactUsFragment() {
		super("Contact Us", R.id.nav_contact_us, "https://203.0.113.11/super_go/api/getPageContent/2");
	}
}
