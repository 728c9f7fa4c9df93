/*
 * Lets the signed-in user change their password. onCreate reads the user id from the session,
 * binds the three password fields and the button, and then attaches a click handler. On click, the
 * handler checks that each field is filled, shows a progress dialog and posts the old, new and
 * confirmation passwords with the user id through a Volley string request. The JSON reply either
 * puts the server's message as an error on the matching field, or on "OK" shows it as a toast and
 * closes the screen. The typed passwords are kept in fields that the request's getParams reads
 * later, so they are captured before the request is queued.
 */
package com.cybelia.mlmadz.changepasswordscreen;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.cybelia.mlmadz.R;
import com.cybelia.mlmadz.loginscreen.UserSessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is  Change Password Screen.
 * In this screen user reset his/her password by entering old password
 * and new password
 */
public class ChangePasswordActivity extends AppCompatActivity {

    private static final String TAG = ChangePasswordActivity.class.getSimpleName();

    private EditText etOldPassword, etNewPassword, etReenterNewPassword;
    private Button btnChangePassword;
    private ProgressDialog progressDialog;
    private UserSessionManager userSessionManager;
    private RequestQueue requestQueue;

    /**
     * Session user id, sent as "unid" with every request; it is read once in onCreate.
     */
    private String strUserId;
    /**
     * Status and message of the latest reply, overwritten by each response.
     */
    private String strStatus , strMsg;
    /**
     * Text captured at click time; getParams reads these when Volley builds the body, so a later
     * click replaces them.
     */
    private String strOldPass , strNewPass, strReenterNewPass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        // Only on API levels above KitKat does the window drop its layout limits, letting content
        // extend under the system bars.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }


        // The dialog is created once and reused: it is shown before each request and dismissed in
        // both the success and the error listener.
        progressDialog = new ProgressDialog(this);
        userSessionManager = new UserSessionManager(ChangePasswordActivity.this);

        // Order matters: the user id and the views must be set before performChangePassword,
        // because its listener and the request parameters read these fields.
        getUserIdFromSession();
        initComponent();
        performChangePassword();

    }

    private void getUserIdFromSession() {

        HashMap<String,String> user = userSessionManager.getUserDetails();

         // Takes the "usr_id" entry of the session map; a map without that key gives null here.
         strUserId = user.get("usr_id");

    }

    private void initComponent() {

        etOldPassword = findViewById(R.id.et_old_password);
        etNewPassword = findViewById(R.id.et_new_password);
        etReenterNewPassword = findViewById(R.id.et_confirm_new_password);
        btnChangePassword = findViewById(R.id.btn_change_password);
    }

    /**
     * Only attaches the click handler; nothing is sent until the button is pressed.
     */
    private void performChangePassword() {

        btnChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                strOldPass = etOldPassword.getText().toString();
                strNewPass = etNewPassword.getText().toString();
                strReenterNewPass = etReenterNewPassword .getText().toString();


                // Checks run in field order and stop at the first empty field, so one click shows
                // at most one error, and no request is sent while any field is empty. Whether the
                // new and confirmation passwords match is not compared here; a mismatch comes back
                // as a server message, handled below.
                if(strOldPass.length() == 0){
                    etOldPassword.setError("Please enter password");
                }
                else if(strNewPass.length() == 0){
                    etNewPassword.setError("Please enter new password");
                }
                else if(strReenterNewPass.length() == 0){
                    etReenterNewPassword.setError("Please confirm password");
                }
                else {

                    progressDialog.setMessage("Please wait");
                    progressDialog.show();

                    // POST form request whose body is built when Volley calls getParams below.
                    final StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://app.example/mlm/access.php",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    Log.d("Response", response);
                                    // The dialog is dismissed before parsing, so it closes even
                                    // when the reply turns out not to be valid JSON.
                                    progressDialog.dismiss();

                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        strStatus = jsonObject.getString("status");
                                        strMsg = jsonObject.getString("msg");

                                        // Only these two exact NOTOK messages are mapped to a
                                        // field error; any other NOTOK message is not displayed.
                                        if (strStatus.equals("NOTOK")) {
                                            if(strMsg.equals("Incorrect Current Password")){
                                                etOldPassword.setError(strMsg);
                                            }
                                            else if (strMsg.equals("New Password and Confirm Password did not matched")){
                                                etReenterNewPassword.setError(strMsg);
                                            }
                                        }
                                        else if (strStatus.equals("OK")) {
                                            Toast.makeText(getApplicationContext(), strMsg, Toast.LENGTH_SHORT).show();
                                            finish();
                                        }

                                    } catch (JSONException e) {
                                        // Reached when the reply is not JSON or lacks "status" or
                                        // "msg"; the user gets a generic retry toast.
                                        e.printStackTrace();
                                        Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // On a network or HTTP error the dialog closes and the error
                                    // is only logged, with no message to the user.
                                    Log.d("Error.Response", String.valueOf(error));
                                    progressDialog.dismiss();

                                }
                            }) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<String, String>();

                            // "type" selects the server action; the old, new and confirmation
                            // passwords go as password, password1 and password2.
                            params.put("type", "update_password");
                            params.put("password", strOldPass);
                            params.put("password1", strNewPass);
                            params.put("password2", strReenterNewPass);
                            params.put("unid", strUserId);

                            return params;
                        }
                    };

                    // The queue is created on the first click and reused for later clicks.
                    if (requestQueue == null) requestQueue = Volley.newRequestQueue(ChangePasswordActivity.this);
                    requestQueue.add(stringRequest);

                }
            }
        });

    }
}
