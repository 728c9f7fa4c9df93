/*
 * Lets a user request a password reset by email: the send button checks that the field is not
 * empty, posts a form to the backend with Volley, and swaps the input layout for a confirmation
 * layout when the JSON reply's status is OK. The click listener stores the typed email in
 * strEmail, and getParams reads it later when Volley builds the request body, so the field has to
 * be set before the request is queued. The done button on the confirmation layout returns to the
 * login screen and closes this activity.
 */
package com.cybelia.mlmadz.forgotpasswordscreen;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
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

public class ForgotPasswordActivity extends AppCompatActivity {

    private static final String TAG = ForgotPasswordActivity.class.getSimpleName();

    private EditText etForgotPassword;
    private Button btnForgotPassword, btnSuccessfullySent;
    private LinearLayout llForgotPassLayout, llSuccessfullySent;
    private TextView tvInvalidEmail;

    private ProgressDialog progressDialog;
    private RequestQueue forgotPasswordQueue;

    private String strEmail, strStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        // On versions above KitKat (API 19), the window may lay out past the screen bounds, for
        // example under the status bar. On 19 and below the flag is left unset.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        // A single dialog serves every send. Both the response path and the error path dismiss it.
        progressDialog = new ProgressDialog(this);

        initComponent();
        performAction();
    }

    private void initComponent() {
        etForgotPassword = findViewById(R.id.et_forgot_pass_email);
        btnForgotPassword = findViewById(R.id.btn_forgot_pass_send);
        tvInvalidEmail = findViewById(R.id.tv_invalid_email);
        llForgotPassLayout = findViewById(R.id.ll_forgot_passlayout);
        llSuccessfullySent = findViewById(R.id.ll_successfull_sent_email);
        btnSuccessfullySent = findViewById(R.id.btn_done);

        btnSuccessfullySent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting LoginActivity and then calling finish() removes this screen from the
                // back stack, so pressing Back from login does not come back here.
                Intent intent = new Intent(ForgotPasswordActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    private void performAction() {
        btnForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                strEmail = etForgotPassword.getText().toString();

                // Only a zero-length entry is rejected. A single space has length 1, so it passes
                // and is sent as the email.
                if (strEmail.length() == 0) {

                    etForgotPassword.setError("Please enter email");

                } else {

                    progressDialog.setMessage("Please wait");
                    progressDialog.show();

                    StringRequest forgotPasswordRequest = new StringRequest(Request.Method.POST, "http://backend.example/mlm/access.php", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("Response", response);

                            progressDialog.dismiss();

                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // getString throws JSONException if "status" is missing. The catch
                                // below then only logs, so the dialog is already gone and both
                                // layouts stay as they were.
                                strStatus = jsonObject.getString("status");

                                // NOTOK keeps the form visible and marks the field. OK switches to
                                // the confirmation layout. Any other status changes nothing on
                                // screen.
                                if (strStatus.equals("NOTOK")) {
                                    etForgotPassword.setError("Please enter valid email");
                                    llForgotPassLayout.setVisibility(View.VISIBLE);
                                    // INVISIBLE hides the layout but still reserves its space,
                                    // unlike GONE.
                                    llSuccessfullySent.setVisibility(View.INVISIBLE);
                                } else {
                                    if (strStatus.equals("OK")) {
                                        Log.d(TAG, "SUccess");
                                        llForgotPassLayout.setVisibility(View.INVISIBLE);
                                        llSuccessfullySent.setVisibility(View.VISIBLE);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d("Error.Response", String.valueOf(error));
                            progressDialog.dismiss();
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() {

                            Map<String, String> params = new HashMap<String, String>();

                            params.put("type", "forgot");
                            params.put("email", strEmail);
                            params.put("uname", "user01");

                            return params;
                        }
                    };

                    // Volley's initial timeout is set to 100000 ms (100 seconds), with the default
                    // retry count and backoff multiplier.
                    forgotPasswordRequest.setRetryPolicy(new DefaultRetryPolicy(100000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    // The queue is created lazily on the first send and reused for every later
                    // send from this activity.
                    if (forgotPasswordQueue == null) forgotPasswordQueue = Volley.newRequestQueue(ForgotPasswordActivity.this);
                    forgotPasswordQueue.add(forgotPasswordRequest);
                }
            }
        });
    }
}
