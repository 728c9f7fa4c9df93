/*
 * Registration screen: it wires a link to the login screen and a register button. A click reads
 * five fields, validates them in a fixed order and, if all pass, posts them as a signup form
 * through a lazily created Volley queue while a progress dialog shows. The JSON "status" in the
 * reply decides the outcome: "OK" and "NOTOK" both open login, but only "OK" also finishes this
 * screen, and a network error shows a retry toast.
 */
package com.cybelia.mlmadz.registerscreen;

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
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.cybelia.mlmadz.R;
import com.cybelia.mlmadz.loginscreen.LoginActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {

    private static final String TAG = "RegisterActivity";

    private EditText etInviteId, etUsername, etName, etEmail, etMobileNo;
    private String strInviteId, strUsername, strName, strEmail, strMobileNo;
    private Button btnRegister;
    private TextView tvAlreadyRegister;
    private String strStatus;
    private ProgressDialog progressDialog;
    private RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // KITKAT is API 19, so the no-limits window flag, which lets the layout extend under the
        // system bars, applies only from API 20 up.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        // One dialog is created per activity and reused by every submit; each response or error
        // callback dismisses it.
        progressDialog = new ProgressDialog(this);

        // Order matters: initComponent must assign the view fields before the two listener setups
        // dereference them.
        initComponent();
        callingLoginActivity();
        performAction();
    }

    private void initComponent() {
        tvAlreadyRegister = findViewById(R.id.tv_already_register);
        etInviteId = findViewById(R.id.et_reg_invite_id);
        etUsername = findViewById(R.id.et_reg_username);
        etName = findViewById(R.id.et_reg_name);
        etEmail = findViewById(R.id.et_reg_email);
        etMobileNo = findViewById(R.id.et_reg_mobile_no);
        btnRegister = findViewById(R.id.btn_register);
    }

    private void callingLoginActivity() {
        tvAlreadyRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });
    }

    public void performAction() {
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Values go into fields because getParams reads them later, when Volley builds the
                // request body; a request still queued sends whatever the latest click stored.
                strInviteId = etInviteId.getText().toString();
                strUsername = etUsername.getText().toString();
                Log.d(TAG, "Username" + strUsername);
                strName = etName.getText().toString();
                strEmail = etEmail.getText().toString();
                strMobileNo = etMobileNo.getText().toString();

                // The checks run in this order and only the first failing field gets an error. The
                // invite id is never checked, and email only has to be non-empty.
                if (strUsername.length() == 0) {
                    etUsername.setError("Please enter username");
                } else if (strName.length() == 0) {
                    etName.setError("Please enter name");
                } else if (strEmail.length() == 0) {
                    etEmail.setError("Please enter email");
                } else if (strMobileNo.length() == 0) {
                    etMobileNo.setError("Please enter mobile no");
                } else if (strMobileNo.length() < 10) {
                    etMobileNo.setError("Please enter proper mobile no");
                } else {
                    // The dialog is shown before the request is queued and dismissed first in
                    // either callback, so it covers the whole round trip.
                    progressDialog.setMessage("Please wait...");
                    progressDialog.show();
                    StringRequest stringRequest = new StringRequest(Request.Method.POST,
                            "http://backend.example/mlm/access.php",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    Log.d("Response", response);
                                    progressDialog.dismiss();

                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        // A reply that is not JSON, or has no "status", throws
                                        // JSONException; it is only printed, so the user sees no
                                        // message, though the dialog is already gone.
                                        strStatus = jsonObject.getString("status");

                                        // "NOTOK" opens login without finish(), leaving this
                                        // screen on the back stack; "OK" finishes it; any other
                                        // status does nothing visible.
                                        if (strStatus.equals("NOTOK")) {
                                            Toast.makeText(getApplicationContext(), "Already registered", Toast.LENGTH_SHORT).show();
                                            Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                                            startActivity(intent);
                                        } else if (strStatus.equals("OK")) {
                                            Toast.makeText(getApplicationContext(), "Register Successfully", Toast.LENGTH_SHORT).show();
                                            Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                                            startActivity(intent);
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
                                    // Called for network failures and error HTTP responses; the
                                    // form fields keep their text so the user can tap register
                                    // again.
                                    Log.d("Error.Response", String.valueOf(error));
                                    progressDialog.dismiss();
                                    Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_SHORT).show();
                                }
                            }) {
                        @Override
                        protected Map<String, String> getParams() {
                            // Form keys sent in the POST body: type is always "signup", and
                            // sponsor carries the invite id even when it is empty.
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("type", "signup");
                            params.put("sponsor", strInviteId);
                            params.put("uname", strUsername);
                            params.put("name", strName);
                            params.put("email", strEmail);
                            params.put("mobile", strMobileNo);
                            return params;
                        }
                    };

                    // The queue is created on the first valid submit and reused for later submits
                    // in this activity.
                    if (queue == null) queue = Volley.newRequestQueue(RegisterActivity.this);
                    queue.add(stringRequest);
                }
            }
        });
    }
}
