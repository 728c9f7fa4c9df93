/*
 * Screen that shows one of two messages, chosen by a "TAG" string extra, and opens the dashboard
 * when its button is tapped.
 */
package com.cybelia.mlmadz.premiumuserscreen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cybelia.mlmadz.R;
import com.cybelia.mlmadz.dashboardscreen.DashboardActivity;

public class PremiumUserActivity extends AppCompatActivity {

    private static final String TAG = "PremiumUserActivity";

    private TextView tvTitle, tvLimitOver;
    private Button btnDone;
    private String strTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium_user);

        // The launching intent must carry a "TAG" string extra; with no extras, or without that
        // key, this line or the comparison below throws NullPointerException.
        strTag = getIntent().getExtras().getString("TAG");

        tvTitle = findViewById(R.id.tv_title);
        tvLimitOver = findViewById(R.id.tv_limit_over);
        btnDone = findViewById(R.id.btn_done);

        // "1" shows the limit-over text and hides the title, and "2" does the reverse; any other
        // value leaves both views as the layout sets them.
        if (strTag.equals("1")) {
            tvLimitOver.setVisibility(View.VISIBLE);
            tvTitle.setVisibility(View.GONE);
        } else if (strTag.equals("2")) {
            tvLimitOver.setVisibility(View.GONE);
            tvTitle.setVisibility(View.VISIBLE);
        }

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This activity is not finished, so it stays on the back stack beneath the
                // dashboard.
                Intent intent = new Intent(PremiumUserActivity.this, DashboardActivity.class);
                startActivity(intent);
            }
        });
    }
}
