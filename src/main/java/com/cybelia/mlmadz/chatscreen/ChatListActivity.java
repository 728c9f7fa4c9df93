/*
 * Lists the signed-in user's conversations. onCreate shows a progress dialog, binds the views,
 * reads the user id from the session and posts a "show_message" request. On an OK reply the "data"
 * array is turned into ChatList rows (profile picture, name, chat code, the "sendto" code) and
 * shown through ChatListAdapter. An empty-state text is made visible when the server answers
 * "NOTOK" or sends an empty array.
 */
package com.cybelia.mlmadz.chatscreen;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.cybelia.mlmadz.R;
import com.cybelia.mlmadz.adapter.ChatListAdapter;
import com.cybelia.mlmadz.loginscreen.UserSessionManager;
import com.cybelia.mlmadz.model.ChatList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is Chat List Activity Here all users chat list wil be shown.
 * By WebAPi calling , All users chating details are fetched and
 * by that chatlist adapter, these are shown to user.
 */
public class ChatListActivity extends AppCompatActivity {

    private static final String TAG = ChatListActivity.class.getSimpleName();
    private TextView tvNoChatList;
    private RecyclerView rvChatList;
    private ProgressDialog progressDialog;
    private ChatListAdapter chatListAdapter;

    private UserSessionManager userSessionManager;
    private Context context;

    /**
     * Session user id sent as "unid", plus the raw "data" string and the status of the reply.
     */
    private String strUserID, strData, strStatus;
    /**
     * Per-element scratch fields, overwritten on each pass of the parse loop.
     */
    private String strProfilePic, strName , strChatCode, strSenderCode;

    private List<ChatList> chatArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_list);

       // initComponent must come first: it creates the session manager and shows the dialog that
       // the reply listeners dismiss.
       initComponent();
       GetUserIdFromSessionManager();
       fetchChatList();
    }

    private void initComponent() {

        context = this;
        userSessionManager = new UserSessionManager(ChatListActivity.this);

         // Shown before the request is queued, so it covers the wait until either listener
         // dismisses it.
         progressDialog = new ProgressDialog(ChatListActivity.this);
         progressDialog.setMessage("Please wait...");
         progressDialog.show();

        rvChatList = findViewById(R.id.rv_chat_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ChatListActivity.this,
                LinearLayoutManager.VERTICAL, false);
        rvChatList.setLayoutManager(linearLayoutManager);

        tvNoChatList = findViewById(R.id.tv_no_chat_list);
    }

    private void GetUserIdFromSessionManager() {

        HashMap<String,String> user = userSessionManager.getUserDetails();

        strUserID = user.get("usr_id");

    }

    private void fetchChatList() {

        final StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://app.example/mlm/access.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Response", response);
                        progressDialog.dismiss();

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            strStatus = jsonObject.getString("status");
                            // On NOTOK the empty-state text appears, and an adapter over the
                            // still-empty list is set below.
                            if (strStatus.equals("NOTOK")) {

                                tvNoChatList.setVisibility(View.VISIBLE);
                            }
                            else if (strStatus.equals("OK")) {

                                strData = jsonObject.getString("data");

                                chatArrayList = new ArrayList<>();

                                // A "data" value not starting with "[" leaves the list empty
                                // without showing the empty-state text.
                                if(strData.startsWith("[")) {
                                    JSONArray jsonArray = new JSONArray(strData);

                                    Log.d(TAG, "Array : "+ jsonArray);


                                    if(jsonArray.length() >0){

                                        for(int i = 0; i < jsonArray.length() ; i++){
                                            JSONObject object =  jsonArray.getJSONObject(i);

                                          // Each element needs all four keys; a missing key
                                          // throws, which stops parsing but keeps the rows already
                                          // added.
                                          strProfilePic = object.getString("profile_pic");
                                          strName = object.getString("name");
                                          strChatCode = object.getString("chat_code");
                                          strSenderCode = object.getString("sendto");

                                            ChatList chatList = new ChatList(strProfilePic,strName, strChatCode, strSenderCode);
                                            chatArrayList.add(chatList);
                                        }

                                    }else{
                                        tvNoChatList.setVisibility(View.VISIBLE);
                                    }

                                }

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after the catch too, so any rows parsed before a failure are still
                        // shown.
                        chatListAdapter = new ChatListAdapter(context, chatArrayList);
                        rvChatList.setAdapter(chatListAdapter);


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", String.valueOf(error));
                        // On a network error only the dialog closes: no adapter is set and the
                        // empty-state text stays hidden.
                        progressDialog.dismiss();

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("type", "show_message");
                params.put("unid", strUserID);

                return params;
            }
        };

        // A new queue is built on each call; this method runs once per onCreate.
        Volley.newRequestQueue(ChatListActivity.this).add(stringRequest);

    }

}
