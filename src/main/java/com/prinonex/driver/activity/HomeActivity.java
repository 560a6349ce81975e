/*
 * Runs the driver's main screen: a navigation drawer swaps fragments in one content frame, and
 * incoming socket messages are routed to the right ride screen. onCreate starts and binds the
 * socket service and binds the location service. Once bound, the socket connection registers this
 * activity so JSON text arrives in socketresponse, and location strings from LocationService are
 * sent on through the same socket. socketresponse switches on each message's "key": it either
 * opens a fragment through callFragWithDelay or hands the raw text to dataParser, which is the
 * fragment most recently passed to a replace method. If a fragment change fails after state is
 * saved, a flag is set; onSaveInstanceState stores these flags and onResume replays the deferred
 * action.
 */
package com.prinonex.driver.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prinonex.driver.R;
import com.prinonex.driver.custom.CustomTextView;
import com.prinonex.driver.database.Crud;
import com.prinonex.driver.database.LatLngTable;
import com.prinonex.driver.dialogfragment.DriverSearchDialog;
import com.prinonex.driver.dialogfragment.OutstationRideDetailsFragment;
import com.prinonex.driver.dialogfragment.PassRequestDetailsDialogFragment;
import com.prinonex.driver.fragments.AboutUsFragment;
import com.prinonex.driver.fragments.ContactUsFragment;
import com.prinonex.driver.fragments.CustomerDirection;
import com.prinonex.driver.fragments.DashboardFragment;
import com.prinonex.driver.fragments.EndRide;
import com.prinonex.driver.fragments.FAQFragment;
import com.prinonex.driver.fragments.HelpFragment;
import com.prinonex.driver.fragments.MyRides;
import com.prinonex.driver.fragments.NewRequest;
import com.prinonex.driver.fragments.OutstationPoolingFragment;
import com.prinonex.driver.fragments.ProfileFragment;
import com.prinonex.driver.fragments.RideCompleted;
import com.prinonex.driver.fragments.StartRide;
import com.prinonex.driver.fragments.Wallet;
import com.prinonex.driver.helper.CustomTypefaceSpan;
import com.prinonex.driver.helper.LoadImage;
import com.prinonex.driver.helper.SpInstance;
import com.prinonex.driver.interfaces.LocationUpdateInterface;
import com.prinonex.driver.interfaces.SocketDataParser;
import com.prinonex.driver.interfaces.SocketInterface;
import com.prinonex.driver.interfaces.SwitchInterface;
import com.prinonex.driver.services.LocationService;
import com.prinonex.driver.services.SocketStickyService;
import com.prinonex.driver.utils.CommonUtils;
import com.prinonex.driver.utils.KeyBoardUtils;
import com.prinonex.driver.utils.MyApplication;
import com.prinonex.driver.utils.StoreData;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives drawer item clicks through OnNavigationItemSelectedListener, location strings through
 * updateLoc once LocationService is bound, and server messages through socketresponse once
 * SocketStickyService is bound.
 */
public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, LocationUpdateInterface, SocketInterface {

    private static final String TAG = "HomeActivity";

    /**
     * Request code passed to requestPermissions for REORDER_TASKS; onRequestPermissionsResult
     * matches on it.
     */
    private static final int PACE_APP_REORDER_TASK_PERMISSION = 1;
    /**
     * Set true when replaceFragment's catch block runs. While it is set, callFragWithDelay's
     * delayed runnable stores the response instead of parsing it, and onResume reopens
     * CustomerDirection with that stored response.
     */
    private boolean mIsllegalStateExpDueToOnSaveInstanceStateOnReqDetailsKey;
    /**
     * Static, so it outlives this instance within the process; it is also written to and read from
     * the saved-state bundle.
     */
    private static String mResOfReqDetailsResAfterRestoreInstanceState;
    /**
     * Points at the live activity from onCreate until onDestroy clears it; it is null whenever no
     * instance is alive.
     */
    public static HomeActivity HOME_ACTIVITY;
    /**
     * Set by hasTaskReOrderPermission and by the permission result callback.
     */
    boolean mIsTaskReorderPermission;
    ActionBarDrawerToggle actionBarDrawerToggle;
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    FragmentManager fragmentManager;
    /**
     * Shared by replaceFragment and replaceFragmentWithStateLost; each call begins a new
     * transaction and overwrites this field.
     */
    FragmentTransaction fragmentTransaction;
    Toolbar toolbar;
    TextView tvTitle;
    CustomTextView tvUserName;

    ImageView ivUserImage;
    /**
     * Assigned in initialRequirement; updateProfileDetails and every preference read below depend
     * on that running first.
     */
    StoreData sp;
    FrameLayout contentFrame;
    /**
     * Created on the first insert and then reused as the row object for each later insert.
     */
    LatLngTable tableinfo;
    /**
     * The reconnect runnable checks this on every tick and stops when it is true; socket_connected
     * sets it, and the disconnect cases clear it before starting the loop again.
     */
    public boolean handlerFlag=false;
    /**
     * Delay in milliseconds between reconnect attempts, so a loop tries at 0, 5, 10 s and so on.
     */
    private static final int INTERVAL = 5000;

    /**
     * Returns the fragment now in contentFrame, or null if nothing has been placed there yet.
     */
    public Fragment getCurrentFragment(){
        return getSupportFragmentManager().findFragmentById(R.id.contentFrame);
    }
    private SwitchInterface mSwitchInterface;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Log.e(TAG, "onCreate: Home");
        HOME_ACTIVITY = this;
        // This locally built instance supplies the class for the Intent and the non-null check in
        // startStickyService. onServiceConnected later replaces it with the instance returned by
        // the binder.
        mSocketStickyService = new SocketStickyService(this);
        mSocketStickyIntent = new Intent(HomeActivity.this, mSocketStickyService.getClass());
        // Starts the socket service if needed and binds to it; socketresponse only starts
        // receiving messages after the connection callback runs.
        startStickyService();
        // BIND_AUTO_CREATE creates LocationService if it is not running;
        // mLocationServiceConnection sets locBound, which onDestroy uses to decide whether to
        // unbind.
        bindService(new Intent(this, LocationService.class), mLocationServiceConnection, Context.BIND_AUTO_CREATE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initToolbar();
        initNavDrawer();
        // Must run before updateProfileDetails, which reads from the sp field assigned here.
        initialRequirement();
        updateProfileDetails();
        // Must be set before replaceFragment, which begins its transaction on this field.
        fragmentManager = getSupportFragmentManager();
        Fragment dashboardFragment = new DashboardFragment();
        // Not added to the back stack, so Back on the dashboard goes straight to the double-press
        // exit in onBackPressed.
        replaceFragment(dashboardFragment, "DashboardFragment", false);
    }

    private SocketStickyService mSocketStickyService;
    private Intent mSocketStickyIntent;

    /**
     * If the service instance is null or the service is already running, this only binds, and only
     * when the intent and connection exist. Otherwise it calls startService first, so the service
     * keeps running after unbinding, and then binds. In onCreate the instance is never null, so
     * the choice rests on isMyServiceRunning.
     */
    public void startStickyService() {
        if (mSocketStickyService == null || isMyServiceRunning(mSocketStickyService.getClass())) {
            Log.e(TAG, "onCreate: HomeActivity else****************");
            if (mSocketStickyIntent != null && mSocketStickyServiceConnection != null) {
                Log.e(TAG, "onCreate: *************************bind **************");
                bindService(mSocketStickyIntent, mSocketStickyServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            Log.e(TAG, "onCreate: isServiceRunning*** ");
            startService(mSocketStickyIntent);
            bindService(mSocketStickyIntent, mSocketStickyServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Walks the running services reported by ActivityManager and compares each class name with the
     * given class. Integer.MAX_VALUE asks for the whole list; the method returns false if nothing
     * matches.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer
                .MAX_VALUE)) {

            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.e(TAG, "isMyServiceRunning: " + service.service.getClassName());
                Log.i("isMyServiceRunning?", "true");
                return true;
            }
        }
        Log.i("isMyServiceRunning?", "false");
        return false;
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // tvTitle sits inside the toolbar layout; setTitle writes to it, so initToolbar must run
        // before setTitle is called.
        tvTitle = (TextView) toolbar.findViewById(R.id.tvTitle);
        setSupportActionBar(toolbar);
    }

    private void initNavDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        contentFrame = (FrameLayout) findViewById(R.id.contentFrame);
        // Built with the toolbar so the toolbar's navigation button controls the drawer.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        // The drawer indicator is turned off below, so the toggle no longer handles the toolbar
        // button itself. This listener opens the drawer and reloads the header name and image from
        // preferences each time.
        actionBarDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(Gravity.START);
                updateProfileDetails();
            }
        });
        //Left Drawer icon
        actionBarDrawerToggle.setDrawerIndicatorEnabled(false);

        // Shows the custom home icon in place of the usual hamburger indicator.
        actionBarDrawerToggle.setHomeAsUpIndicator(R.drawable.ic_home_icon);

        // Registering the toggle as a drawer listener keeps its icon state in step with the drawer
        // opening and closing.
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        Menu navMenu = navigationView.getMenu();
        // Applies the font only to the menu's top-level items; items inside submenus are not
        // visited.
        for (int i = 0; i < navMenu.size(); i++) {
            MenuItem navItems = navMenu.getItem(i);
            applyFontToMenuItem(navItems);
        }
        // Both header views come from header 0, the first header view of the NavigationView.
        tvUserName = (CustomTextView) navigationView.getHeaderView(0).findViewById(R.id.driverNameTv);
        ivUserImage = (ImageView) navigationView.getHeaderView(0).findViewById(R.id.driverImageIv);
        // Tapping the header opens the profile screen without adding it to the back stack, then
        // closes the drawer.
        navigationView.getHeaderView(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProfileFragment profileFragment = new ProfileFragment();
                replaceFragment(profileFragment, "ProfileFragment", false);
                drawerLayout.closeDrawer(Gravity.START);

            }
        });
    }


    /**
     * Loads the typeface from assets on every call, once for each drawer item. The span covers the
     * whole title (0 to length), and INCLUSIVE_INCLUSIVE extends it to text inserted at either
     * end.
     */
    private void applyFontToMenuItem(MenuItem mi) {
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/SF-UI-Text-Regular_0.otf");
        SpannableString mNewTitle = new SpannableString(mi.getTitle());
        mNewTitle.setSpan(new CustomTypefaceSpan("", font), 0, mNewTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mi.setTitle(mNewTitle);
    }

    /**
     * Reads the "profileImg" and "name" preferences; the dummy drawable is the placeholder the
     * loader shows for the image.
     */
    private void updateProfileDetails() {
        LoadImage.imageLoaderCached(ivUserImage, sp.getPrefData("profileImg"), R.drawable.user_img_dummy);
        tvUserName.setText(sp.getPrefData("name"));
    }

    /**
     * If the support back stack has entries, one is popped. Otherwise the first press sets a flag
     * and shows a toast, and a second press within 3.5 s moves the task to the background rather
     * than finishing, so the activity and its bound services stay alive. For example, presses at 0
     * s and 2 s send the app back; presses at 0 s and 4 s each count as a first press.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            Log.i("MainActivity", "popping backstack");
            fm.popBackStack();
        } else {
            Log.i("MainActivity", "nothing on backstack, calling super");
            if (doubleBackToExitPressedOnce) {
                moveTaskToBack(true);
                return;
            }
            doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 3500);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Drawer navigation is allowed only while "ride_request" is "0". initialRequirement and
        // the cancel or failure messages set it to "0", and new_ride_request sets it to "1".
        // Upload documents and logout leave fragment null, so no replacement happens. The drawer
        // closes and true is returned in every case.
        Fragment fragment = null;
        String tag = "";
        if (sp.getPrefData("ride_request").equals("0")) {
            switch (item.getItemId()) {

                case R.id.nav_dashboard:
                    fragment = new DashboardFragment();
                    tag = "DashboardFragment";
                    break;
                case R.id.nav_profile:
                    fragment = new ProfileFragment();
                    tag = "ProfileFragment";
                    break;
                case R.id.nav_my_rides:
                    fragment = new MyRides();
                    tag = "MyRides";
                    break;

                case R.id.nav_abt_us:
                    fragment = new AboutUsFragment();
                    tag = "AboutUs";
                    break;

                case R.id.nav_faq:
                    fragment = new FAQFragment();
                    tag = "FAQ";
                    break;

                case R.id.nav_contact_us:
                    fragment = new ContactUsFragment();
                    tag = "ContactUs";
                    break;
                case R.id.nav_outstation_pooling:
                    fragment = new OutstationPoolingFragment();
                    tag = "OutstationPooling";
                    break;
                case R.id.nav_wallet:
                    fragment = new Wallet();
                    tag = "Wallet";
                    break;
                case R.id.nav_help:
                    fragment = new HelpFragment();
                    tag = "Help";
                    break;
                case R.id.nav_upload_documents:
                    startActivity(new Intent(this, UploadDocumentsActivity.class));
                    break;
                case R.id.nav_logout:
                    confirmLogout();
                    break;
            }
        } else {
            // While a request is in progress the click only shows this toast; the drawer still
            // closes below.
            CommonUtils.displayToastMsg(this, "New Request in Progress");
        }

        if (fragment != null) {
            replaceFragment(fragment, tag, false);
        }
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Points dataParser at the new fragment before committing, so later socket messages go to it.
     * Each fragment passed in must implement SocketDataParser. A failed cast, or a commit refused
     * after onSaveInstanceState, lands in the catch block: the request-details flag is set and the
     * old fragment stays. The method does nothing while the activity is finishing.
     */
    public void replaceFragment(Fragment fragment, String tag, boolean addToBackStack) {
        if (!isFinishing()) {
            Log.e(TAG, "replaceFragment: ********");
            try {
                dataParser = (SocketDataParser) fragment;
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.contentFrame, fragment, tag);
                if (addToBackStack) {
                    fragmentTransaction.addToBackStack(tag);
                }
                // commit() schedules the transaction rather than running it at once, which is why
                // callFragWithDelay waits before parsing.
                fragmentTransaction.commit();
            } catch (Exception e) {
                mIsllegalStateExpDueToOnSaveInstanceStateOnReqDetailsKey = true;
                Log.e(TAG, "replaceFragment: exceptin block catch******************" + e);
                e.printStackTrace();
                Log.e(TAG, "replaceFragment: " + e);
            }
        }
    }

    /**
     * This replace fragment is used to replace fragment with state loss. {@link FragmentTransaction#commitAllowingStateLoss()}
     *
     * @param fragment
     * @param tag
     * @param addToBackStack
     */
    private void replaceFragmentWithStateLost(Fragment fragment, String tag, boolean addToBackStack) {
        // This method has no try/catch and no isFinishing check, so a failed cast reaches the
        // caller. commitAllowingStateLoss lets the transaction go through after
        // onSaveInstanceState, but the change can be lost if the activity is later restored from
        // saved state.
        dataParser = (SocketDataParser) fragment;
        Log.e(TAG, "replaceFragmentWithStateLost: " + tag + "Fragment tag " + fragment);
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.contentFrame, fragment, tag);
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(tag);
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Overloads rather than overrides Activity.setTitle. A checkId of 0 leaves the drawer's
     * checked item unchanged.
     */
    public void setTitle(String name, int checkId) {
        tvTitle.setText(name);
        if (checkId != 0)
            navigationView.setCheckedItem(checkId);
    }


    /**
     * Resets "ride_request" to "0" on every creation so drawer navigation starts unlocked. The
     * handler created here is the one the reconnect loop posts to and removeCallBacks clears.
     */
    public void initialRequirement() {
        SpInstance.sp_instance = null;
        handler = new Handler();
        sp = SpInstance.getInstance(HomeActivity.this);
        sp.setPrefData("ride_request", "0");
    }

    /**
     * Null until initialRequirement runs; removeCallBacks checks for that.
     */
    private Handler handler = null;
    /**
     * Set to 1 when socket_disconnected starts a reconnect loop, and reset to 0 by
     * socket_connected. Repeated socket_disconnected messages therefore start only one loop.
     */
    private int conectionFlag = 0;
    boolean locBound = false;

    /**
     * Posts a runnable at once that re-posts itself every INTERVAL ms. On each run it asks the
     * bound service to reconnect and shows a toast. It stops when handlerFlag is true at a run or
     * when removeCallBacks empties the handler. Each call posts a separate loop, and
     * removeCallBacks clears all of them at once.
     */
    public void start_socket_connection_Service() {

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (handlerFlag) {
                    // Removes any pending copies of this runnable; since it is not re-posted, the
                    // loop ends.
                    handler.removeCallbacks(this);   // stop handler Here
                    Log.e("ConnectionHandler", "stoped service");
                } else {
                    // If the service is not bound the attempt is skipped, but the loop keeps
                    // ticking until it is stopped.
                    if (mBound) {
                        mSocketStickyService.connectWebSocket();
                        CommonUtils.displayToastMsg(HomeActivity.this,"Connecting, Please wait...");
                    }
                    handler.postDelayed(this, INTERVAL);
                }
            }
        }, 0);

    }

    LocationService locService;
    SocketStickyService mService;
    /**
     * Service binding interfaces
     */
    private ServiceConnection mSocketStickyServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            Log.e(TAG, "mSocketStickyServiceConnection onServiceConnected: IBinder " + service);
            // We've bound to LocalService, cast the IBinder and get LocalService instance
            SocketStickyService.LocalBinder binder = (SocketStickyService.LocalBinder) service;
            Log.e(TAG, "mSocketStickyServiceConnection: Socket ");
            mSocketStickyService = binder.getStickyService();
            mSocketStickyService.callback(HomeActivity.this);
            mSocketStickyService.connect_to_port(HomeActivity.this);
            mBound = true;
            Log.e(TAG, "true");
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            Log.e(TAG, "mSocketStickyServiceConnection: ");
            mBound = false;
            Log.e("SOCKET_SERVICE_BOUNDED", mBound + "");
        }
    };
    /**
     * Also checked by offDuty, so stopping and unbinding the socket service happen only while it
     * is bound.
     */
    boolean mBound = false;

    /**
     * Registers this activity as the location callback, so LocationService delivers updates to
     * updateLoc.
     */
    private ServiceConnection mLocationServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            locService = ((LocationService.LocalBinder) service).getService();
            locService.callback(HomeActivity.this);
            locBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            locBound = false;
        }
    };

    /**
     * Passes 1 as the second argument to sendDataToServer; the without_progress variant passes 0.
     * If the service is not bound, the data is dropped.
     */
    public void sendData_from_MainActivity_with_progress(String data) {
        if (mBound) {
            mSocketStickyService.sendDataToServer(data, 1);
            Log.e(TAG, "sendData_from_MainActivity_with_progress: " + data);
        }
    }

    public void sendData_from_MainActivity_without_progress(String data) {
        if (mBound) {
            mSocketStickyService.sendDataToServer(data, 0);
        }
    }

    /**
     * Each location string from LocationService goes straight to the socket with the second
     * argument 0.
     */
    @Override
    public void updateLoc(String data) {
        Log.e(TAG, "updateLoc:HomeActivity ");
        sendData_from_MainActivity_without_progress(data);
    }

    /**
     * offDuty stops the reconnect loop and stops and unbinds the socket service if it is bound.
     * The location service is unbound only if the bind completed. HOME_ACTIVITY is cleared last so
     * outside callers see null afterwards.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy: Home**");
        offDuty();
        if (locBound) {
            unbindService(mLocationServiceConnection);
            locBound = false;
        }
        HOME_ACTIVITY = null;
    }

    /**
     * activityResumed pairs with activityPaused in onPause; pushAppToForground reads the resulting
     * visibility. The three deferred actions saved by the catch blocks are replayed in turn, and
     * each flag is cleared so the action runs once. If a replay fails again, its catch block sets
     * the flag again for the next resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume: *********Home");
        MyApplication.activityResumed();
        KeyBoardUtils.hideKeyboardIfAppIsOpenedFromBackground(this);
        if (mIllegalStateExpOccuredDueToOnSaveInstanceState) {
            // Replays the saved message in an alert titled "Info", including messages first meant
            // for a toast or for the pass dialog.
            navigate_to_home(mMsgToShowAfterOnRestoreInstanceState, "Info");
            mIllegalStateExpOccuredDueToOnSaveInstanceState = false;
        }
        if (mIllegalStateExpForDriverAssigned) {
            showDriverAssignedFragment(mBundleShowAfterOnRestoreInstaceState);
            mIllegalStateExpForDriverAssigned = false;
        }
        if (mIsllegalStateExpDueToOnSaveInstanceStateOnReqDetailsKey) {
            mIsllegalStateExpDueToOnSaveInstanceStateOnReqDetailsKey = false;
            Log.e(TAG, "onResume: mResOfReqDetailsResAfterRestoreInstanceState" + mResOfReqDetailsResAfterRestoreInstanceState);
            if (mResOfReqDetailsResAfterRestoreInstanceState != null) {
                callFragWithDelay(mResOfReqDetailsResAfterRestoreInstanceState, "CustomerDirection");
            }
        }
    }

    /**
     * show() commits a transaction and can throw after onSaveInstanceState. The driver_assigned
     * case catches that and keeps the bundle so onResume can call this method again.
     */
    private void showDriverAssignedFragment(Bundle bundle) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        DialogFragment outStationDriverAssigned = new OutstationRideDetailsFragment();
        outStationDriverAssigned.setArguments(bundle);
        outStationDriverAssigned.show(fragmentTransaction, "OUT_STATION_CUSTOMER_DETAILS_FRAGMENT");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e(TAG, "onPause: ***********Home");
        // Marks the app as not visible, so a new ride request arriving now makes
        // pushAppToForground relaunch this activity.
        MyApplication.activityPaused();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e(TAG, "onStop: ************Home*");
    }

    boolean doubleBackToExitPressedOnce = false;
    /**
     * Null until the first fragment replacement, which onCreate performs with the dashboard. Most
     * socket messages end in parseResponse on this field.
     */
    private SocketDataParser dataParser;

    /**
     * Clears the back stack, shows the dashboard and shows the message as a toast. replaceFragment
     * handles its own exceptions, so this catch block only sees failures from the other steps; the
     * saved message is later shown by navigate_to_home as an alert.
     */
    public void navigate_to_homeWithoutAlert(String messsageString) {
        if (!isFinishing()) {
            Log.e(TAG, "navigate_to_home: ***********");

            try {
                getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                DashboardFragment dashboardFragment = new DashboardFragment();
                replaceFragment(dashboardFragment, "DashboardFragment", false);
                CommonUtils.displayToastMsg(this, messsageString);
            } catch (Exception e) {
                mIllegalStateExpOccuredDueToOnSaveInstanceState = true;
                mMsgToShowAfterOnRestoreInstanceState = messsageString;
            }
        } else {
            Log.e(TAG, "navigate_to_home: " + isFinishing());
        }
    }


    /**
     * Shows the dashboard, then a PassRequestDetailsDialogFragment with the ride text, passenger
     * name and mobile under the arg_out_pass_* keys. On failure only rideDetails is saved, and
     * onResume replays it as an "Info" alert without the pass dialog.
     */
    public void navigate_to_homeWithPassFragment(String rideDetails, String passName, String passNumber) {
        if (!isFinishing()) {
            Log.e(TAG, "navigate_to_home: ***********");

            try {
                getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                DashboardFragment dashboardFragment = new DashboardFragment();
                replaceFragment(dashboardFragment, "DashboardFragment", false);
                Bundle bundle = new Bundle();
                bundle.putString("arg_out_pass_msg", rideDetails);
                bundle.putString("arg_out_pass_name", passName);
                bundle.putString("arg_out_pass_mob", passNumber);
                if (!isFinishing()) {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    DialogFragment outStationPassFragment = new PassRequestDetailsDialogFragment();
                    outStationPassFragment.setArguments(bundle);
                    outStationPassFragment.show(fragmentTransaction, "PASS_FRAGMENT_NAME");
                }
            } catch (Exception e) {
                mIllegalStateExpOccuredDueToOnSaveInstanceState = true;
                mMsgToShowAfterOnRestoreInstanceState = rideDetails;
            }
        } else {
            Log.e(TAG, "navigate_to_home: " + isFinishing());
        }
    }


    /**
     * Maps the name to a new fragment; NewRequest also brings the app to the front. Names other
     * than these five leave fragment null. After 500 ms the original raw response is handed to
     * dataParser, which by then points to the new fragment. If replaceFragment failed, the
     * response is stored for onResume instead.
     */
    public void callFragWithDelay(final String request, String fragName) {
        Log.e(TAG, "callFragWithDelay: request" + request);
        Fragment fragment = null;
        switch (fragName) {
            case "NewRequest":
                fragment = new NewRequest();
                pushAppToForground();
                break;
            case "StartRide":
                fragment = new StartRide();
                break;
            case "CustomerDirection":
                fragment = new CustomerDirection();
                break;
            case "EndRide":
                fragment = new EndRide();
                break;
            case "RideCompleted":
                fragment = new RideCompleted();
                break;
        }
        // NewRequest and CustomerDirection use the state-loss commit so they can replace the
        // screen even after onSaveInstanceState, for example while the app is in the background.
        // The other screens use replaceFragment.
        if (fragName.equals("NewRequest")) {
            replaceFragmentWithStateLost(fragment, fragName, false);
        } else if (fragName.equals("CustomerDirection")) {
            replaceFragmentWithStateLost(fragment, fragName, false);
        } else
            replaceFragment(fragment, fragName, false);
        // The delay gives the scheduled transaction time to run before the fragment is asked to
        // parse.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // This flag is set only by replaceFragment's catch block, so the state-loss paths
                // reach the parse branch unless an earlier failure left it set.
                if (mIsllegalStateExpDueToOnSaveInstanceStateOnReqDetailsKey) {
                    Log.e(TAG, "run: if**********" + mIsllegalStateExpDueToOnSaveInstanceStateOnReqDetailsKey);
                    mResOfReqDetailsResAfterRestoreInstanceState = request;
                } else {
                    Log.e(TAG, "run: " + request);
                    Log.e(TAG, "run: " + dataParser);
                    dataParser.parseResponse(request);
                }
            }
        }, 500);
    }

    /**
     * If MyApplication reports the activity as not visible, HomeActivity is started again.
     * CLEAR_TOP with SINGLE_TOP delivers the intent to the existing instance rather than stacking
     * a new one. If the keyguard is active, window flags turn the screen on and show the activity
     * over the lock screen; once added, these flags stay on the window.
     */
    private void pushAppToForground() {
        boolean isAppInBackground = !MyApplication.isActivityVisible();

        if (isAppInBackground) {
            Log.e(TAG, "callFragWithDelay:  available********");
            Intent notificationIntent = new Intent(this, HomeActivity.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(notificationIntent);
        }
        KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (myKM.inKeyguardRestrictedInputMode()) {
            Log.e(TAG, "callFragWithDelay: locked *******");
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        }
    }

    /**
     * Clears the stored ride identifiers. job_canceled compares "ride_crn", so after this a later
     * cancel for the same CRN no longer matches.
     */
    public void removeRideData() {
        sp.setPrefData("ride_crn", "");
        sp.setPrefData("customerImg", "");
        sp.setPrefData("customerId", "");
    }

    /**
     * Clears the back stack, shows the dashboard and shows an alert with the given title. If
     * anything in the try block throws, the message is saved and onResume replays it with the
     * title "Info".
     */
    public void navigate_to_home(String messsageString, String title) {
        if (!isFinishing()) {
            Log.e(TAG, "navigate_to_home: ***********");

            try {
                getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                DashboardFragment dashboardFragment = new DashboardFragment();
                replaceFragment(dashboardFragment, "DashboardFragment", false);
                CommonUtils.showAlertDialog(this, messsageString, title);
            } catch (Exception e) {
                mIllegalStateExpOccuredDueToOnSaveInstanceState = true;
                mMsgToShowAfterOnRestoreInstanceState = messsageString;
            }
        } else

        {
            Log.e(TAG, "navigate_to_home: " + isFinishing());
        }
    }

    /**
     * This method is used to navigate to home when time take to show fragment in background.
     *
     * @param messsageString
     * @param title
     */
    public void navigate_to_homeWithStateLoss(String messsageString, String title) {
        // Same as navigate_to_home, but the dashboard is committed with state loss, so the swap is
        // accepted after onSaveInstanceState. The catch block still saves the message if the
        // back-stack pop or the dialog throws.
        if (!isFinishing()) {
            Log.e(TAG, "navigate_to_home wITH STATE LOSS: ***********");

            try {
                getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                DashboardFragment dashboardFragment = new DashboardFragment();
                replaceFragmentWithStateLost(dashboardFragment, "DashboardFragment", false);
                CommonUtils.showAlertDialog(this, messsageString, title);
            } catch (Exception e) {
                Log.e(TAG, "navigate_to_homeWithStateLoss: " + e);
                mIllegalStateExpOccuredDueToOnSaveInstanceState = true;
                mMsgToShowAfterOnRestoreInstanceState = messsageString;
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "navigate_to_home  wITH STATE LOSS:  else" + isFinishing());
        }
    }


    /**
     * Bundle keys for the three deferred actions; each flag-and-value pair is written only when
     * its flag is set.
     */
    private static String SAVE_INSTANCE_STATE_KEY_ILLEGAL_EXP = "save_instance_state_key_illegal_exp";
    private static String SAVE_INSTANCE_STATE_KEY_ILLEGAL_EXP_FOR_DRIVER_ASSIGNED = "save_instance_state_key_illegal_exp_for_driver_assigned";
    private static String SAVE_INSTANCE_STATE_KEY_MSG = "save_instance_state_key_msg";
    private static String SAVE_INSTANCE_STATE_KEY_ASSIGNED_DRIVER_BUNDLE = "save_instance_state_key_assigned_driver_bundle";
    private static String SAVE_INSTANCE_STATE_KEY_ILLEGAR_EXP_FOR_REQ_DETAILS = "save_instance_state_key_illegal_exp_for_req_details";
    private static String SAVE_INSTANCE_KEY_REQ_DETAILS_BUNDLE = "save_instance_state_key_req_details_bundle";
    /**
     * The first flag is set when a navigate_to_home variant fails and replays a message; the
     * second is set when the driver-assigned dialog fails and replays its bundle.
     */
    private boolean mIllegalStateExpOccuredDueToOnSaveInstanceState, mIllegalStateExpForDriverAssigned;
    /**
     * Message replayed by onResume through navigate_to_home.
     */
    private String mMsgToShowAfterOnRestoreInstanceState;
    /**
     * Arguments replayed by onResume through showDriverAssignedFragment.
     */
    private Bundle mBundleShowAfterOnRestoreInstaceState;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Log.e(TAG, "onSaveInstanceState: Home**********");
        if (mIllegalStateExpOccuredDueToOnSaveInstanceState) {
            outState.putBoolean(SAVE_INSTANCE_STATE_KEY_ILLEGAL_EXP, mIllegalStateExpOccuredDueToOnSaveInstanceState);
            outState.putString(SAVE_INSTANCE_STATE_KEY_MSG, mMsgToShowAfterOnRestoreInstanceState);
        }

        if (mIllegalStateExpForDriverAssigned) {
            outState.putBoolean(SAVE_INSTANCE_STATE_KEY_ILLEGAL_EXP_FOR_DRIVER_ASSIGNED, mIllegalStateExpForDriverAssigned);
            outState.putBundle(SAVE_INSTANCE_STATE_KEY_ASSIGNED_DRIVER_BUNDLE, mBundleShowAfterOnRestoreInstaceState);
        }

        if (mIsllegalStateExpDueToOnSaveInstanceStateOnReqDetailsKey) {
            outState.putBoolean(SAVE_INSTANCE_STATE_KEY_ILLEGAR_EXP_FOR_REQ_DETAILS, mIsllegalStateExpDueToOnSaveInstanceStateOnReqDetailsKey);
            Log.e(TAG, "onSaveInstanceState: mResOfReqDetailsResAfterRestoreInstanceState " + mResOfReqDetailsResAfterRestoreInstanceState);
            outState.putString(SAVE_INSTANCE_KEY_REQ_DETAILS_BUNDLE, mResOfReqDetailsResAfterRestoreInstanceState);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e(TAG, "onStart:  Home****************");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.e(TAG, "onRestoreInstanceState: Home****************");
        if (savedInstanceState != null) {
            mIllegalStateExpOccuredDueToOnSaveInstanceState = savedInstanceState.getBoolean(SAVE_INSTANCE_STATE_KEY_ILLEGAL_EXP);
            mMsgToShowAfterOnRestoreInstanceState = savedInstanceState.getString(SAVE_INSTANCE_STATE_KEY_MSG);
            mIllegalStateExpForDriverAssigned = savedInstanceState.getBoolean(SAVE_INSTANCE_STATE_KEY_ILLEGAL_EXP_FOR_DRIVER_ASSIGNED);
            mBundleShowAfterOnRestoreInstaceState = savedInstanceState.getBundle(SAVE_INSTANCE_STATE_KEY_ASSIGNED_DRIVER_BUNDLE);
            mIsllegalStateExpDueToOnSaveInstanceStateOnReqDetailsKey = savedInstanceState.getBoolean(SAVE_INSTANCE_STATE_KEY_ILLEGAR_EXP_FOR_REQ_DETAILS);
            mResOfReqDetailsResAfterRestoreInstanceState = savedInstanceState.getString(SAVE_INSTANCE_KEY_REQ_DETAILS_BUNDLE);
            Log.e(TAG, "onRestoreInstanceState: mResOfReqDetailsResAfterRestoreInstanceState" + mResOfReqDetailsResAfterRestoreInstanceState);
        }
    }

    /**
     * Shows a non-cancelable alert whose text joins the message and the CRN. For example, "Ride
     * canceled" with crn "123" reads "Ride canceled  CRN NO123". The only button, Ok, sends the
     * acknowledgement, clears the back stack and shows the dashboard under the tag "DashBoard".
     */
    public void acknowledgeCancelation(final String crn, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Alert");
        builder.setMessage(message + "  CRN NO" + crn);
        builder.setCancelable(false);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Sends {"case_value":11,"crn":crn} through the socket without the progress flag;
                // it is dropped if the service is not bound.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("case_value", 11);
                    jsonObject.put("crn", crn);
                    sendData_from_MainActivity_without_progress(jsonObject.toString());
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    DashboardFragment dashboardFragment = new DashboardFragment();
                    replaceFragment(dashboardFragment, "DashBoard", false);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        builder.create().show();
    }

    /**
     * This method is used to get the currently attached and visible fragment.
     * {@link Fragment#isVisible()} checks the whether the fragment is visible or not and {@link Fragment#getTag()} the
     * tag name by which you have attached the fragment {@link android.support.v4.app.FragmentTransaction#replace(int, Fragment, String)}.
     */
    public String getVisibleFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isVisible())
                    return fragment.getTag();
            }
        }
        return " ";
    }

    /**
     * Reads "key" and handles the message. Cases that return skip the final parseResponse; cases
     * that break, and unknown keys, fall through to it, so the current fragment also sees the
     * message. Any JSONException, such as malformed text or a missing "key" or "response", is
     * printed, and the rest of the handling, including the final parse, is skipped.
     */
    @Override
    public void socketresponse(String response) {
        try {
            Log.e("WebSocket_Response", response);
            JSONObject jsonvalue = new JSONObject(response);


            switch (jsonvalue.getString("key")) {


                // With status true and outstation "0", CustomerDirection is opened and given the
                // response after the delay. If it is already visible, break passes the response to
                // it through the final parse. With outstation "1", the dashboard opens with an
                // alert; replaceFragment has already pointed dataParser at the new dashboard, so
                // the final parse goes there.
                case "new_request_details":
                    String visibleFragment = getVisibleFragment();
                    JSONObject jsonObject = jsonvalue.getJSONObject("response");
                    if (jsonObject != null && jsonObject.has("status") && jsonObject.getBoolean("status") && jsonObject.has("outstation") && !jsonObject.getString("outstation").isEmpty() && jsonObject.getString("outstation").equals("0")) {
                        if (!visibleFragment.equals("CustomerDirection")) {
                            callFragWithDelay(response, "CustomerDirection");
                            return;
                        }
                    } else if (jsonObject != null && jsonObject.has("status") && jsonObject.getBoolean("status") && jsonObject.has("outstation") && !jsonObject.getString("outstation").isEmpty() && jsonObject.getString("outstation").equals("1")) {
                        navigate_to_home(jsonObject.getString("message"), "Ride Type:- Outstation");
                    }
                    break;

                // Stops reconnecting: handlerFlag stops any loop that is still running,
                // conectionFlag lets a later disconnect start a new loop, offline_online clears
                // the off-duty mark, and every pending callback is removed.
                case "socket_connected":
                    Toast.makeText(this, "Driver is online", Toast.LENGTH_LONG).show();

                    handlerFlag = true;
                    conectionFlag = 0;
                    offline_online = 0;
                    removeCallBacks();
                    break;


                // Restarts the reconnect loop without checking conectionFlag, then returns so no
                // fragment receives this message.
                case "socket_disconnected_1006":
                    handlerFlag = false;
                    start_socket_connection_Service();
                    return;

                case "Connection timed out":
                    handlerFlag = false;
                    start_socket_connection_Service();
                    return;

                // Starts the reconnect loop only on the first disconnect since the last
                // socket_connected, and only if offDuty has not run since then. For example, after
                // the driver logs out, offline_online is 1, so this case shows the toast and sets
                // conectionFlag but does not reconnect.
                case "socket_disconnected":
                    Toast.makeText(this, "Driver is offline", Toast.LENGTH_LONG).show();
                    if (conectionFlag == 0) {
                        handlerFlag = false;
                        conectionFlag = 1;

                        if (offline_online == 0) {
                            start_socket_connection_Service();
                            Log.e("ConnectionHandler", "started service");
                        }


                    } else {
                        Log.e("ConnectionHandler", "Already started  connection service");
                    }

                    return;

                // Dismisses any dialog shown through CommonUtils and locks drawer navigation with
                // "ride_request" = "1". If NewRequest is not visible it is opened (bringing the
                // app forward) and given the response after the delay; if it is visible, break
                // hands it the response at once.
                case "new_ride_request":
                    if (!isFinishing()) {
                        CommonUtils.dismissAlertDialog();
                    }
                    sp.setPrefData("ride_request", "1");
                    String visibleFragment1 = getVisibleFragment();
                    Log.e(TAG, "socketresponse: " + visibleFragment1);
                    if (!visibleFragment1.equals("NewRequest")) {
                        callFragWithDelay(response, "NewRequest");
                        return;
                    }
                    break;

                // Both paths end in one dataParser.parseResponse call; the return only avoids the
                // final call, so the message is not parsed twice.
                case "remove_request":
                    if (getVisibleFragment().equals("NewRequest")) {
                        dataParser.parseResponse(response);
                        return;
                    }
                    break;

                // Resets DriverSearchDialog.cancelFlag, then sends the message to a visible
                // NewRequest. Otherwise, with status "true" and a stored "ride_crn" equal to "crn"
                // (ignoring case), it unlocks navigation, clears ride data, closes the search
                // dialog and goes home. The CRN is compared before removeRideData clears it. Any
                // status "true" returns, match or not; other statuses fall through to the final
                // parse.
                case "job_canceled":
                    DriverSearchDialog.cancelFlag = 0;
                    String visibleFragment2 = getVisibleFragment();
                    if (visibleFragment2.equals("NewRequest")) {
                        Log.e(TAG, "socketresponse: NewRequest");
                        dataParser.parseResponse(response);
                        return;
                    } else {
                        Log.e(TAG, "socketresponse: else**********");
                        JSONObject jsonValue1 = jsonvalue.getJSONObject("response");
                        // org.json's getString converts a boolean true into "true", so either form
                        // passes this check.
                        if (jsonValue1.getString("status").equals("true")) {
                            if (sp.getPrefData("ride_crn").equalsIgnoreCase(jsonValue1.getString("crn"))) {
                                sp.setPrefData("ride_request", "0");
                                removeRideData();
                                dismissDialog();
                                navigate_to_home(jsonValue1.getString("message"), "Info");
                            }
                            return;
                        }
                    }
                    break;

                // Sends the message to a visible NewRequest. Otherwise a status of "false" unlocks
                // navigation and goes home with the server message, and any other status falls
                // through to the final parse.
                case "job_already_assigned":
                    String visibleFragment3 = getVisibleFragment();
                    if (visibleFragment3.equals("NewRequest")) {
                        dataParser.parseResponse(response);
                        return;
                    } else {
                        JSONObject jsonValue3 = jsonvalue.getJSONObject("response");
                        if (jsonValue3.getString("status").equals("false")) {
                            sp.setPrefData("ride_request", "0");
                            navigate_to_home(jsonValue3.getString("message"), "Info");
                            return;
                        }
                    }
                    break;


                // Sets DriverSearchDialog.cancelFlag to 1. As in remove_request, both paths call
                // dataParser.parseResponse exactly once: directly when NewRequest or MyRides is
                // visible, otherwise through the break.
                case "driver_response":
                    DriverSearchDialog.cancelFlag = 1;
                    String visibleFragment5 = getVisibleFragment();

                    if (!visibleFragment5.equals("NewRequest") && !visibleFragment5.equals("MyRides")) {
                        break;
                    }
                    dataParser.parseResponse(response);
                    return;

                // With status "true", clears ride data, unlocks navigation and shows the
                // acknowledgement dialog unless the activity is finishing. The message then falls
                // through to the current fragment.
                case "cancel_request":
                    JSONObject jsonValue4 = jsonvalue.getJSONObject("response");
                    if (jsonValue4.getString("status").equals("true")) {
                        removeRideData();
                        sp.setPrefData("ride_request", "0");
                        if (!isFinishing()) {
                            acknowledgeCancelation(jsonValue4.getString("crn"), jsonValue4.getString("message"));
                        }
                        Log.e("ActivityFinishing", "true");

                    }
                    break;

                // Shows a toast when status is "true"; the message is then passed to the current
                // fragment.
                case "acknowledged":
                    JSONObject jsonValue5 = jsonvalue.getJSONObject("response");
                    if (jsonValue5.getString("status").equals("true")) {
                        Toast.makeText(this, "Canceled Successfully", Toast.LENGTH_SHORT).show();
                    }
                    break;

                // Restores the ride screen that matches "ride_status": accepted opens
                // CustomerDirection, arrived opens StartRide, and started opens EndRide. If the
                // matching screen is already visible, break sends the response to it through the
                // final parse. An unrecognized status, or a status other than "true", also reaches
                // the final parse.
                case "ongoing_ride":
                    JSONObject jsonValue6 = jsonvalue.getJSONObject("response");
                    if (jsonValue6.getString("status").equals("true")) {
                        String visibleFragment6 = getVisibleFragment();
                        if (jsonValue6.getString("ride_status").equals("accepted")) {
                            if (!visibleFragment6.equals("CustomerDirection")) {
                                callFragWithDelay(response, "CustomerDirection");
                                return;
                            }
                        } else if (jsonValue6.getString("ride_status").equals("arrived")) {
                            if (!visibleFragment6.equals("StartRide")) {
                                callFragWithDelay(response, "StartRide");
                                return;
                            }
                        } else if (jsonValue6.getString("ride_status").equals("started")) {
                            // For a started ride, marks "ride_started" as "1" and stores whichever
                            // of crn, customer image and customer id are present, before recording
                            // a location point.
                            StoreData storeData = SpInstance.getInstance(this);
                            storeData.setPrefData("ride_started", "1");
                            if (jsonValue6.has("crn"))
                                storeData.setPrefData("ride_crn", jsonValue6.getString("crn"));
                            if (jsonValue6.has("customer_image"))
                                storeData.setPrefData("customerImg", jsonValue6.getString("customer_image"));
                            if (jsonValue6.has("customer_id"))
                                storeData.setPrefData("customerId", jsonValue6.getString("customer_id"));
                            try {
                                // Uses the last stored position, so "12.97" and "77.59" in the
                                // "lat" and "lng" preferences are parsed to doubles and written
                                // back as strings. An empty or non-numeric value throws, and the
                                // catch skips the insert without blocking the screen change.
                                insertLatLngListIntoDatabase(storeData, Double.parseDouble(storeData.getPrefData("lat")), Double.parseDouble(storeData.getPrefData("lng")));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (!visibleFragment6.equals("EndRide")) {
                                callFragWithDelay(response, "EndRide");
                                return;
                            }
                        }

                    }
                    break;

                // With status "true", clears ride data, unlocks navigation and goes home with an
                // alert titled "Alert"; other statuses fall through to the final parse.
                case "ride_canceled":

                    JSONObject jsonObject2 = jsonvalue.getJSONObject("response");
                    if (jsonObject2.getString("status").equals("true")) {
                        removeRideData();
                        sp.setPrefData("ride_request", "0");
                        navigate_to_home(jsonObject2.getString("message"), "Alert");
                        return;
                    }
                    break;

                case "ride_completed":
                    // replaceFragment immediately points dataParser at this new RideCompleted, so
                    // the final parse below sends the response to it.
                    Fragment fragment = new RideCompleted();
                    replaceFragment(fragment, "RideCompleted", false);
                    break;

                // The dashboard replaces the current screen unless the activity is finishing, and
                // the final parse then goes to that new dashboard.
                case "pooling_booking":
                    JSONObject jsonValue7 = jsonvalue.getJSONObject("response");
                    if (!isFinishing()) {
                        navigate_to_home(jsonValue7.getString("message"), "Pooling Booking");
                    }
                    break;

                // Brings the app forward whenever "status" is present, even if it is false. When
                // status is true, each field that is present is copied under its arg_ key; for
                // example, a response with only message and customer_name gives a bundle with
                // arg_msg and arg_out_name. If showing the dialog throws, the bundle and a flag
                // are kept for onResume.
                case "driver_assigned":
                    JSONObject jsonObject1 = jsonvalue.getJSONObject("response");

                    if (jsonObject1.has("status")) {
                        pushAppToForground();
                        Bundle bundleOutstationRideDetails = new Bundle();
                        if (jsonObject1.getBoolean("status")) {
                            if (jsonObject1.has("message")) {
                                bundleOutstationRideDetails.putString("arg_msg", jsonObject1.getString("message"));
                            }
                            if (jsonObject1.has("cus_pickup_add")) {
                                bundleOutstationRideDetails.putString("arg_out_pick_up_loc", jsonObject1.getString("cus_pickup_add"));
                            }
                            if (jsonObject1.has("cus_drop_add")) {
                                bundleOutstationRideDetails.putString("arg_out_drop_loc", jsonObject1.getString("cus_drop_add"));
                            }
                            if (jsonObject1.has("customer_name")) {
                                bundleOutstationRideDetails.putString("arg_out_name", jsonObject1.getString("customer_name"));
                            }
                            if (jsonObject1.has("customer_mobile")) {
                                bundleOutstationRideDetails.putString("arg_out_mob", jsonObject1.getString("customer_mobile"));
                            }
                            if (jsonObject1.has("ride_start_date_time")) {
                                bundleOutstationRideDetails.putString("arg_out_ride_start_time", jsonObject1.getString("ride_start_date_time"));
                            }
                            if (jsonObject1.has("estimated_price")) {
                                bundleOutstationRideDetails.putString("arg_ride_estimated_price", jsonObject1.getString("estimated_price"));
                            }
                            if (jsonObject1.has("estimated_distance")) {
                                bundleOutstationRideDetails.putString("arg_ride_estimated_distance", jsonObject1.getString("estimated_distance"));
                            }
                            try {
                                showDriverAssignedFragment(bundleOutstationRideDetails);
                            } catch (Exception e) {
                                Log.e(TAG, "socketresponse: exception******** ");
                                e.printStackTrace();
                                mBundleShowAfterOnRestoreInstaceState = bundleOutstationRideDetails;
                                mIllegalStateExpForDriverAssigned = true;
                            }
                        }
                    }

                    break;

                case "membership_expired":
                    jsonvalue.getString("status").equals("true");
                    break;


                // Shows the server message in an alert when status is true and the activity is not
                // finishing; the message then goes to the current fragment.
                case "notification":
                    JSONObject jsonValue9 = jsonvalue.getJSONObject("response");
                    if (jsonValue9 != null && jsonValue9.has("status") && jsonValue9.getBoolean("status")) {
                        if (!isFinishing()) {
                            CommonUtils.showAlertDialog(this, jsonValue9.getString("message"), "Alert Dialog");
                        }
                    }
                    break;


            }

            // Reached by every case that breaks and by unknown keys; dataParser is whichever
            // fragment was last passed to a replace method, including one replaced in the case
            // above.
            dataParser.parseResponse(response);

        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    /**
     * Dismisses the fragment tagged "DriverSearchDialog" only if it is showing as a dialog; if no
     * fragment has that tag, it only logs.
     */
    public void dismissDialog() {
        FragmentManager fm = getSupportFragmentManager();
        DialogFragment dialogFragment = (DialogFragment) fm.findFragmentByTag("DriverSearchDialog");
        if (dialogFragment != null) {
            if (dialogFragment.getShowsDialog()) {
                dialogFragment.dismiss();
            }
        } else {
            Log.e("dialogFragStatus", "coming null");
        }
    }

    /**
     * The positive button, labelled "Cancel", only dismisses. The negative button, labelled "Ok",
     * goes off duty before StoreData.logout runs. The dialog is cancelable, so Back or a tap
     * outside also dismisses it.
     */
    public void confirmLogout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Alert");
        builder.setMessage("Are you sure you want to Logout");
        builder.setCancelable(true);
        builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                offDuty();

                sp.logout();
            }
        });
        builder.create().show();

    }

    /**
     * Created on the first insert and reused after that.
     */
    Crud crud = null;

    /**
     * Inserts a row only while "ride_started" is "1". On first use it creates the Crud, if the
     * activity is not finishing, and the reusable LatLngTable row. The coordinates are written as
     * strings: 12.9716 becomes "12.9716". getApplicationContext() gives the Crud a context that
     * outlives this activity.
     */
    private void insertLatLngListIntoDatabase(StoreData storeData, double latitude, double longititude) {



        Log.e(TAG, "insertLatLngListIntoDatabase: ");
        String rideStatus = storeData.getPrefData("ride_started");
        if (rideStatus.equals("1")) {
            if (crud == null || tableinfo == null) {
                if (crud == null) {
                    Log.e(TAG, "insertLatLngListIntoDatabase: crud == null ******");
                    if (!isFinishing()) {
                        crud = new Crud(getApplicationContext());
                        Log.e(TAG, "insertLatLngListIntoDatabase: crud ref *****" + crud);
                    }
                }
                if (tableinfo == null) {
                    Log.e(TAG, "insertLatLngListIntoDatabase: tableinfo == null");
                    tableinfo = new LatLngTable();
                    Log.e(TAG, "insertLatLngListIntoDatabase: tableinfo obj" + tableinfo);
                }
            }

            tableinfo.lat = String.valueOf(latitude);
            Log.e(TAG, "insertLatLngListIntoDatabase: tableinfo.lat  *******" + tableinfo.lat);
            tableinfo.lng = String.valueOf(longititude);
            Log.e(TAG, "insertLatLngListIntoDatabase: tableinfo.lng" + tableinfo.lng);
            crud.insert_row(tableinfo);

        }
    }

    /**
     * Set to 1 by offDuty and back to 0 by socket_connected; socket_disconnected does not start a
     * reconnect loop while it is 1.
     */
    private int offline_online = 0;

    /**
     * Clears the reconnect loop first so a pending runnable cannot reconnect during shutdown. Only
     * while bound does it disconnect the socket, stop and unbind the service and clear mBound; a
     * second call skips that block, so sends made afterwards are dropped.
     */
    public void offDuty() {
        offline_online = 1;
        removeCallBacks();
        offline_online = 1;
        if (mBound) {
            mSocketStickyService.disconnectSocket();
            stopService(mSocketStickyIntent);
            unbindService(mSocketStickyServiceConnection);
            mBound = false;
        }
    }

    /**
     * removeCallbacksAndMessages(null) drops every pending runnable and message on this handler,
     * covering every reconnect loop that was posted. The handler is null before initialRequirement
     * runs.
     */
    public void removeCallBacks() {
        try {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                Log.e("handler", "handler callback removed");
            } else {
                Log.e("handler", "handler already removed");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Checks the task reorder permission on API 23 and above, requesting a permission if it is missing.
    private void hasTaskReOrderPermission() {
        // Below API 23 permissions are granted at install time, so the flag is set true without a
        // request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = ActivityCompat.checkSelfPermission(this, Manifest.permission.REORDER_TASKS);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                mIsTaskReorderPermission = true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.REORDER_TASKS},
                        PACE_APP_REORDER_TASK_PERMISSION);
                // Stays false until onRequestPermissionsResult reports a grant.
                mIsTaskReorderPermission = false;
            }
        } else {
            mIsTaskReorderPermission = true;
        }
    }

    /**
     * Handles the result of the task reorder permission request.
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PACE_APP_REORDER_TASK_PERMISSION:
                // An empty grantResults array, as happens when the request is interrupted, is
                // treated as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mIsTaskReorderPermission = true;
                } else {
                    Log.i(TAG, "onRequestPermissionsResult: Permission is denied");
                    mIsTaskReorderPermission = false;
                }
                break;
            default:
                // Other request codes are handed to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
