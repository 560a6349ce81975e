/*
 * Lists incoming ride requests pushed over the socket and lets the driver accept or decline them.
 * Each new request starts its own looping ringtone, kept in mHashMap under the order id, and sets
 * up two timeouts: the ringtone stops after INTERVAL and the request is declined after
 * INTERVAL_DECLINE. Accept and decline calls build JSON with a case_value and send it through
 * HomeActivity. Cancel, assign and response messages remove the matching request. Once the list is
 * empty, the activity returns to its home screen and the "ride_request" preference is set to "0".
 * onDestroy cancels pending declines, releases every player and drops the network listener.
 */
package com.prinonex.driver.fragments;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.prinonex.driver.BroadCastReceiver.NetworkChangeReceiver;
import com.prinonex.driver.R;
import com.prinonex.driver.activity.HomeActivity;
import com.prinonex.driver.adapter.RequestsAdapter;
import com.prinonex.driver.bean.IPaceModel;
import com.prinonex.driver.bean.RequestsBean;
import com.prinonex.driver.helper.SpInstance;
import com.prinonex.driver.interfaces.IJsonParser;
import com.prinonex.driver.interfaces.SocketDataParser;
import com.prinonex.driver.utils.CommonUtils;
import com.prinonex.driver.utils.MyApplication;
import com.prinonex.driver.utils.StoreData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class NewRequest extends Fragment implements SocketDataParser, IJsonParser, NetworkChangeReceiver.NetworkStatusListener {

    /**
     * Newest requests sit at index 0, and the same list is shared with the adapter, so every
     * removal is followed by notifyDataSetChanged.
     */
    public ArrayList<RequestsBean> al_requests = new ArrayList<>();
    private static String TAG = "Hello";
    RequestsAdapter adapter = null;
    StoreData sp;


    private ListView requestsLv;
    Ringtone ringtone;
    /**
     * Milliseconds before a ringtone is stopped: 45000 ms is 45 s, 5 s before the 50 s automatic
     * decline in INTERVAL_DECLINE.
     */
    private static int INTERVAL = 45000;
    private static int INTERVAL_DECLINE = 50000;
    /**
     * Created in onCreate, so its callbacks run on the thread that created the fragment. Both the
     * delayed declines and the ringtone-stop posts from the Timer thread go through it.
     */
    private Handler mRideLaterDeclineHandler;
    private String mRideLaterOrderId;
    /**
     * One MediaPlayer per order id, so one request's sound can be stopped without touching the
     * others; becomes null after stopAllRingtone.
     */
    private HashMap<String, MediaPlayer> mHashMap = new HashMap<>();

    /**
     * Holds only the most recently created player; each player's lifecycle is managed through
     * mHashMap.
     */
    MediaPlayer mMediaPlayer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate: NewRequest mMediaPlayer " + mMediaPlayer);
        // Registers for connectivity changes; onDestroy unregisters only if this instance is still
        // the registered listener.
        MyApplication.getInstance().setNetworkStatusListener(this);
        mRideLaterDeclineHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView: NewRequest *******");
        container.removeAllViews();
        ((HomeActivity) getActivity()).setTitle("NEW REQUEST", 0);
        View v = inflater.inflate(R.layout.new_request, container, false);
        findViews(v);
        return v;
    }

    private void findViews(View v) {
        requestsLv = (ListView) v.findViewById(R.id.requestsLv);
        // The adapter gets this fragment so its rows can call the accept and decline methods with
        // a list position.
        adapter = new RequestsAdapter(al_requests, getActivity(), this);
        requestsLv.setAdapter(adapter);
        sp = SpInstance.getInstance(getActivity());

    }

    /**
     * Sends a status update for the request at the given position
     */
    public void updateRequestStatus(int position) {

        // Every accept or decline resets "ride_request" to "0" before the message is built.
        sp.setPrefData("ride_request", "0");
        JSONObject newObj = new JSONObject();
        try {
            // case_value 15 is the accept message; unlike the pass and outstation accept, it also
            // carries the ride-later order id and the customer id.
            newObj.put("case_value", 15);
            newObj.put("ride_later_order_id", al_requests.get(position).getmRideLaterOrderID());
            newObj.put("crn", al_requests.get(position).getCrn());
            newObj.put("customer_id", al_requests.get(position).getCustomerId());
            newObj.put("driver_id", sp.getPrefData("customer_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only this request's ringtone is stopped, and the request stays in the list until a
        // socket reply removes it.
        stopRingtone("Stop RingTone", al_requests.get(position).getCrn());
        ((HomeActivity) getActivity()).sendData_from_MainActivity_with_progress(newObj.toString());
    }

    /**
     * Method to send pass request
     */
    public void acceptPassOutstationRideRequest(int position) {

        sp.setPrefData("ride_request", "0");
        JSONObject newObj = new JSONObject();
        try {
            // case_value 37 carries just the crn and the driver id.
            newObj.put("case_value", 37);
            newObj.put("crn", al_requests.get(position).getCrn());
            newObj.put("driver_id", sp.getPrefData("customer_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        stopRingtone("Stop RingTone", al_requests.get(position).getCrn());
        ((HomeActivity) getActivity()).sendData_from_MainActivity_with_progress(newObj.toString());
    }


    /**
     * Declines the request of that crn after a delay, if it is still pending and of type NOW or OUT
     */
    private void automaticDeclineForRideLater(final String crn) {

        Log.e(TAG, "automaticDeclineForRideLater: ");
        if (mRideLaterDeclineHandler != null) {
            // The decline check runs 50 s after the request arrived. If the request was already
            // removed by an accept reply or a cancel, no crn matches and nothing is sent.
            mRideLaterDeclineHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "run: ridelater***");
                    if (al_requests != null && al_requests.size() > 0) {
                        for (int i = 0; i < al_requests.size(); i++) {
                            RequestsBean tripBean = al_requests.get(i);
                            if (tripBean != null && crn.equals(tripBean.getCrn())) {
                                // "NOW" requests are declined whether or not they carry a
                                // ride-later order id, and "OUT" requests are declined too; other
                                // ride types stay listed.
                                if (tripBean.getmRideType() != null && tripBean.getmRideType().equals("NOW")) {
                                    if (tripBean.getmRideLaterOrderID() != null && !TextUtils.isEmpty(tripBean.getmRideLaterOrderID())) {
                                        updateDeclineStatus(i);
                                    } else {
                                        updateDeclineStatus(i);
                                    }
                                } else if (tripBean.getmRideType() != null && tripBean.getmRideType().equals("OUT")) {
                                    updateDeclineStatus(i);
                                }
                            }
                        }
                    }
                }
            }, INTERVAL_DECLINE);
        }
    }

    /**
     * Declines the request at the given position
     */
    public void updateDeclineStatus(int position) {
        sp.setPrefData("ride_request", "0");
        JSONObject newObj = new JSONObject();
        try {
            // case_value 28 is the decline message; it is sent without a progress indicator, and
            // only while the fragment has an activity.
            newObj.put("case_value", 28);
            newObj.put("crn", al_requests.get(position).getCrn());
            newObj.put("driver_id", sp.getPrefData("customer_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG, "updateDeclineStatus: " + ringtone);
        stopRingtone("r.isPlaying()  updateDeclineStatus ", al_requests.get(position).getCrn());
        if (getActivity() != null)
            ((HomeActivity) getActivity()).sendData_from_MainActivity_without_progress(newObj.toString());
        // With two or more requests the declined one is simply dropped.
        if (al_requests.size() > 1) {
            al_requests.remove(position);
            adapter.notifyDataSetChanged();
        } else {
            Log.e(TAG, "updateDeclineStatus: NewRequest *******" + getFragmentManager());
            try {
                if (getFragmentManager() != null) {
                    // When this was the only request, the whole back stack is cleared and the
                    // dashboard replaces this screen; the list itself is left as it is.
                    getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    DashboardFragment dashFrag = new DashboardFragment();
                    ((HomeActivity) getActivity()).replaceFragment(dashFrag, "DashboardFragment", false);
                }
            } catch (Exception e) {
                // Errors from the fragment transaction, for example after the activity state is
                // saved, are only logged.
                Log.e(TAG, "updateDeclineStatus: " + e);
                e.printStackTrace();
            }
        }
    }

    @Override
    public void parseResponse(String data) {
        Log.i(TAG, "parseResponse: " + data);
        try {
            JSONObject job = new JSONObject(data);
            // New requests are accepted only with status "true". The ringtone starts before the
            // bean is built, so a missing field still leaves a playing sound keyed by the order
            // id.
            if (job.getString("key").equals("new_ride_request")) {
                JSONObject resp_body = job.getJSONObject("response");
                if (resp_body.getString("status").equals("true")) {
                    notifyDriver(resp_body.getString("order_id"));
                    RequestsBean reBean = new RequestsBean();
                    reBean.setCrn(resp_body.getString("order_id"));
                    reBean.setCustomerId(resp_body.getString("customer_id"));
                    reBean.setCustomerName(resp_body.getString("customer_name"));
                    reBean.setPick_area(resp_body.getString("pickup_area_name"));
                    reBean.setDrop_area(resp_body.getString("drop_area_name"));
                    reBean.setPick_cord(resp_body.getString("pickup_coordinates"));
                    reBean.setDrop_cord(resp_body.getString("drop_coordinates"));
                    reBean.setCustomerImg(resp_body.getString("customer_profile_image"));
                    reBean.setmRideType(resp_body.getString("ride_type"));
                    reBean.setmRideLaterOrderID(resp_body.getString("ride_later_order_id"));
                    // Inserted at the top so the newest request is listed first.
                    al_requests.add(0, reBean);
                    adapter.notifyDataSetChanged();
                    try {
                        // Each new request gets its own 50 s decline callback, keyed by its crn.
                        automaticDeclineForRideLater(reBean.getCrn());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                } else if (resp_body.getString("status").equals("false")) {
                    CommonUtils.showAlertDialog(getActivity(), job.getString("message"), "Error");
                }
            } else if (job.getString("key").equals("error")) {
                JSONObject resp_body = job.getJSONObject("response");
                if (resp_body.getString("status").equals("true")) {
                    CommonUtils.showAlertDialog(getActivity(), resp_body.getString("message"), "Error");
                }
            } else if (job.getString("key").equals("job_canceled") || job.getString("key").equals("remove_request")) {
                JSONObject resp_body = job.getJSONObject("response");
                // A cancel or removal silences the ringtone even when the status is not "true".
                stopRingtone(job.getString("key"), resp_body.getString("crn"));
                if (resp_body.getString("status").equals("true")) {
                    if (al_requests.size() > 0) {
                        for (int i = 0; i < al_requests.size(); i++) {
                            if (al_requests.get(i).getCrn().equals(resp_body.getString("crn"))) {
                                al_requests.remove(i);
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                        if (al_requests.size() < 1) {
                            sp.setPrefData("ride_request", "0");
                            // Picks the home navigation that allows state loss while the activity
                            // is not visible, and the normal one otherwise.
                            if (!MyApplication.isActivityVisible()) {
                                ((HomeActivity) getActivity()).navigate_to_homeWithStateLoss(resp_body.getString("message"), "Info");
                            } else {
                                ((HomeActivity) getActivity()).navigate_to_home(resp_body.getString("message"), "Info");
                            }
                        }
                    }
                }
            } else {
                if (job.getString("key").equals("job_already_assigned")) {
                    JSONObject resp_body = job.getJSONObject("response");
                    // An already-assigned job arrives with status "false"; its row is removed, but
                    // its ringtone is left to the 45 s timer.
                    if (resp_body.getString("status").equals("false")) {
                        if (al_requests.size() > 0) {
                            for (int i = 0; i < al_requests.size(); i++)

                            {
                                if (al_requests.get(i).getCrn().equals(resp_body.getString("crn"))) {
                                    Log.e(TAG, "parseResponse:job_already_assigned  before ***" + al_requests.size());
                                    al_requests.remove(i);
                                    Log.e(TAG, "parseResponse: job_already_assigned  after ***" + al_requests.size());
                                    adapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                            if (al_requests.size() < 1) {
                                Log.e(TAG, "parseResponse: less than 1  " + al_requests.size());
                                sp.setPrefData("ride_request", "0");
                                ((HomeActivity) getActivity()).navigate_to_home(resp_body.getString("message"), "Info");
                            }
                        }
                    }
                } else if (job.getString("key").equals("driver_response")) {
                    if (job.has("response")) {
                        JSONObject response_body = job.getJSONObject("response");
                        // A reply with a status removes the matching row, and an empty list then
                        // opens the home screen with the pass details. A reply without a status
                        // only shows its message as a toast.
                        if (response_body.has("status")) {
                            if (al_requests.size() > 0) {
                                for (int i = 0; i < al_requests.size(); i++) {
                                    if (al_requests.get(i).getCrn().equals(response_body.getString("crn"))) {

                                        al_requests.remove(i);
                                        adapter.notifyDataSetChanged();
                                        break;
                                    }
                                }
                                if (al_requests.size() < 1) {
                                    sp.setPrefData("ride_request", "0");
                                    ((HomeActivity) getActivity()).navigate_to_homeWithPassFragment(response_body.getString("message"), response_body.getString("driver_name"), response_body.getString("mobile_no"));
                                }
                            }
                        } else {
                            CommonUtils.displayToastMsg(getActivity(), response_body.getString("message"));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to stop ringtone for particular request
     *
     * @param message
     * @param crn
     */
    private void stopRingtone(String message, String crn) {
        Log.e(TAG, "stopRingtone: before*** " + mMediaPlayer);
        if (mHashMap != null && mHashMap.size() > 0) {
            Log.e(TAG, "stopRingtone: mHashMap.size() " + mHashMap.size());
            // A crn with no player, or a call after the map has been cleared, does nothing.
            if (mHashMap.get(crn) != null) {
                if (mHashMap.get(crn).isPlaying()) {
                    Log.e(TAG, "stopRingtone:" + message + "MediaPlayer" + mHashMap.get(crn));
                    mHashMap.get(crn).stop();
                }
                // Removing and releasing together frees the player and keeps a later call for the
                // same crn from touching a released player.
                mHashMap.remove(crn).release();
                Log.e(TAG, "stopRingtone: mHashMap.size() after remove **" + mHashMap.size());
            }
        }
        Log.e(TAG, "stopRingtone: after*** " + mMediaPlayer);

    }

    /**
     * Method is used to notify driver for incoming request
     */
    private void notifyDriver(final String id) {

        Log.e(TAG, "notifyDriver: " + id);

        try {
            // Play the looping ring tone from raw resources
            mMediaPlayer = MediaPlayer.create(getActivity(), R.raw.ring_tone_final);
            mHashMap.put(id, mMediaPlayer);
            Log.e(TAG, "notifyDriver: from Asset" + mMediaPlayer);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setLooping(true);
            mMediaPlayer.start();

        } catch (Exception e) {
            e.printStackTrace();
        }

        final Timer timer = new Timer();
        Log.e(TAG, "notifyDriver: Timer ****" + timer);
        // A one-shot Timer per request; its task runs on the Timer's own thread, so the stop is
        // posted to mRideLaterDeclineHandler to run on the handler's thread with the other
        // mHashMap changes.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.e(TAG, "run:  ***********" + id);
                mRideLaterDeclineHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        stopRingtone("In Run method", id);
                    }
                });
                // Cancelling after the single run ends this Timer's background thread.
                timer.cancel();
            }
        }, INTERVAL);
    }


    @Override
    public void onDetach() {
        super.onDetach();
        Log.e(TAG, "onDetach: NewRequest *******");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy: NewRequest *******");
        if (mRideLaterDeclineHandler != null) {
            Log.e(TAG, "onDestroy: NewRequest In RideDetailsHanlder***");
            // Drops every pending automatic decline so none runs after the fragment is gone.
            mRideLaterDeclineHandler.removeCallbacksAndMessages(null);
        }
        stopAllRingtone();
        // Clears the listener only if no other instance has registered since, so a newer screen
        // keeps its registration.
        if (NetworkChangeReceiver.networkStatusListener == this)
            MyApplication.getInstance().setNetworkStatusListener(null);
    }

    /**
     * Method to stop all ringtone that are currently playing
     */
    private void stopAllRingtone(){

        if (mHashMap != null && mHashMap.size() > 0) {
            try {
                Iterator iterator = mHashMap.entrySet().iterator();
                if (iterator != null) {
                    while (iterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) iterator.next();
                        String key = (String) entry.getKey();

                        // Each player is stopped if it is playing and then released; entries are
                        // removed only by the clear below.
                        if (mHashMap.get(key) != null && mHashMap.get(key).isPlaying()) {
                            mHashMap.get(key).stop();
                        }
                        if (mHashMap.get(key) != null)
                            mHashMap.get(key).release();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mHashMap.clear();
            // Setting the map to null makes later stopRingtone calls return early.
            mHashMap = null;
        }
        Log.e(TAG, "stopRingtone: after*** " + mMediaPlayer);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e(TAG, "onDestroyView: NewRequest *******");

    }

    @Override
    public void getParsedResponse(IPaceModel paceModel, int apiRef) {

    }

    /**
     * Method to get internet connectivity status
     *
     * @param isConnected
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {

        // Losing the connection resets "ride_request" to "0" and leaves this screen for home; a
        // reconnect does nothing here.
        if (!isConnected) {
            sp.setPrefData("ride_request", "0");
            if (getActivity() != null)
                ((HomeActivity) getActivity()).navigate_to_homeWithoutAlert("No Internet");
        }

    }
}
