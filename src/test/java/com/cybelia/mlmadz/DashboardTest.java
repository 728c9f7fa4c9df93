package com.cybelia.mlmadz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.cybelia.mlmadz.changepasswordscreen.ChangePasswordActivity;
import com.cybelia.mlmadz.chatscreen.ChatListActivity;
import com.cybelia.mlmadz.dashboardscreen.DashboardActivity;
import com.cybelia.mlmadz.fragment.AddPostFragment;
import com.cybelia.mlmadz.fragment.HomeFragment;
import com.cybelia.mlmadz.premiumuserscreen.PremiumUserActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class DashboardTest extends AppTest {

    @Test
    public void eachControlShowsOrOpensItsTarget() throws Exception {
        logIn("sunil");
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        assertTrue(dashboard.getSupportFragmentManager().findFragmentById(R.id.fl_container) instanceof HomeFragment);

        dashboard.findViewById(R.id.btn_add_post).performClick();
        waitFor(() -> dashboard.getSupportFragmentManager().findFragmentById(R.id.fl_container) instanceof AddPostFragment);
        dashboard.findViewById(R.id.btn_home).performClick();
        waitFor(() -> dashboard.getSupportFragmentManager().findFragmentById(R.id.fl_container) instanceof HomeFragment);

        dashboard.findViewById(R.id.btn_chats).performClick();
        next(dashboard, ChatListActivity.class);
        dashboard.findViewById(R.id.btn_open_change_password).performClick();
        next(dashboard, ChangePasswordActivity.class);
    }

    private static PremiumUserActivity premium(String tag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PremiumUserActivity.class).putExtra("TAG", tag);
        return Robolectric.buildActivity(PremiumUserActivity.class, intent).setup().get();
    }

    @Test
    public void premiumScreenShowsTheLimitOrTheTitleAndGoesBack() throws Exception {
        logIn("sunil");
        PremiumUserActivity limitOver = premium("1");
        assertEquals(View.VISIBLE, limitOver.findViewById(R.id.tv_limit_over).getVisibility());
        assertEquals(View.GONE, limitOver.findViewById(R.id.tv_title).getVisibility());

        PremiumUserActivity posted = premium("2");
        assertEquals(View.GONE, posted.findViewById(R.id.tv_limit_over).getVisibility());
        assertEquals(View.VISIBLE, posted.findViewById(R.id.tv_title).getVisibility());

        posted.findViewById(R.id.btn_done).performClick();
        next(posted, DashboardActivity.class);
    }
}
