/*
 * Shows a summary of one finished ride, built entirely from string extras on the launching Intent:
 * driver name and photo, ride number, distance and duration, pickup and drop addresses with times,
 * fare breakdown, commissions and how the fare was paid. onCreate inflates the layout and then
 * calls findViews before initToolbar and setData, because setData writes into the view fields that
 * findViews assigns. The payment rows are shown or hidden by comparing the wallet and cash amounts
 * with the text "0".
 */
package com.prinonex.driver.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.prinonex.driver.R;
import com.prinonex.driver.custom.CircleImageView;
import com.prinonex.driver.custom.CustomTextView;
import com.prinonex.driver.helper.LoadImage;

public class RideDetailsActivity extends AppCompatActivity {

    private CustomTextView tripCostTv, tvDistance, tvTime, pickAddTv, dropAddTv, baseFareTv, taxTv, finalAmtTv, payTypeTv, driverNameTv, crnTv, destTime, sourceTime;
    private CustomTextView mTxtCompanyCommission, mTxtDriverCommission, mTxtAmtPaidByWallet, mTxtAmtPaidByCash , mTxtCashAmtLebel,mTxtWalletAmtLebel;

    private CircleImageView driverImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ride_details);
        // This must run before setData, which dereferences these fields; until findViews binds
        // them they are null.
        findViews();
        initToolbar();
        setData();
    }

    private void findViews() {
        tripCostTv = (CustomTextView) findViewById(R.id.tripCostTv);
        tvDistance = (CustomTextView) findViewById(R.id.tv_distance);
        tvTime = (CustomTextView) findViewById(R.id.tv_time);

        sourceTime = (CustomTextView) findViewById(R.id.source_time);
        pickAddTv = (CustomTextView) findViewById(R.id.pickAddTv);

        destTime = (CustomTextView) findViewById(R.id.dest_time);
        dropAddTv = (CustomTextView) findViewById(R.id.dropAddTv);

        baseFareTv = (CustomTextView) findViewById(R.id.baseFareTv);
        taxTv = (CustomTextView) findViewById(R.id.taxTv);
        finalAmtTv = (CustomTextView) findViewById(R.id.finalAmtTv);

        payTypeTv = (CustomTextView) findViewById(R.id.payTypeTv);

        driverImg = (CircleImageView) findViewById(R.id.driverImgIv);
        driverNameTv = (CustomTextView) findViewById(R.id.tv_name);
        crnTv = (CustomTextView) findViewById(R.id.tv_crn);

        mTxtDriverCommission = (CustomTextView) findViewById(R.id.txt_driver_commission);
        mTxtCompanyCommission = (CustomTextView) findViewById(R.id.txt_company_commission);

        mTxtAmtPaidByWallet = (CustomTextView) findViewById(R.id.txt_wallet_amt_paid);
        mTxtAmtPaidByCash = (CustomTextView) findViewById(R.id.txt_cash_amt_paid);

        mTxtCashAmtLebel = (CustomTextView) findViewById(R.id.txt_cash_amt_lebel);
        mTxtWalletAmtLebel = (CustomTextView) findViewById(R.id.txt_wallet_amt_lebel);

    }


    private void setData(){
        // Every value is read as a String. getExtras returns null when the Intent has no extras,
        // and getString returns null for a missing key, so the equals calls below throw if
        // RIDE_STARTED_TIME, AMT_PAID_BY_WALLET or AMT_PAID_BY_CASH is absent.
        Bundle b = getIntent().getExtras();

        driverNameTv.setText(b.getString("NAME"));

        LoadImage.imageLoaderCached(driverImg, b.getString("IMAGE"), R.drawable.user_img_dummy);

        crnTv.setText("CRN " +b.getString("CRN"));

        // Units are appended to the raw strings, so a TOTAL_DIS of "12.5" shows as "12.5 KM" and a
        // TOTAL_TIME of "30" shows as "30 Min".
        tvDistance.setText( b.getString("TOTAL_DIS") + " KM");

        tvTime.setText(b.getString("TOTAL_TIME") + " Min");

        dropAddTv.setText(b.getString("DROP_ADD"));
        pickAddTv.setText(b.getString("PICK_ADD"));

        baseFareTv.setText("\u20b9" + b.getString("BASE_FARE"));
        taxTv.setText("\u20b9" + b.getString("TAX"));
        // The trip cost header and the final amount row both show TOTAL_AMT with the currency
        // symbol prefixed.
        tripCostTv.setText("\u20b9" + b.getString("TOTAL_AMT"));
        finalAmtTv.setText("\u20b9" + b.getString("TOTAL_AMT"));

        // An unknown start time arrives as the literal text "null"; in that case sourceTime keeps
        // whatever text the layout gave it.
        if (!b.getString("RIDE_STARTED_TIME").equals("null")) {
            sourceTime.setText(b.getString("RIDE_STARTED_TIME"));
        }
        destTime.setText(b.getString("DROP_TIME"));

        mTxtDriverCommission.setText("\u20b9" + b.getString("DRIVER_COMMISSION"));
        mTxtCompanyCommission.setText("\u20b9" + b.getString("COMPANY COMMISSION"));

        // The check compares text, so only exactly "0" counts as no wallet payment. For example,
        // wallet "0" and cash "250" shows "Cash" and only the cash row, reading 250.
        if (b.getString("AMT_PAID_BY_WALLET").equals("0")){
            payTypeTv.setText("Cash");
            mTxtAmtPaidByCash.setVisibility(View.VISIBLE);
            mTxtCashAmtLebel.setVisibility(View.VISIBLE);

            mTxtAmtPaidByWallet.setVisibility(View.GONE);
            mTxtWalletAmtLebel.setVisibility(View.GONE);
            mTxtAmtPaidByCash.setText("\u20b9" + b.getString("AMT_PAID_BY_CASH"));
        }else if (!b.getString("AMT_PAID_BY_WALLET").equals("0")){
            payTypeTv.setText(b.getString("PAY_TYPE"));
            mTxtAmtPaidByCash.setVisibility(View.GONE);
            mTxtCashAmtLebel.setVisibility(View.GONE);
            mTxtAmtPaidByWallet.setVisibility(View.VISIBLE);
            mTxtAmtPaidByWallet.setText("\u20b9" + b.getString("AMT_PAID_BY_WALLET"));
            mTxtWalletAmtLebel.setVisibility(View.VISIBLE);

            if (b.getString("AMT_PAID_BY_CASH").equals("0")){
                mTxtAmtPaidByCash.setVisibility(View.GONE);
                mTxtCashAmtLebel.setVisibility(View.GONE);
            }else if (!b.getString("AMT_PAID_BY_CASH").equals("0")){
                mTxtAmtPaidByCash.setVisibility(View.VISIBLE);
                mTxtCashAmtLebel.setVisibility(View.VISIBLE);
                mTxtAmtPaidByCash.setVisibility(View.VISIBLE);
                mTxtAmtPaidByCash.setText("\u20b9" + b.getString("AMT_PAID_BY_CASH"));

            }
        }
    }

    /**
     * Installs the layout's toolbar as the action bar, writes the screen title into the custom
     * title view, and enables the up arrow. getSupportActionBar is non-null here because
     * setSupportActionBar has just been called.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        CustomTextView tv = (CustomTextView) findViewById(R.id.tvTitle);
        tv.setText("Ride Details");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * The up arrow acts like the back button. Returning true tells the framework that the
     * navigation was handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
