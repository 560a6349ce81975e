/*
 * Shows a small dialog with a header, a name and a mobile number taken from the fragment's
 * argument Bundle, and closes it when OK is pressed. onCreateView removes the title bar, inflates
 * the layout, binds the widgets in initUi and fills them in setViews, in that order so that
 * setViews finds the widgets already bound. onResume then sizes the dialog to full width, centres
 * it and ignores taps outside.
 */
package com.prinonex.driver.dialogfragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.prinonex.driver.R;

public class PassRequestDetailsDialogFragment extends DialogFragment implements View.OnClickListener {

    private TextView mTxtHeader, mTxtName, mTxtMobileNo;

    private Button mBtnOK;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.lyt_dialog_fragment_pass_request, container, false);
        initUi(view);
        // With no arguments, the layout's default texts stay.
        setViews(getArguments());
        return view;
    }

    private void initUi(View view) {
        // A null view leaves every widget null, so setViews and addListner do nothing.
        if (view != null) {
            mTxtHeader = (TextView) view.findViewById(R.id.txt_header);
            mTxtName = (TextView) view.findViewById(R.id.txt_name_val);
            mTxtMobileNo = (TextView) view.findViewById(R.id.txt_contact_no_val);
            mBtnOK = (Button) view.findViewById(R.id.btn_ok);

            addListner();
        }
    }

    private void addListner() {
        if (mBtnOK != null)
            mBtnOK.setOnClickListener(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        // Full width, with the height wrapping the content.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.getDecorView();

        window.setGravity(Gravity.CENTER);

        getDialog().setCanceledOnTouchOutside(false);
    }

    /**
     * Reads the keys "arg_out_pass_msg", "arg_out_pass_name" and "arg_out_pass_mob". Each widget
     * is set only when it exists and its key holds a non-null string, so a missing key keeps the
     * layout's default text.
     */
    private void setViews(Bundle arguments) {
        if (arguments != null) {

            if (mTxtHeader!=null&&arguments.getString("arg_out_pass_msg")!=null)
                mTxtHeader.setText(arguments.getString("arg_out_pass_msg"));

            if (mTxtName!=null&&arguments.getString("arg_out_pass_name")!=null)
                mTxtName.setText(arguments.getString("arg_out_pass_name"));

            if (mTxtMobileNo!=null&&arguments.getString("arg_out_pass_mob")!=null)
                mTxtMobileNo.setText(arguments.getString("arg_out_pass_mob"));

        }
    }


    @Override
    public void onClick(View v) {
        // Only the OK button has this listener. Any other id falls to default and does nothing.
        switch (v.getId()) {
            case R.id.btn_ok:
                dismiss();
                break;

            default:
                break;
        }
    }
}
