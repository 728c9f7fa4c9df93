/*
 * Shows one conversation and sends new messages in it. The launching Intent supplies the receiver
 * name, receiver code and chat code, and these, together with the session user id, go into the
 * requests. onCreate binds the views, loads the user id, fetches the message history once, and
 * then wires the send and back buttons. After a successful send, fetchChatDetails runs again,
 * builds a new list from the server reply and replaces the RecyclerView adapter, so sent messages
 * appear through a reload rather than being added locally. Both kinds of request share one Volley
 * queue that is created lazily.
 */
package com.cybelia.mlmadz.chatscreen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.cybelia.mlmadz.R;
import com.cybelia.mlmadz.adapter.ChatAdapter;
import com.cybelia.mlmadz.dashboardscreen.DashboardActivity;
import com.cybelia.mlmadz.loginscreen.UserSessionManager;
import com.cybelia.mlmadz.model.Chat;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is  Chat Details Activity. which maintains the chat
 * messages between users.
 * Web API is called and chat details are fetched here.
 */
public class ChatDetailsActivity extends AppCompatActivity {

    private static final String TAG = ChatDetailsActivity.class.getSimpleName();

    private ImageView ivBackArrow;
    private TextView tvUserName;
    private ImageView ivSend;
    private EditText etChat;
    private RecyclerView rvChatDetials;
    private ChatAdapter chatAdapter;

    /**
     * Receiver display name from the Intent, and the session user id sent as "unid".
     */
    private String strUserName , strUserId;
    /**
     * Scratch fields overwritten by every reply or loop pass; they hold no lasting state between
     * requests.
     */
    private String strReceiverCode, strChatCode , strMEssage , strData, strLastId, strStatus;
    private String strDateTime , strSendByMe;

    private UserSessionManager userSessionManager;
    private Context context;
    private RequestQueue requestQueue;
    /**
     * Replaced by a new list on each OK reply, so every adapter gets a freshly built list.
     */
    private List<Chat> chatArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_details);

        // initComponent must run first: it creates the session manager used by
        // getUserIdFromSessionManager and reads the chat code that the fetch sends.
        initComponent();
        getUserIdFromSessionManager();
        fetchChatDetails();
        sendMessageToReceiver();
        backonClickofBackArrow();
    }

    private void initComponent() {

        context = this;
        userSessionManager = new UserSessionManager(ChatDetailsActivity.this);

        // getExtras() returns null for an Intent without extras, which would throw here, so this
        // screen must be started with the ReceiverName, ReceiverCode and ChatCode extras.
        strUserName = getIntent().getExtras().getString("ReceiverName");
        strReceiverCode = getIntent().getExtras().getString("ReceiverCode");
        strChatCode = getIntent().getExtras().getString("ChatCode");

        ivBackArrow = findViewById(R.id.iv_arrow_back);
        tvUserName = findViewById(R.id.tv_username);
        etChat = findViewById(R.id.et_chat);
        ivSend = findViewById(R.id.iv_send);

        rvChatDetials = findViewById(R.id.rv_chat_details);
        // Plain top-to-bottom layout; the display order comes from reversing the data before it is
        // bound.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ChatDetailsActivity.this,
                LinearLayoutManager.VERTICAL, false);
        rvChatDetials.setLayoutManager(linearLayoutManager);

        tvUserName.setText(strUserName);


    }

    private void getUserIdFromSessionManager() {

        HashMap<String,String> user = userSessionManager.getUserDetails();

        strUserId = user.get("usr_id");

    }

    /**
     * Posts a "show_message_chat" request for this chat and, on each reply, rebuilds the adapter
     * from the parsed messages.
     */
    private void fetchChatDetails() {

        final StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://app.example/mlm/access.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Response Compose", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            strStatus = jsonObject.getString("status");
                            // On "NOTOK" the list from the previous fetch is kept, and it is still
                            // rebound after the try block.
                            if (strStatus.equals("NOTOK")) {



                            }else if (strStatus.equals("OK")) {


                                // A fresh list on each OK reply, so a reload replaces the messages
                                // instead of appending duplicates.
                                chatArrayList = new ArrayList<>();

                                strLastId = jsonObject.getString("last_id");
                                 strData = jsonObject.getString("data");

                                // "data" is read as a string and parsed only when it starts with
                                // "["; any other value leaves the new list empty.
                                if(strData.startsWith("[")) {
                                    JSONArray jsonArray = new JSONArray(strData);

                                    Log.d(TAG, "Array : "+ jsonArray);


                                    if(jsonArray.length() >0){

                                        for(int i = 0; i < jsonArray.length() ; i++){
                                            JSONObject object =  jsonArray.getJSONObject(i);

                                          // Each element needs "messages", "send_by_me" and
                                          // "date_time"; a missing key throws and ends the loop,
                                          // but the messages already added stay and are still
                                          // shown.
                                          strMEssage = object.getString("messages");
                                          strSendByMe = object.getString("send_by_me");
                                          strDateTime = object.getString("date_time");

                                            Chat chat = new Chat(strMEssage,strDateTime, strSendByMe);
                                            chatArrayList.add(chat);
                                        }

                                    }

                                }


                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Runs even after a parse error. Reversing means the last element sent by
                        // the server is displayed first, e.g. [m1, m2, m3] shows as m3, m2, m1.
                        Collections.reverse(chatArrayList);
                        chatAdapter = new ChatAdapter(context, chatArrayList);
                        chatAdapter.notifyDataSetChanged();
                        rvChatDetials.setAdapter(chatAdapter);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", String.valueOf(error));

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("type", "show_message_chat");
                params.put("unid", strUserId);
                params.put("chat_code",strChatCode);
                // Sent as the constant "0" on every fetch.
                params.put("last_id","0");

                return params;
            }
        };

        if (requestQueue == null) requestQueue = Volley.newRequestQueue(ChatDetailsActivity.this);
        requestQueue.add(stringRequest);


    }

    /**
     * Wires the send icon; each tap with non-empty text posts one "send_message" request.
     */
    private void sendMessageToReceiver() {

       ivSend.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {

               strMEssage = etChat.getText().toString();
               // A final copy, so getParams sends the text as typed at click time even if a later
               // fetch loop overwrites strMEssage.
               final String strTypedMessage = strMEssage;
               DateFormat dateFormat = DateFormat.getDateTimeInstance();
              String dateString =  dateFormat.format(new Date());


               // Empty input sends nothing; the length is checked without trimming, so text of
               // only spaces is still sent.
               if(strMEssage.length() != 0){

                   final StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://app.example/mlm/access.php",
                           new Response.Listener<String>() {
                               @Override
                               public void onResponse(String response) {
                                   Log.d("Response Compose", response);
                                   try {
                                       JSONObject jsonObject = new JSONObject(response);
                                       strStatus = jsonObject.getString("status");
                                       if (strStatus.equals("NOTOK")) {

                                       }else if (strStatus.equals("OK")) {

                                           // Only on OK does the screen reload the conversation
                                           // and clear the input; on NOTOK or an error the typed
                                           // text stays in the box.
                                           fetchChatDetails();
                                           etChat.setText(null);

                                       }
                                   } catch (JSONException e) {
                                       e.printStackTrace();
                                   }

                               }
                           },
                           new Response.ErrorListener() {
                               @Override
                               public void onErrorResponse(VolleyError error) {
                                   Log.d("Error.Response", String.valueOf(error));

                               }
                           }) {
                       @Override
                       protected Map<String, String> getParams() {
                           Map<String, String> params = new HashMap<String, String>();

                           params.put("type", "send_message");
                           params.put("unid", strUserId);
                           params.put("sendto",strReceiverCode);
                           params.put("chat_code", strChatCode);
                           params.put("message", strTypedMessage);

                           return params;
                       }
                   };

                   // Same lazily created queue as the fetch, so both kinds of request go through
                   // one queue.
                   if (requestQueue == null) requestQueue = Volley.newRequestQueue(ChatDetailsActivity.this);
                   requestQueue.add(stringRequest);

               }




           }
       });
    }

    /**
     * The back arrow opens the dashboard and finishes this screen, so this screen is not left on
     * the back stack.
     */
    private void backonClickofBackArrow() {

        ivBackArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(ChatDetailsActivity.this, DashboardActivity.class);
                startActivity(intent);
                finish();

            }
        });
    }
}
