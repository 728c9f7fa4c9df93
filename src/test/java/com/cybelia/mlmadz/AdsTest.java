/*
 * Checks the ads feed, likes, the message icon and posting through DashboardActivity against the
 * test server. Ads and likes are set up by posting forms straight to the server. The dashboard is
 * then started, and the tests wait on the RecyclerView's item count, row texts, background
 * drawables and started activities as Volley's and Picasso's replies reach the main looper. row
 * lays the list out tall enough that any bound position has a view to read.
 */
package com.cybelia.mlmadz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.cybelia.mlmadz.adapter.PostListAdapter;
import com.cybelia.mlmadz.chatscreen.ChatDetailsActivity;
import com.cybelia.mlmadz.dashboardscreen.DashboardActivity;
import com.cybelia.mlmadz.premiumuserscreen.PremiumUserActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AdsTest extends AppTest {

    /**
     * Posts an ad with an empty image field straight to the server, without the app, and returns
     * the reply's status.
     */
    private static String post(String user, String text) throws Exception {
        return call("type", "post_ads", "unid", user, "descrp", text, "image", "").getString("status");
    }

    /** The feed's newest ads, as the dashboard shows them at start. */
    private static RecyclerView feed(DashboardActivity dashboard, int rows) throws Exception {
        // The list exists only once HomeFragment is in the container, so the wait covers both the
        // view's presence and its row count.
        waitFor(() -> dashboard.findViewById(R.id.recyclerviewPosts) != null
                && rows(dashboard.findViewById(R.id.recyclerviewPosts)) == rows);
        return dashboard.findViewById(R.id.recyclerviewPosts);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Gives the resource id the background drawable was inflated from, which tells like from
     * ic_liked and dislike from ic_disliked.
     */
    private static int background(View row, int id) {
        return shadowOf(row.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void feedPagesShowsPremiumPostersBoldAndTheUsersLikes() throws Exception {
        String me = logIn("viewer");
        String premium = signUp("gold"), plain = signUp("plain");
        // Marks gold as premium on the server, so its ads come back with bold text and the premium
        // image.
        server.user("gold").premium = true;
        // Posting order is Gold 1, Plain 1, Gold 2, Plain 2, Gold 3, Plain 3. Newest first, a page
        // of five runs from Plain ad 3 at row 0 down to Plain ad 1, leaving Gold ad 1 for the next
        // page.
        for (int i = 1; i <= 3; i++) {
            post(premium, "Gold ad " + i);
            post(plain, "Plain ad " + i);
        }
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        RecyclerView list = feed(dashboard, 5);
        assertEquals("Plain ad 3", text(row(list, 0), R.id.tv_post_desc));
        assertEquals("Name of plain", text(row(list, 0), R.id.tv_post_by));
        assertEquals(Typeface.NORMAL, ((TextView) row(list, 0).findViewById(R.id.tv_post_desc)).getTypeface().getStyle());
        assertEquals("Gold ad 3", text(row(list, 1), R.id.tv_post_desc));
        assertEquals(Typeface.BOLD, ((TextView) row(list, 1).findViewById(R.id.tv_post_desc)).getTypeface().getStyle());
        assertNotNull(((ImageView) row(list, 1).findViewById(R.id.iv_premium_gif)).getDrawable());

        // Load more appends the next page, adding only the oldest ad, Gold ad 1, at position 5.
        dashboard.findViewById(R.id.btn_load_more).performClick();
        waitFor(() -> rows(list) == 6);
        assertEquals("Gold ad 1", text(row(list, 5), R.id.tv_post_desc));

        // Index 1 of the first page is Gold ad 3, which viewer likes through the server rather
        // than the UI.
        String postId = call("type", "view_posts", "unid", me, "last_id", "0").getJSONArray("data")
                .getJSONObject(1).getString("post_id");
        call("type", "like", "unid", me, "post_id", postId);
        SwipeRefreshLayout swipe = dashboard.findViewById(R.id.swipe_refresh_layout);
        // The refresh listener is read from SwipeRefreshLayout's private mListener field and
        // called directly, as a swipe would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Refresh reloads only the first page, so the count drops from six back to five, and row 1
        // now shows viewer's like.
        waitFor(() -> rows(list) == 5 && background(row(list, 1), R.id.iv_like) == R.drawable.ic_liked);
        assertEquals("1", text(row(list, 1), R.id.tv_like_count));
        assertEquals(R.drawable.like, background(row(list, 0), R.id.iv_like));

        // Rebinding the gold row's holder to position 0, a plain ad, must clear the premium image
        // that the earlier binding set.
        PostListAdapter.ViewHolder goldRow = (PostListAdapter.ViewHolder) list.findViewHolderForAdapterPosition(1);
        ((PostListAdapter) list.getAdapter()).bindViewHolder(goldRow, 0);
        assertNull(((ImageView) goldRow.itemView.findViewById(R.id.iv_premium_gif)).getDrawable());
    }

    @Test
    public void likeThenDislikeShowsTheCountsThatComeBack() throws Exception {
        String me = logIn("viewer");
        String poster = signUp("poster");
        post(poster, "First ad");
        post(poster, "Second ad");
        String postId = call("type", "view_posts", "unid", me, "last_id", "0").getJSONArray("data")
                .getJSONObject(0).getString("post_id");
        // The poster likes their own newest ad, so the feed opens with a like count of 1 and the
        // dislike count hidden as GONE.
        call("type", "like", "unid", poster, "post_id", postId);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        RecyclerView list = feed(dashboard, 2);
        assertEquals("1", text(row(list, 0), R.id.tv_like_count));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.tv_dislike_count).getVisibility());

        row(list, 0).findViewById(R.id.iv_like).performClick();
        // viewer's like raises the count from 1 to 2 and switches the icon to ic_liked.
        waitFor(() -> text(row(list, 0), R.id.tv_like_count).equals("2"));
        assertEquals(R.drawable.ic_liked, background(row(list, 0), R.id.iv_like));

        // Disliking after liking drops viewer's like, so the counts that come back are 1 like and
        // 1 dislike, and the like icon returns to plain.
        row(list, 0).findViewById(R.id.iv_dislike).performClick();
        waitFor(() -> text(row(list, 0), R.id.tv_dislike_count).equals("1"));
        assertEquals("1", text(row(list, 0), R.id.tv_like_count));
        assertEquals(R.drawable.ic_disliked, background(row(list, 0), R.id.iv_dislike));
        assertEquals(R.drawable.like, background(row(list, 0), R.id.iv_like));
    }

    @Test
    public void messageIconOpensAChatWithThePoster() throws Exception {
        String me = logIn("viewer");
        post(me, "My own ad");
        post(signUp("poster"), "Their ad");
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        RecyclerView list = feed(dashboard, 2);
        // viewer's own ad, posted first, is row 1 and has no message icon; the poster's newer ad
        // at row 0 shows one.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.iv__direct_message).getVisibility());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.iv__direct_message).getVisibility());

        row(list, 0).findViewById(R.id.iv__direct_message).performClick();
        // The chat screen opens titled with the poster's name.
        ChatDetailsActivity chat = next(dashboard, ChatDetailsActivity.class);
        assertEquals("Name of poster", ((TextView) chat.findViewById(R.id.tv_username)).getText().toString());
    }

    @Test
    public void postingAnAdWithAnImageShowsItInTheFeedUntilTheDailyLimit() throws Exception {
        String me = logIn("seller");
        // One ad posted directly before using the form counts toward the day's ads.
        post(me, "Ad one");
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.btn_add_post).performClick();
        waitFor(() -> dashboard.findViewById(R.id.rl_gallery) != null);

        // The gallery tile starts a chooser wrapping ACTION_GET_CONTENT. The test answers it with
        // a content Uri registered to return a 40 by 30 JPEG.
        dashboard.findViewById(R.id.rl_gallery).performClick();
        Intent chooser = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        shadowOf(dashboard.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg.toByteArray()));
        shadowOf(dashboard).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertNotNull(((ImageView) dashboard.findViewById(R.id.iv_post_image)).getDrawable());

        ((EditText) dashboard.findViewById(R.id.et_post_details)).setText("Ad two");
        dashboard.findViewById(R.id.btn_post).performClick();
        // A successful post starts PremiumUserActivity with the TAG extra 2.
        PremiumUserActivity posted = next(dashboard, PremiumUserActivity.class);
        assertEquals("2", posted.getIntent().getStringExtra("TAG"));

        dashboard.findViewById(R.id.btn_home).performClick();
        RecyclerView list = feed(dashboard, 2);
        assertEquals("Ad two", text(row(list, 0), R.id.tv_post_desc));
        ImageView image = row(list, 0).findViewById(R.id.iv_post_image);
        assertEquals(View.VISIBLE, image.getVisibility());
        waitFor(() -> image.getDrawable() != null);
        // Only the ad that carries an image shows the image view; the one posted with an empty
        // image has it GONE.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.iv_post_image).getVisibility());

        // A third ad posted directly makes the form's fourth ad of the day hit the limit, which
        // starts PremiumUserActivity with TAG 1 instead.
        post(me, "Ad three");
        dashboard.findViewById(R.id.btn_add_post).performClick();
        waitFor(() -> dashboard.findViewById(R.id.btn_post) != null);
        ((EditText) dashboard.findViewById(R.id.et_post_details)).setText("Ad four");
        dashboard.findViewById(R.id.btn_post).performClick();
        PremiumUserActivity limitOver = next(dashboard, PremiumUserActivity.class);
        assertEquals("1", limitOver.getIntent().getStringExtra("TAG"));
    }

    /**
     * Counts live Volley NetworkDispatcher threads; each new RequestQueue starts its own set.
     */
    private static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void offlineFeedAndPostLetGoOfTheirDialogAndResumesKeepOneQueue() throws Exception {
        logIn("viewer");
        server.stop();
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        // With the server down the feed's first load fails, and the dialog it showed must still
        // close.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        long threads = volleyThreads();
        // Pausing and resuming twice must leave the dispatcher thread count unchanged, so resuming
        // must not start another queue.
        controller.pause().resume().pause().resume();
        assertEquals(threads, volleyThreads());

        DashboardActivity dashboard = controller.get();
        dashboard.findViewById(R.id.btn_add_post).performClick();
        waitFor(() -> dashboard.findViewById(R.id.btn_post) != null);
        ((EditText) dashboard.findViewById(R.id.et_post_details)).setText("Ad");
        dashboard.findViewById(R.id.btn_post).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // A failed post shows the Please try again !!! toast and starts no activity.
        assertEquals("Please try again !!!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(dashboard).peekNextStartedActivity());
    }
}
