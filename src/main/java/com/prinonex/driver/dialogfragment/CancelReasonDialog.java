/*
 * Shows a title-less dialog that lists cancellation reasons loaded from a web service, and hands
 * the chosen reason's id back to the fragment that opened it. onCreateView inflates the layout
 * hidden, starts the request through init and wires the list. The controller then calls
 * getResponse or failureResponse on this object. getResponse fills al_reason and sets the adapter.
 * A tap in onItemClick sends the id to the target fragment with result code 1 and closes the
 * dialog, so a target fragment must be set before the dialog is shown.
 */
package com.prinonex.driver.dialogfragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.prinonex.driver.R;
import com.prinonex.driver.adapter.RequestCancelAdapter;
import com.prinonex.driver.bean.IPaceModel;
import com.prinonex.driver.bean.RequestCancelBean;
import com.prinonex.driver.controller.WebServiceController;
import com.prinonex.driver.interfaces.IJsonParser;
import com.prinonex.driver.interfaces.WebInterface;
import com.prinonex.driver.utils.CommonUtils;
import com.prinonex.driver.utils.StoreData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CancelReasonDialog extends DialogFragment implements AdapterView.OnItemClickListener, WebInterface, IJsonParser {

    ListView listView;
    /**
     * Parsed reasons in response order; the adapter is built from this same list, so a row
     * position in onItemClick is also an index here.
     */
    ArrayList<RequestCancelBean> al_reason = new ArrayList<>();
    View v;

    public CancelReasonDialog() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Window features must be requested before content is set, which is why this runs in
        // onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        v = inflater.inflate(R.layout.fragment_cancel_reason_dialog, container, false);
        // getResponse makes the view visible whatever the status; after failureResponse it stays
        // hidden.
        v.setVisibility(View.GONE);
        init();

        listView = (ListView) v.findViewById(R.id.listView);
        listView.setOnItemClickListener(this);

        return v;
    }

    /**
     * Sends the stored "language" preference with task id 1, and registers this dialog as the
     * controller's callback.
     */
    private void init() {
        StoreData sd = new StoreData(getActivity());
        WebServiceController controller = new WebServiceController(getActivity(), this);
        RequestParams params = new RequestParams();
        params.put("language", sd.getPrefData("language"));
        controller.sendRequest("https://203.0.113.10/super_go/driverapi/cancel_reasons", params, 1);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the id goes back to the caller; the name is only logged.
        String reason_id = al_reason.get(position).getId();
        String reason_name = al_reason.get(position).getReason();
        Intent intent = new Intent();
        intent.putExtra("REASON_ID", reason_id);
        getTargetFragment().onActivityResult(getTargetRequestCode(), 1, intent);
        getDialog().dismiss();
        Log.e("reason", reason_name + " " + reason_id);
    }

    @Override
    public void getResponse(String response, int task) throws JSONException {
        v.setVisibility(View.VISIBLE);
        JSONObject jsonObject = new JSONObject(response);


        if (jsonObject.getString("status").equals("true")) {
            JSONArray data = jsonObject.getJSONArray("response");

            if (data.length() > 0) {
                for (int i = 0; i < data.length(); i++) {
                    JSONObject jsonObject1 = data.getJSONObject(i);
                    RequestCancelBean bean = new RequestCancelBean();
                    bean.setId(jsonObject1.getString("id"));
                    bean.setReason(jsonObject1.getString("reason"));
                    al_reason.add(bean);
                }
                // getActivity is null if the fragment was detached before the response came back;
                // the adapter is then skipped.
                if (getActivity() != null) {
                    listView.setAdapter(new RequestCancelAdapter(getActivity(), al_reason));
                }
            }


        } else if (jsonObject.getString("status").equals("false")) {
            CommonUtils.showAlertDialog(getActivity(), jsonObject.getString("message"), "Error");
        }

    }

    @Override
    public void getParsedResponse(IPaceModel bookingModel, int task) {

    }

    /**
     * Error display is left to CommonUtils, keyed by the task id.
     */
    @Override
    public void failureResponse(int task) throws JSONException {
        CommonUtils.serverErrorDisplay(task, getActivity());
    }


}
