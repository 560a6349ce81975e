/*
 * Shows the driver's stored profile, lets the name or phone field be unlocked for editing, and
 * sends changes with an optional new photo to the profile update service. findViews fills the
 * views from StoreData preferences. updateDetails validates the input, sets the pending fields
 * fullName, mobNo, email and phone_status, and posts request 1. getResponse reads those same
 * pending fields: a reply with a message opens OtpActivity with them, while a reply with a
 * response object is shown on screen and written back to the preferences. OnUploadSuccess sets
 * imageFile, which is sent only with the next update.
 */
package com.prinonex.driver.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.loopj.android.http.RequestParams;
import com.prinonex.driver.R;
import com.prinonex.driver.activity.HomeActivity;
import com.prinonex.driver.activity.OtpActivity;
import com.prinonex.driver.bean.IPaceModel;
import com.prinonex.driver.controller.WebServiceController;
import com.prinonex.driver.custom.CircleImageView;
import com.prinonex.driver.custom.CustomEditText;
import com.prinonex.driver.custom.CustomTextView;
import com.prinonex.driver.helper.LoadImage;
import com.prinonex.driver.helper.SpInstance;
import com.prinonex.driver.helper.UploadImageHelper;
import com.prinonex.driver.interfaces.IJsonParser;
import com.prinonex.driver.interfaces.SocketDataParser;
import com.prinonex.driver.interfaces.WebInterface;
import com.prinonex.driver.utils.CommonUtils;
import com.prinonex.driver.utils.StoreData;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class ProfileFragment extends Fragment implements UploadImageHelper.onImgaeUploadListener, SocketDataParser, View.OnClickListener, WebInterface, IJsonParser {

    private static String TAG = "HELLO";
    private CircleImageView profilePicIv;
    private CustomTextView userNameTv;
    private ImageView userNameEdit,prfImgEdit;
    private CustomEditText userName, userEmail;
    private ImageView phoneEdit;
    private CustomEditText phoneNumber;
    private CustomTextView update_btn,changePwdBtn;
    private CustomTextView mTxtVechileName, mTxtVechileCategory;
    View view;
    UploadImageHelper uploadImageHelper;
    StoreData sp;
    /**
     * Photo picked on this screen; it stays null until OnUploadSuccess runs, and while it is null
     * the update sends an empty image field.
     */
    File imageFile=null;
    /**
     * Pending values of the last update, read later by getResponse; the phone watcher also
     * overwrites mobNo on every edit. phone_status is "1" when the number differs from the stored
     * one and "0" otherwise.
     */
    String email="", mobNo = "", fullName = "", phone_status = "0";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((HomeActivity) getActivity()).setTitle("profile", 0);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        // The host title is set first, so the host has to be HomeActivity or the cast throws.
        findViews(view);
        return view;
    }


    /**
     * Loads each field from the preferences before the phone watcher is attached at the end, so
     * filling in the phone number here does not trigger validation.
     */
    private void findViews(View v) {
        profilePicIv= v.findViewById(R.id.profilePicIv);
        userNameTv=v.findViewById(R.id.userNameTv);
        userNameEdit=v.findViewById(R.id.user_name_edit);
        userName=v.findViewById(R.id.user_name);
        userEmail=v.findViewById(R.id.user_email);
        phoneEdit=v.findViewById(R.id.phone_edit);
        phoneNumber=v.findViewById(R.id.phone_number);
        mTxtVechileName = v.findViewById(R.id.txt_vechicle_name);
        mTxtVechileCategory = v.findViewById(R.id.txt_vechicle_category);
        update_btn=v.findViewById(R.id.updateProfBtn);
        changePwdBtn=v.findViewById(R.id.changePwdBtn);
        prfImgEdit=v.findViewById(R.id.img_profile_edit);
        // The helper receives this fragment for both constructor arguments; the fragment
        // implements the helper's upload listener.
        uploadImageHelper = new UploadImageHelper(this, this);
        sp = SpInstance.getInstance(getActivity());
        if(mTxtVechileName!=null){
            mTxtVechileName.setText(sp.getPrefData("key_vechicle_no"));
        }

        if(sp.getPrefData("profileImg").equals("")){
            profilePicIv.setImageDrawable(getResources().getDrawable(R.drawable.dummy_user));
        }
        LoadImage.imageLoaderCached(profilePicIv, sp.getPrefData("profileImg"), R.drawable.user_img_dummy);
        userNameTv.setText(sp.getPrefData("name"));

        userName.setText(sp.getPrefData("name"));
        userEmail.setText(sp.getPrefData("email"));
        phoneNumber.setText(sp.getPrefData("mobNo"));

        // Name and phone start read-only until their edit icons are tapped.
        userName.setEnabled(false);
        userName.setFocusable(false);
        phoneNumber.setFocusable(false);
        phoneNumber.setEnabled(false);

        userNameEdit.setOnClickListener(this);
        phoneEdit.setOnClickListener(this);
        update_btn.setOnClickListener(this);
        prfImgEdit.setOnClickListener(this);
        phoneNumber.addTextChangedListener(new RegistrationTextWatcher(phoneNumber));
    }

    @Override
    public void parseResponse(String response) {

    }

    @Override
    public void onClick(View v) {
        // Views are matched by reference. Unlocking one field locks the other again, so at most
        // one of name and phone is editable at a time; requesting focus lets typing start at once.
        if(v==userNameEdit){
            phoneNumber.setFocusable(false);
            phoneNumber.setEnabled(false);

            userName.setError(null);
            userName.setEnabled(true);
            userName.setFocusable(true);
            userName.setFocusableInTouchMode(true);
            userName.requestFocus();
            Log.e("editingMode","editing user name");
        }
        else if(v==phoneEdit){
            userName.setEnabled(false);
            userName.setFocusable(false);

            phoneNumber.setError(null);
            phoneNumber.setEnabled(true);
            phoneNumber.setFocusable(true);
            phoneNumber.setFocusableInTouchMode(true);
            phoneNumber.requestFocus();
            Log.e("editingMode","editing mob no");
        }
        else if(v==update_btn){
            updateDetails();
        }
        else if(v==prfImgEdit){
            uploadImageHelper.openPicker();
        }
    }

    /**
     * Reads trimmed name, phone and email, stops at the first empty required field, and strips a
     * leading +91 before validation, so "+91" followed by ten digits leaves just the ten digits.
     */
    private void updateDetails(){
        fullName=userName.getText().toString().trim();
        mobNo=phoneNumber.getText().toString().trim();
        Log.e(TAG, "updateDetails: set ph no."+mobNo);
        email=userEmail.getText().toString().trim();
        if(fullName.equals("")){
            userName.setError("Enter Your Name");
            return;
        }
        else if(mobNo.isEmpty()){
            phoneNumber.setError("Enter Your Phone Number");
            return;
        }else if(!mobNo.isEmpty() && mobNo.startsWith("+91")) {
            mobNo = mobNo.substring(3);
        }
        Log.e(TAG, "updateDetails: "+mobNo);
        // An invalid number only shows an error, and nothing is sent.
        if(!CommonUtils.isValidPhone(mobNo)){
            phoneNumber.setError("Invalid Mobile Number");
        }
        else{
            // keep the country prefix when the stored number carries it
            if(sp.getPrefData("mobNo").contains("+91")){
                mobNo="+91"+mobNo;
                // Writing the prefixed text back fires the phone watcher, which sets mobNo to the
                // same prefixed value.
                phoneNumber.setText(mobNo);
            }

            // Compares with the stored number after any prefix is restored: with "+91"+N stored
            // and N entered, the two are equal and phone_status is "0"; a different number gives
            // "1".
            if(!sp.getPrefData("mobNo").equals(mobNo)){
                phone_status = "1";
            }
            else{
                phone_status = "0";
            }

            WebServiceController controller = new WebServiceController(getActivity(), this);
            RequestParams params = new RequestParams();
            // The id comes from the customer_id preference; the request id 1 passed with the call
            // is the one getResponse checks.
            params.put("id", sp.getPrefData("customer_id"));
            params.put("email", email);
            params.put("phone", mobNo);
            params.put("name", fullName);
            params.put("phone_status", phone_status);
            if(imageFile!=null) {

                try {
                    params.put("image", imageFile);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    CommonUtils.showAlertDialog(getActivity(), "The picked photo could not be read", "Error");
                    return;
                }
            }else
                params.put("image", "");


            controller.sendRequest("https://203.0.113.11/super_go/driverapi/update_profile", params, 1);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards picker results to the helper after the superclass call, so the helper can
        // handle the picked photo.
        uploadImageHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void getParsedResponse(IPaceModel model, int id) {

    }

    /**
     * Only request 1 is handled. With status "true", a message field sends the user to OtpActivity
     * with the pending values, the image path or an empty string, and the response field as the
     * OTP (empty if absent); otherwise the response object holds the saved profile. getString
     * throws JSONException on a missing key, and that exception passes up to the caller.
     */
    @Override
    public void getResponse(String resultResponse, int requestId) throws JSONException {
        if(requestId==1){
            JSONObject jsonObject=new JSONObject(resultResponse);
            if(jsonObject.getString("status").equals("true")){
                if(jsonObject.has("message")){
                    Intent i=new Intent(getActivity(), OtpActivity.class);
                    i.putExtra("TYPE","PROFILE");
                    i.putExtra("MOBNO",mobNo);
                    i.putExtra("EMAIL",email);
                    i.putExtra("NAME",fullName);
                    i.putExtra("OTP",jsonObject.optString("response"));
                    if(imageFile!=null) {
                        i.putExtra("IMGFILE", imageFile.toString());
                    }
                    else{
                        i.putExtra("IMGFILE", "");
                    }
                    startActivity(i);
                }
                else if(jsonObject.has("response")){
                    // The local email shadows the field, so the pending field keeps the submitted
                    // value. Views and preferences both take the server's values, so a later load
                    // of the screen shows them.
                    JSONObject response=jsonObject.getJSONObject("response");
                    String name=response.getString("driver_name");
                    String email=response.getString("driver_email");
                    String mob=response.getString("driver_mobile");
                    String img=response.getString("driver_profile_image");

                    userNameTv.setText(name);
                    userName.setText(name);
                    userEmail.setText(email);
                    // Setting the phone text also fires the watcher, so mobNo ends up holding the
                    // server's number.
                    phoneNumber.setText(mob);
                    LoadImage.imageLoader(profilePicIv, img, R.drawable.user_img_dummy);
                    StoreData data=SpInstance.getInstance(getActivity());
                    data.setPrefData("mobNo",mob);
                    data.setPrefData("email",email);
                    data.setPrefData("name",name);
                    data.setPrefData("profileImg",img);

                    CommonUtils.displayToastMsg(getActivity(),"Profile Updated Successfully");
                }

            }
            else if(jsonObject.getString("status").equals("false")){
                // Status "false" shows the server's message in an alert; any other status is
                // ignored.
                CommonUtils.showAlertDialog(getActivity(),jsonObject.getString("message"),"Error");
            }
        }

    }

    @Override
    public void failureResponse(int requestId) throws JSONException {
        // Passes the request id to the shared server-error display.
        CommonUtils.serverErrorDisplay(requestId, getActivity());
    }

    @Override
    public void OnUploadSuccess(String fileType, final File file, Bitmap bitmap) {
        // Shows the photo at once from the decoded file, then again through the image loader with
        // a file URL; the file is only kept here and goes out with the next update.
        Log.e("ImagePath", file.getAbsolutePath());
        profilePicIv.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
        LoadImage.imageLoader(profilePicIv, "file://" + file.getAbsolutePath(), R.drawable.user_img_dummy);
        imageFile=file;
    }


    /**
     * Watches the single view given at construction; only the phone field id is handled.
     */
    class RegistrationTextWatcher implements TextWatcher {

        private View mView;

        public RegistrationTextWatcher(View view) {
            this.mView = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        /**
         * After each change the raw text replaces mobNo, and validation sees it with any leading
         * +91 removed, so "+91" plus ten digits is checked as the ten digits.
         */
        public void afterTextChanged(Editable s) {

            if(mView!=null){
                switch (mView.getId()){
                    case R.id.phone_number:
                        mobNo=phoneNumber.getText().toString();
                        CommonUtils.mobileValidation(mobNo.startsWith("+91") ? mobNo.substring(3) : mobNo,phoneNumber,getActivity());
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
