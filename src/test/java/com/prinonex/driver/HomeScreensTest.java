/*
 * Exercises Home's dashboard totals, My Rides, profile editing, the server-loaded drawer pages,
 * logout and the drawer lock during a new ride request, each with a driver logged in through home
 * or driverAtHome. Data put on the backend before home() opens, such as rides or other drivers, is
 * what the screens load. Drawer items are chosen with nav, screens are found by fragment tag, and
 * showing waits until Home reports that tag as visible. Results are awaited with waitUntil, and
 * the backend and preferences are checked afterwards.
 */
package com.prinonex.driver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.prinonex.driver.activity.HomeActivity;
import com.prinonex.driver.activity.LoginActivity;
import com.prinonex.driver.activity.OtpActivity;
import com.prinonex.driver.activity.RideDetailsActivity;
import com.prinonex.driver.activity.UploadDocumentsActivity;
import com.prinonex.driver.bean.YourRidesBean;
import com.prinonex.driver.helper.UploadImageHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class HomeScreensTest extends Harness {

    private HomeActivity home;
    /**
     * One day in milliseconds, used to age the test rides.
     */
    private static final long DAY = 86400000L;
    /**
     * DETAILS is the ride details dialog's fragment tag; LOGOUT is the confirmation text, also
     * used to prove that dialog did not appear.
     */
    private static final String DETAILS = "OUT_STATION_CUSTOMER_DETAILS_FRAGMENT", LOGOUT = "Are you sure you want to Logout";

    @Test
    public void dashboardTotalsFollowThePeriodButtons() {
        String id = ravi();
        long now = System.currentTimeMillis();
        // Rides aged 0, 3, 100 and 400 days: Today counts only 120.5; Last Week adds 200 for 2
        // rides and 320.5; One Year adds 300 for 3 rides and 620.5; the 400-day ride falls outside
        // every period.
        backend.addCompletedRide(id, 120.5, now);
        backend.addCompletedRide(id, 200, now - 3 * DAY);
        backend.addCompletedRide(id, 300, now - 100 * DAY);
        backend.addCompletedRide(id, 1000, now - 400 * DAY);
        home = home(id);
        totals("1", "\u20b9 120.5");
        click(home, R.id.btnLastWeek);
        totals("2", "\u20b9 320.5");
        click(home, R.id.btnOneYear);
        totals("3", "\u20b9 620.5");
        click(home, R.id.btnToday);
        totals("1", "\u20b9 120.5");
    }

    @Test
    public void myRidesListsTheHistoryAndEachStatusOpensItsScreen() {
        String id = ravi();
        String done = backend.addCompletedRide(id, 157.5, System.currentTimeMillis() - DAY);
        // The three statuses each open something different: an upcoming ride a details dialog, a
        // completed one RideDetailsActivity, a ride to start the CustomerDirection screen.
        String later = backend.addRide(id, "Meera", "+919811111111", "Cubbon Park", "Kempegowda International Airport", "OUT", "Upcoming Ride");
        String accepted = backend.addRide(id, "Arjun", "+919822222222", "MG Road Metro Station", "Cubbon Park", "NOW", "Start Ride");
        home = home(id);
        nav(R.id.nav_my_rides);
        showing("MyRides");
        // The history loads from the server after the fragment shows, so the row count is awaited.
        waitUntil("the history", () -> rides().getCount() == 3);

        View row = row(later);
        assertEquals("CRN " + later, text(row, R.id.crnNumberTv));
        assertEquals("Kasturba Road, Bengaluru, Karnataka 560001", text(row, R.id.pickAddTv));
        assertEquals("Upcoming Ride", text(row, R.id.statusTv));
        assertEquals("Completed", text(row(done), R.id.statusTv));
        row.performClick();
        waitUntil("the ride details dialog", () -> shown(DETAILS) != null);
        View details = shown(DETAILS).getView();
        assertEquals("Ride Details!", text(details, R.id.txt_header));
        assertEquals("Meera", text(details, R.id.txt_name_val));
        // Pressing OK must dismiss the dialog, awaited through shown returning null.
        tap(details, R.id.btn_ok);
        waitUntil("the dialog to close", () -> shown(DETAILS) == null);

        row(done).performClick();
        Intent intent = nextActivity(home);
        assertEquals(RideDetailsActivity.class.getName(), intent.getComponent().getClassName());
        // The details screen is built from the Intent the row click started, so it receives that
        // ride.
        View ride = Robolectric.buildActivity(RideDetailsActivity.class, intent).setup().get().getWindow().getDecorView();
        assertEquals("CRN " + done, text(ride, R.id.tv_crn));
        // The 157.5 fare must split into 150 base and 7.5 tax, which is 5% of 150: 150 + 7.5 =
        // 157.5.
        assertEquals("\u20b9150", text(ride, R.id.baseFareTv));
        assertEquals("\u20b97.5", text(ride, R.id.taxTv));
        assertEquals("\u20b9157.5", text(ride, R.id.finalAmtTv));

        row(accepted).performClick();
        showing("CustomerDirection");
        assertEquals("Arjun", text(fragment("CustomerDirection").getView(), R.id.custNameTv));
    }

    @Test
    public void myRidesSaysWhenThereAreNoRides() {
        home = driverAtHome();
        nav(R.id.nav_my_rides);
        showing("MyRides");
        // With no rides the list stays empty and the fragment must show its no-data layout.
        waitUntil("No rides yet", () -> fragment("MyRides").getView().findViewById(R.id.noDataLlyt).getVisibility() == View.VISIBLE);
    }

    @Test
    public void profileSavesANewNameAndAPickedPhoto() throws Exception {
        home = driverAtHome();
        String id = prefs().getPrefData("customer_id");
        ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).performClick();
        View v = profile();
        // The photo edit must start a content picker; the test then feeds the picked image itself
        // by registering a stream for a content URI and calling the fragment's onActivityResult
        // with that URI.
        tap(v, R.id.img_profile_edit);
        assertEquals(Intent.ACTION_GET_CONTENT, nextActivity(home).getAction());
        byte[] png = png();
        Uri uri = Uri.parse("content://media/7");
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png));
        fragment("ProfileFragment").onActivityResult(UploadImageHelper.PICK_IMAGE_REQUEST, Activity.RESULT_OK, new Intent().setData(uri));
        ImageView pic = v.findViewById(R.id.profilePicIv);
        // A width of 3 matches the 3x2 PNG, proving the picked image and not a default is shown.
        waitUntil("the photo to show", () -> pic.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth() == 3);

        tap(v, R.id.user_name_edit);
        ((EditText) v.findViewById(R.id.user_name)).setText("Ravi Shankar");
        tap(v, R.id.updateProfBtn);
        waitUntil("the profile to be saved", () -> "Profile Updated Successfully".equals(toast()));
        assertEquals("Ravi Shankar", backend.driver(id).name());
        assertEquals("Ravi Shankar", text(v, R.id.userNameTv));
        assertEquals("Ravi Shankar", prefs().getPrefData("name"));
        // The uploaded image's URL must be stored both on the backend and in profileImg, and
        // downloading it must return the exact PNG bytes.
        String image = backend.driver(id).image;
        assertEquals(image, prefs().getPrefData("profileImg"));
        try (InputStream in = new URL(image).openStream()) {
            assertArrayEquals(png, in.readAllBytes());
        }
        // The phone was not changed, so saving must leave no error on it.
        assertNull(((EditText) v.findViewById(R.id.phone_number)).getError());
    }

    @Test
    public void profileChangesThePhoneThroughAnOtp() {
        home = driverAtHome();
        String id = prefs().getPrefData("customer_id");
        nav(R.id.nav_profile);
        View v = profile();
        tap(v, R.id.phone_edit);
        ((EditText) v.findViewById(R.id.phone_number)).setText("9123456789");
        tap(v, R.id.updateProfBtn);
        // A new number is not saved directly: Home must open OtpActivity with TYPE "PROFILE" and
        // the prefixed number.
        waitUntil("the OTP screen", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent intent = nextActivity(home);
        assertEquals(OtpActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("PROFILE", intent.getStringExtra("TYPE"));
        assertEquals("+919123456789", intent.getStringExtra("MOBNO"));

        OtpActivity otp = Robolectric.buildActivity(OtpActivity.class, intent).setup().get();
        String sent = backend.lastOtp("+919123456789");
        type(otp, R.id.etOtp, "0000");
        click(otp, R.id.btnVerifyOtp);
        waitUntil("the server's alert", () -> "Invalid OTP".equals(dialogMessage()));
        type(otp, R.id.etOtp, sent);
        click(otp, R.id.btnVerifyOtp);
        // Finishing the OTP screen marks the save; the new number must then be on the backend and
        // in mobNo.
        waitUntil("the new number to be saved", otp::isFinishing);
        assertEquals("+919123456789", backend.driver(id).phone);
        assertEquals("+919123456789", prefs().getPrefData("mobNo"));
        assertEquals("Profile Updated Successfully", toast());
    }

    @Test
    public void profileRefusesAMissingNameABadNumberAndATakenNumber() {
        backend.addDriver("+919000000009", "secret2", "Other Driver", "other@example.com");
        home = driverAtHome();
        nav(R.id.nav_profile);
        View v = profile();
        EditText name = v.findViewById(R.id.user_name), phone = v.findViewById(R.id.phone_number);
        name.setText("");
        tap(v, R.id.updateProfBtn);
        assertEquals("Enter Your Name", String.valueOf(name.getError()));
        name.setText("Ravi Kumar");
        phone.setText("12345");
        // Clearing the error left from any earlier check makes the next assertion see only the new
        // one.
        phone.setError(null);
        tap(v, R.id.updateProfBtn);
        assertEquals("Invalid Mobile Number", String.valueOf(phone.getError()));
        // Time is given for any request to go out before checking that none reached
        // update_profile.
        idle(500);
        assertFalse(backend.requests.toString().contains("update_profile"));

        phone.setText("9000000009");
        tap(v, R.id.updateProfBtn);
        // A well-formed number owned by another driver is refused by the server, and mobNo keeps
        // the old number.
        waitUntil("the refusal", () -> "Mobile number already registered".equals(dialogMessage()));
        assertEquals("+919876543210", prefs().getPrefData("mobNo"));
    }

    @Test
    public void drawerPagesLoadFromTheServerAndOpenTheirScreens() {
        home = driverAtHome();
        // Each info page must load its page id from getPageContent on the host given by the
        // prinonex.http property, e.g. FAQ loads base + 3.
        String base = "https://" + System.getProperty("prinonex.http") + "/super_go/api/getPageContent/";
        Object[][] pages = {{R.id.nav_abt_us, "AboutUs", 1}, {R.id.nav_faq, "FAQ", 3}, {R.id.nav_contact_us, "ContactUs", 2}, {R.id.nav_help, "Help", 6}};
        for (Object[] page : pages) {
            nav((Integer) page[0]);
            showing((String) page[1]);
            WebView web = fragment((String) page[1]).getView().findViewById(R.id.webview);
            assertEquals(base + page[2], shadowOf(web).getLastLoadedUrl());
        }
        nav(R.id.nav_wallet);
        showing("Wallet");
        nav(R.id.nav_outstation_pooling);
        showing("OutstationPooling");
        nav(R.id.nav_upload_documents);
        // Upload Documents is a separate activity rather than a fragment, so the started Intent is
        // checked.
        assertEquals(UploadDocumentsActivity.class.getName(), nextActivity(home).getComponent().getClassName());
    }

    @Test
    public void logoutAsksThenSignsTheDriverOutAndOffline() {
        home = driverAtHome();
        String id = prefs().getPrefData("customer_id");
        nav(R.id.nav_logout);
        assertEquals(LOGOUT, dialogMessage());
        // The positive button must leave the driver logged in, with customer_id unchanged.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(id, prefs().getPrefData("customer_id"));

        nav(R.id.nav_logout);
        // The negative button is the one the test expects to log out: the driver goes offline,
        // preferences are cleared and Login starts as a new task.
        answer(DialogInterface.BUTTON_NEGATIVE);
        waitUntil("the driver to go offline", () -> !backend.isOnline(id));
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        int task = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking with the two flags checks only those bits, whatever else the Intent carries.
        assertEquals(task, login.getFlags() & task);
        assertEquals("", prefs().getPrefData("customer_id"));
    }

    @Test
    public void drawerIsLockedWhileANewRequestIsInProgress() {
        home = driverAtHome();
        // A booking sends this driver a ride request, so Home shows NewRequest and stores
        // ride_request "1".
        backend.book("Asha", "+919833333333", "MG Road Metro Station", "Cubbon Park", "NOW");
        showing("NewRequest");
        assertEquals("1", prefs().getPrefData("ride_request"));
        nav(R.id.nav_my_rides);
        assertEquals("New Request in Progress", toast());
        // While the request is pending, My Rides must only toast and logout must show no
        // confirmation.
        nav(R.id.nav_logout);
        assertNotEquals(LOGOUT, dialogMessage());
        // Time is given for a history request to go out, then the backend must have received none.
        idle(1000);
        assertFalse(backend.requests.toString().contains("driver_History"));
    }

    private void totals(String bookings, String earnings) {
        View frame = home.findViewById(R.id.contentFrame);
        // Both labels are awaited together since the totals reload from the server after each
        // button.
        waitUntil(bookings + " rides, " + earnings, () -> bookings.equals(text(frame, R.id.tvTotalBookings))
                && earnings.equals(text(frame, R.id.tvTotalEarnings)));
    }

    private String ravi() {
        return backend.addDriver("+919876543210", "secret1", "Ravi Kumar", "ravi@example.com");
    }

    private void nav(int item) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    private static void tap(View root, int id) {
        root.findViewById(id).performClick();
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    private void showing(String tag) {
        waitUntil(tag, () -> tag.equals(home.getVisibleFragment()));
    }

    private View profile() {
        showing("ProfileFragment");
        return fragment("ProfileFragment").getView();
    }

    private Fragment fragment(String tag) {
        return home.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private DialogFragment shown(String tag) {
        DialogFragment f = (DialogFragment) fragment(tag);
        // The fragment counts only while its dialog is showing, so tests can wait for it to open
        // and to close.
        return f != null && f.getDialog() != null && f.getDialog().isShowing() ? f : null;
    }

    private ListView rides() {
        return fragment("MyRides").getView().findViewById(R.id.listview);
    }

    /**
     * The ListView makes views only for visible rows, so the item is scrolled into view and layout
     * runs before the child index is computed as position minus first visible position, e.g. item
     * 2 with first visible 0 gives child 2.
     */
    private View row(String crn) {
        ListView list = rides();
        for (int i = 0; i < list.getCount(); i++) {
            if (((YourRidesBean) list.getItemAtPosition(i)).getCrn().equals(crn)) {
                list.setSelection(i);
                idle(200);
                return list.getChildAt(i - list.getFirstVisiblePosition());
            }
        }
        // No item has that CRN, so the test fails here.
        throw new AssertionError("no row for " + crn);
    }

    /**
     * A 3x2 bitmap of one color compressed to PNG gives the picked photo's bytes, whose width and
     * exact content the profile test checks.
     */
    private static byte[] png() {
        Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff2266aa);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
