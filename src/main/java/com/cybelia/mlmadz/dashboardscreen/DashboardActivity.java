/*
 * Hosts the dashboard, a container that holds either the ads feed fragment or the post-an-ad
 * fragment, with buttons that swap between the two or start the chat list and change password
 * screens. onCreate inflates the layout, wires the buttons in initComponent, then puts the feed in
 * the container only on a fresh start. Every switch goes through loadFragment, which replaces
 * whatever sits in the container.
 */
package com.cybelia.mlmadz.dashboardscreen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.cybelia.mlmadz.R;
import com.cybelia.mlmadz.changepasswordscreen.ChangePasswordActivity;
import com.cybelia.mlmadz.chatscreen.ChatListActivity;
import com.cybelia.mlmadz.fragment.AddPostFragment;
import com.cybelia.mlmadz.fragment.HomeFragment;

/**
 * This is Dashboard Screen. It shows the ads feed (HomeFragment) or the
 * post an ad form (AddPostFragment), and opens the chats and change password screens.
 */
public class DashboardActivity extends AppCompatActivity {

    private static final String TAG = DashboardActivity.class.getSimpleName();

    private Button btnHome, btnAddPost, btnChats, btnChangePassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        initComponent();

        // Only on a fresh start. With a saved state the fragment manager restores the fragment
        // that was in the container, and loading another HomeFragment here would replace the
        // restored one.
        if (savedInstanceState == null) {
            loadFragment(new HomeFragment());
        }
    }

    private void initComponent() {
        btnHome = findViewById(R.id.btn_home);
        btnAddPost = findViewById(R.id.btn_add_post);
        btnChats = findViewById(R.id.btn_chats);
        btnChangePassword = findViewById(R.id.btn_open_change_password);

        // Each click builds a new instance, so tapping Home while the feed already shows still
        // replaces it with a fresh fragment.
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadFragment(new HomeFragment());
            }
        });

        btnAddPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadFragment(new AddPostFragment());
            }
        });

        btnChats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(DashboardActivity.this, ChatListActivity.class));
            }
        });

        btnChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(DashboardActivity.this, ChangePasswordActivity.class));
            }
        });
    }

    /**
     * replace removes any fragment in fl_container before adding this one, so the container holds
     * one at a time. The transaction is not added to the back stack, so Back leaves the activity
     * instead of returning to the previous fragment.
     */
    private void loadFragment(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_container, fragment)
                .commit();
    }
}
