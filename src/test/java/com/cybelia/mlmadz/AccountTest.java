/*
 * Drives the account screens through Robolectric against the server that AppTest starts for each
 * test: register, login, forgot password and change password. Each test types into the real
 * EditTexts and clicks the real buttons. It then waits with waitFor or next until Volley's answer
 * has reached the main looper, and asserts on field errors, toasts, the started activity, or the
 * server's mails and login replies. A new server per test means users created in one test do not
 * exist in another.
 */
package com.cybelia.mlmadz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.cybelia.mlmadz.changepasswordscreen.ChangePasswordActivity;
import com.cybelia.mlmadz.dashboardscreen.DashboardActivity;
import com.cybelia.mlmadz.forgotpasswordscreen.ForgotPasswordActivity;
import com.cybelia.mlmadz.loginscreen.LoginActivity;
import com.cybelia.mlmadz.loginscreen.UserSessionManager;
import com.cybelia.mlmadz.registerscreen.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The name and mobile number are fixed, and the email follows email(uname), so server.lastMail
     * and password can find this user's mail later.
     */
    private static void fillRegister(Activity register, String uname) {
        type(register, R.id.et_reg_username, uname);
        type(register, R.id.et_reg_name, "Asha");
        type(register, R.id.et_reg_email, email(uname));
        type(register, R.id.et_reg_mobile_no, "9876543210");
    }

    /** Clicks the button and waits until the "Please wait" dialog that it shows is gone. */
    private static void submit(Activity activity, int button) throws Exception {
        activity.findViewById(button).performClick();
        // Assumes the click opened a dialog; the latest dialog is then the Please wait one, and
        // the wait ends only once it is closed.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private static CharSequence error(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getError();
    }

    @Test
    public void registerSignsUpAndOpensLogin() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        fillRegister(register, "asha");
        // Clearing the username after the fill sets up the empty-field case. That check runs
        // before any request, so no wait is needed and no activity starts.
        type(register, R.id.et_reg_username, "");

        register.findViewById(R.id.btn_register).performClick();
        assertEquals("Please enter username", error(register, R.id.et_reg_username).toString());
        assertNull(shadowOf(register).peekNextStartedActivity());

        type(register, R.id.et_reg_username, "asha");
        register.findViewById(R.id.btn_register).performClick();
        next(register, LoginActivity.class);
        assertTrue(register.isFinishing());
        // The mail the server sent to asha's address must name the username, showing the signup
        // reached the server.
        assertTrue(server.lastMail(email("asha")).contains("asha"));

        // Registering asha a second time still moves on to login; the only sign of the duplicate
        // is the Already registered toast.
        RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        fillRegister(again, "asha");
        again.findViewById(R.id.btn_register).performClick();
        next(again, LoginActivity.class);
        assertEquals("Already registered", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineFormsLetGoOfTheirDialog() throws Exception {
        // kiran is signed up and put in the session while the server runs; after stop, every
        // request from the four screens below fails.
        logIn("kiran");
        server.stop();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        fillRegister(register, "asha");
        submit(register, R.id.btn_register);
        assertEquals("Please try again", ShadowToast.getTextOfLatestToast());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_login_username, "kiran");
        type(login, R.id.et_login_password, "secret");
        // Login's error listener only dismisses the dialog, which is all that submit waits for
        // here.
        submit(login, R.id.btn_login);

        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        type(forgot, R.id.et_forgot_pass_email, email("kiran"));
        submit(forgot, R.id.btn_forgot_pass_send);

        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(change, R.id.et_old_password, "secret");
        type(change, R.id.et_new_password, "secret1");
        type(change, R.id.et_confirm_new_password, "secret1");
        submit(change, R.id.btn_change_password);
    }

    @Test
    public void launcherLogsInWithTheMailedPassword() throws Exception {
        // The id the server issued at signup, compared at the end with what LoginActivity stores.
        String id = signUp("ravi");
        // Starts the activity that the app's launcher intent names, so the next assertion checks
        // that the app opens on the login screen.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity login = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        assertTrue(login instanceof LoginActivity);

        type(login, R.id.et_login_username, "ravi");
        type(login, R.id.et_login_password, "wrong");
        login.findViewById(R.id.btn_login).performClick();
        // A wrong password gets a NOTOK reply; its msg lands on the password field and no activity
        // starts.
        waitFor(() -> error(login, R.id.et_login_password) != null);
        assertEquals("Invalid username or password", error(login, R.id.et_login_password).toString());
        assertNull(shadowOf(login).peekNextStartedActivity());

        // password returns the last word of the mail the server sent at signup.
        type(login, R.id.et_login_password, password("ravi"));
        login.findViewById(R.id.btn_login).performClick();
        next(login, DashboardActivity.class);
        // A new UserSessionManager reads the same preferences file, so it sees the id that the
        // login stored.
        assertEquals(id, new UserSessionManager(login).getUserDetails().get("usr_id"));
    }

    @Test
    public void forgotPasswordMailsItToAKnownEmail() throws Exception {
        signUp("meena");
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();

        // An address no user registered puts an error on the email field instead of showing the
        // sent view.
        type(forgot, R.id.et_forgot_pass_email, "nobody@mail.example");
        forgot.findViewById(R.id.btn_forgot_pass_send).performClick();
        waitFor(() -> error(forgot, R.id.et_forgot_pass_email) != null);
        assertEquals("Please enter valid email", error(forgot, R.id.et_forgot_pass_email).toString());

        type(forgot, R.id.et_forgot_pass_email, email("meena"));
        forgot.findViewById(R.id.btn_forgot_pass_send).performClick();
        // On success the sent layout becomes visible and the form is set to INVISIBLE, not GONE.
        waitFor(() -> forgot.findViewById(R.id.ll_successfull_sent_email).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, forgot.findViewById(R.id.ll_forgot_passlayout).getVisibility());
        assertTrue(server.lastMail(email("meena")).startsWith("Your username is meena"));

        forgot.findViewById(R.id.btn_done).performClick();
        next(forgot, LoginActivity.class);
    }

    @Test
    public void changePasswordChecksTheOldOneAndTheConfirmation() throws Exception {
        logIn("kiran");
        String old = password("kiran");
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();

        type(change, R.id.et_old_password, "wrong");
        type(change, R.id.et_new_password, "secret1");
        type(change, R.id.et_confirm_new_password, "secret1");
        change.findViewById(R.id.btn_change_password).performClick();
        waitFor(() -> error(change, R.id.et_old_password) != null);
        assertEquals("Incorrect Current Password", error(change, R.id.et_old_password).toString());

        type(change, R.id.et_old_password, old);
        // The old password is now right but the confirmation differs, so the error moves to the
        // confirm field.
        type(change, R.id.et_confirm_new_password, "secret2");
        change.findViewById(R.id.btn_change_password).performClick();
        waitFor(() -> error(change, R.id.et_confirm_new_password) != null);
        assertEquals("New Password and Confirm Password did not matched",
                error(change, R.id.et_confirm_new_password).toString());

        type(change, R.id.et_confirm_new_password, "secret1");
        change.findViewById(R.id.btn_change_password).performClick();
        // The screen finishes once the change succeeds.
        waitFor(change::isFinishing);
        // Checks on the server directly: the new password logs in and the old one returns NOTOK.
        assertEquals("OK", call("type", "login", "uname", "kiran", "password", "secret1").getString("status"));
        assertEquals("NOTOK", call("type", "login", "uname", "kiran", "password", old).getString("status"));
    }
}
