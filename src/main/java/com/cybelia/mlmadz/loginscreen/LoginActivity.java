/*
 * Handles sign-in. It checks that both fields are filled, posts the username and password as a
 * form to the server with Volley, and reads the JSON reply. A status of OK stores the returned
 * usr_id through UserSessionManager, opens the dashboard and finishes this screen, while NOTOK
 * shows the server's msg as an error on the password field. onCreate must create the progress
 * dialog and session manager and find the views before performLogin attaches the click listener,
 * since the listener uses all of them.
 */
package com.cybelia.mlmadz.loginscreen;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.cybelia.mlmadz.R;
import com.cybelia.mlmadz.dashboardscreen.DashboardActivity;
import com.cybelia.mlmadz.forgotpasswordscreen.ForgotPasswordActivity;
import com.cybelia.mlmadz.registerscreen.RegisterActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is Login Screen, where the app starts.
 * User logs in with username and password; the user id that comes back
 * is kept in UserSessionManager and the dashboard opens.
 */
public class LoginActivity extends AppCompatActivity {

    private static final String TAG = LoginActivity.class.getSimpleName();

    private EditText etUsername, etPassword;
    private Button btnLogin;
    private TextView tvRegister, tvForgotPassword;
    private ProgressDialog progressDialog;
    private RequestQueue queue;
    private UserSessionManager userSessionManager;

    /**
     * Set on each click and read again in getParams. Volley calls getParams when it sends the
     * request, not when the request is built.
     */
    private String strUsername, strPassword, strStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Only on API levels above KitKat, where FLAG_LAYOUT_NO_LIMITS lets the window extend
        // beyond the screen bounds, under the system bars.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        progressDialog = new ProgressDialog(this);
        userSessionManager = new UserSessionManager(LoginActivity.this);

        initComponent();
        // This only attaches the click listener; nothing is sent until the button is pressed.
        performLogin();
    }

    private void initComponent() {
        etUsername = findViewById(R.id.et_login_username);
        etPassword = findViewById(R.id.et_login_password);
        btnLogin = findViewById(R.id.btn_login);
        tvRegister = findViewById(R.id.tv_register);
        tvForgotPassword = findViewById(R.id.tv_forgot_password);

        tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });

        tvForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class));
            }
        });
    }

    private void performLogin() {
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                strUsername = etUsername.getText().toString();
                strPassword = etPassword.getText().toString();

                // Username is checked first, so with both fields empty only the username shows an
                // error. The check is on length alone, so whitespace counts as input.
                if (strUsername.length() == 0) {
                    etUsername.setError("Please enter username");
                } else if (strPassword.length() == 0) {
                    etPassword.setError("Please enter password");
                } else {
                    progressDialog.setMessage("Please wait...");
                    progressDialog.show();

                    StringRequest loginRequest = new StringRequest(Request.Method.POST, "http://backend.example/mlm/access.php",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    Log.d("Response", response);
                                    // The dialog is closed before parsing, so it goes away even
                                    // when the reply is not valid JSON.
                                    progressDialog.dismiss();

                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        strStatus = jsonObject.getString("status");

                                        // A reply without status throws and is only printed. Any
                                        // value other than NOTOK or OK leaves the screen unchanged
                                        // with no message.
                                        if (strStatus.equals("NOTOK")) {
                                            etPassword.setError(jsonObject.getString("msg"));
                                        } else if (strStatus.equals("OK")) {
                                            String strUserId = jsonObject.getString("usr_id");
                                            Log.d(TAG, "User Id : " + strUserId);
                                            // Stored before the dashboard starts, so the id is
                                            // already in the preferences when the next screen
                                            // reads it.
                                            userSessionManager.createUserLoginSession(strUserId);

                                            Intent intent = new Intent(LoginActivity.this, DashboardActivity.class);
                                            startActivity(intent);
                                            // finish takes the login screen off the back stack, so
                                            // Back from the dashboard does not return here.
                                            finish();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // On a network or HTTP error the dialog is closed and the
                                    // error logged; no message is shown, and Login can be pressed
                                    // again.
                                    Log.d("Error.Response", String.valueOf(error));
                                    progressDialog.dismiss();
                                }
                            }) {
                        @Override
                        protected Map<String, String> getParams() {
                            // Sent as a form-encoded POST body. type=login picks the action, the
                            // same form that the tests' call helper posts.
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("type", "login");
                            params.put("uname", strUsername);
                            params.put("password", strPassword);
                            return params;
                        }
                    };

                    // The queue is created on the first submit and reused afterwards, so repeated
                    // clicks do not start another set of Volley dispatcher threads.
                    if (queue == null) queue = Volley.newRequestQueue(LoginActivity.this);
                    queue.add(loginRequest);
                }
            }
        });
    }
}
