package com.cybelia.mlmadz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybelia.mlmadz.adapter.ChatAdapter;
import com.cybelia.mlmadz.chatscreen.ChatDetailsActivity;
import com.cybelia.mlmadz.chatscreen.ChatListActivity;
import com.cybelia.mlmadz.dashboardscreen.DashboardActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class ChatTest extends AppTest {

    private static String chatCode(String from, String to) throws Exception {
        return call("type", "compose_message", "unid", from, "sendto", to).getString("chat_code");
    }

    @Test
    public void myChatsListsEachChatAndOpensIt() throws Exception {
        String me = logIn("anil");
        ChatListActivity none = Robolectric.buildActivity(ChatListActivity.class).setup().get();
        waitFor(() -> none.findViewById(R.id.tv_no_chat_list).getVisibility() == View.VISIBLE);

        chatCode(signUp("bela"), me);
        String second = chatCode(signUp("chetan"), me);
        ChatListActivity chats = Robolectric.buildActivity(ChatListActivity.class).setup().get();
        RecyclerView list = chats.findViewById(R.id.rv_chat_list);
        waitFor(() -> rows(list) == 2);
        assertEquals(View.GONE, chats.findViewById(R.id.tv_no_chat_list).getVisibility());
        assertEquals("Name of chetan", ((TextView) row(list, 1).findViewById(R.id.tv_user_name)).getText().toString());

        row(list, 1).findViewById(R.id.ll_chat_user).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChatDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(second, intent.getStringExtra("ChatCode"));

        server.stop();
        Robolectric.buildActivity(ChatListActivity.class).setup();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void chatShowsBothSidesOldestFirst() throws Exception {
        String me = logIn("anil");
        String other = signUp("bela");
        String code = chatCode(me, other);
        call("type", "send_message", "unid", other, "sendto", me, "chat_code", code, "message", "Hello");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatDetailsActivity.class)
                .putExtra("ReceiverName", "Name of bela").putExtra("ReceiverCode", other).putExtra("ChatCode", code);
        ChatDetailsActivity chat = Robolectric.buildActivity(ChatDetailsActivity.class, intent).setup().get();
        RecyclerView list = chat.findViewById(R.id.rv_chat_details);
        waitFor(() -> rows(list) == 1);

        chat.findViewById(R.id.iv_send).performClick();
        ((EditText) chat.findViewById(R.id.et_chat)).setText("Hi there");
        chat.findViewById(R.id.iv_send).performClick();
        waitFor(() -> rows(list) == 2);
        waitFor(() -> ((EditText) chat.findViewById(R.id.et_chat)).getText().length() == 0);
        assertEquals(2, rows(list));

        View theirs = row(list, 0), mine = row(list, 1);
        assertEquals("Hello", ((TextView) theirs.findViewById(R.id.tv_message)).getText().toString());
        assertEquals("Hi there", ((TextView) mine.findViewById(R.id.tv_message)).getText().toString());
        assertNotEquals(0, rule(theirs, RelativeLayout.ALIGN_PARENT_LEFT));
        assertNotEquals(0, rule(mine, RelativeLayout.ALIGN_PARENT_RIGHT));
        assertEquals(R.drawable.chat_background_sender,
                shadowOf(theirs.findViewById(R.id.rl_chat_message).getBackground()).getCreatedFromResId());
        assertNotEquals(R.drawable.chat_background_sender,
                shadowOf(mine.findViewById(R.id.rl_chat_message).getBackground()).getCreatedFromResId());
        ((ChatAdapter) list.getAdapter()).bindViewHolder((ChatAdapter.ViewHolder) list.getChildViewHolder(theirs), 1);
        assertEquals(R.drawable.chat_background_own,
                shadowOf(theirs.findViewById(R.id.rl_chat_message).getBackground()).getCreatedFromResId());

        chat.findViewById(R.id.iv_arrow_back).performClick();
        next(chat, DashboardActivity.class);
    }

    private static int rule(View row, int verb) {
        return ((RelativeLayout.LayoutParams) row.findViewById(R.id.rl_chat).getLayoutParams()).getRule(verb);
    }
}
