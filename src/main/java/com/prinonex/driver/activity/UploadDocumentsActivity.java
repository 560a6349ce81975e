/*
 * Sets up the document upload screen by installing the toolbar as the action bar, showing the
 * title text and wiring back navigation. It also looks up the driving licence views and container.
 */
package com.prinonex.driver.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinonex.driver.R;

public class UploadDocumentsActivity extends AppCompatActivity {

    Button btnSubmitDocs;
    Toolbar toolbar;
    TextView tvTitle, tvDrivingLicence;
    ImageView ivDrivingLicence;
    Button btnSelectDrivingLicence;
    View lineDrivingLicence;
    LinearLayout llDivingLicence, llDivingLicenceMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_documents);

        btnSubmitDocs = (Button) findViewById(R.id.btnSubmitDocs);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar calls are guarded against null. The default title is hidden so that only
        // the custom tvTitle inside the toolbar shows text.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The title is looked up within the toolbar rather than the whole layout, so it must be a
        // descendant of the toolbar view.
        tvTitle = (TextView) toolbar.findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.upload_documents));
        // The up arrow enabled above closes this screen by calling onBackPressed.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        tvDrivingLicence = (TextView) findViewById(R.id.tvDrivingLicence);
        ivDrivingLicence = (ImageView) findViewById(R.id.ivDrivingLicence);
        lineDrivingLicence = findViewById(R.id.lineDrivingLicence);
        llDivingLicence = (LinearLayout) findViewById(R.id.llDivingLicence);
        llDivingLicenceMain = (LinearLayout) findViewById(R.id.llDivingLicenceMain);
        btnSelectDrivingLicence = (Button) findViewById(R.id.btnSelectDrivingLicence);

        llDivingLicenceMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }
}
