/*
 * Shows a vertical list of posts fetched from the backend one page at a time. onResume loads the
 * first page with last_id "0" and replaces the list. The load-more button sends the last_id
 * returned by the previous OK response and appends the next page to the same list.
 * Swipe-to-refresh clears the list and reloads the first page. Both handlers parse the same JSON
 * shape, turn each element of "data" into a PostList, and rebuild the adapter. strLastId and
 * postArrayList carry state between requests, so load-more relies on an earlier response having
 * set strLastId.
 */
package com.cybelia.mlmadz.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.cybelia.mlmadz.R;
import com.cybelia.mlmadz.adapter.PostListAdapter;
import com.cybelia.mlmadz.loginscreen.UserSessionManager;
import com.cybelia.mlmadz.model.PostList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    private static final String TAG = HomeFragment.class.getSimpleName();

    /**
     * Captured in onCreate and passed to every adapter built afterwards.
     */
    private Context context;
    private RecyclerView rvPosts;
    private UserSessionManager userSessionManager;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressDialog progressDialog;
    private PostListAdapter postListAdapter;
    private Button btnLoadMore;
    private RequestQueue postListQueue;

    /**
     * Shared by both handlers. A first-page OK response replaces this list, while load-more
     * appends to it.
     */
    private List<PostList> postArrayList = new ArrayList<>();

    /**
     * The per-post strings are overwritten on each loop pass and serve only as temporaries.
     * strLastId and strUserId are the ones read across requests.
     */
    private String strUserId, strStatus, strProfilePic, strPostBy, strPostDate, strPostDesc, strPostImg, strPostLikeCount, strPostDislikeCount,
            strIsLike, strIsDislike, strPostId, strChatPersonId, strLastId, strData, strIsPremium;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();

        userSessionManager = new UserSessionManager(getActivity());
        HashMap<String, String> user = userSessionManager.getUserDetails();
        strUserId = user.get("usr_id");
        Log.d(TAG, "User Id : " + strUserId);

        // The dialog is shown as soon as the fragment is created. It is dismissed by the first
        // fetchPostList response or error; the load-more success handler also dismisses it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Please wait...");
        progressDialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        initComponent(view);

        return view;
    }

    private void initComponent(View v) {
        swipeRefreshLayout = v.findViewById(R.id.swipe_refresh_layout);
        btnLoadMore = v.findViewById(R.id.btn_load_more);

        rvPosts = v.findViewById(R.id.recyclerviewPosts);
        // The list is vertical and not reversed, so the first item in the list appears at the top.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rvPosts.setLayoutManager(mLayoutManager);

        refreshOnSwipe();

        // This only attaches listeners. The first fetch happens in onResume, which runs after
        // onCreateView.
        fetchNextListOnClick();
    }

    private void fetchPostList() {

        StringRequest postListRequest = new StringRequest(Request.Method.POST, "http://backend.example/mlm/access.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response", response);

                progressDialog.dismiss();

                try {
                    JSONObject jsonObj = new JSONObject(response);

                    strStatus = jsonObj.getString("status");
                    // The NOTOK branch does nothing, so the previous list is kept. The adapter
                    // below is still rebuilt from it, and the button is still shown.
                    if (strStatus.equals("NOTOK")){
                    }else if (strStatus.equals("OK")){

                        strLastId = jsonObj.getString("last_id");
                        strData = jsonObj.getString("data");

                        Log.d(TAG, "Last Id : " + strLastId);

                        // A fresh list on each OK first page keeps repeated onResume calls from
                        // stacking duplicate posts.
                        postArrayList = new ArrayList<PostList>();

                        // Only a "data" value that starts with "[" is parsed as an array.
                        // Otherwise the new list stays empty and the screen shows no posts.
                        if (strData.startsWith("[")){

                            JSONArray jsonResults = new JSONArray(strData);

                            Log.d(TAG, "Array : " + jsonResults);

                            if (jsonResults.length() > 0 ) {

                                for (int i = 0; i < jsonResults.length(); i++) {

                                    // getString throws on any missing key and ends the loop. Posts
                                    // added before that point stay in the list, and the adapter is
                                    // still rebuilt with them.
                                    JSONObject c = jsonResults.getJSONObject(i);
                                    strProfilePic = c.getString("profile_pic");
                                    strPostBy = c.getString("post_by");
                                    strPostDate = c.getString("date");
                                    strPostDesc = c.getString("descrp");
                                    strPostImg = c.getString("img");
                                    strPostLikeCount = c.getString("like_count");
                                    strPostDislikeCount = c.getString("dislike_count");
                                    strIsLike = c.getString("islike");
                                    strIsDislike = c.getString("isdislike");
                                    strPostId = c.getString("post_id");
                                    strChatPersonId = c.getString("Msrno_id");
                                    strIsPremium = c.getString("ispremium");

                                    PostList ad = new PostList(strPostImg, strPostDesc, strProfilePic, strPostBy, strPostLikeCount, strPostDislikeCount, strPostDate,
                                            strIsLike, strIsDislike, strPostId, strChatPersonId, strIsPremium);

                                    postArrayList.add(ad);
                                }
                            }
                        }
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }

                //creating adapter object and setting it to recyclerview
                postListAdapter = new PostListAdapter(context, postArrayList, strUserId);
                // The adapter is rebuilt after every response that reaches this handler, whether
                // parsing succeeded, failed or the status was not OK.
                rvPosts.setAdapter(postListAdapter);

                // The load-more button is shown after every response that reaches the success
                // handler, whatever its status.
                btnLoadMore.setVisibility(View.VISIBLE);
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

                params.put("type", "view_posts");
                // "0" asks for the first page. Later pages are requested with the last_id taken
                // from the response.
                params.put("last_id", "0");
                params.put("unid", strUserId);

                return params;
            }
        };

        if (postListQueue == null) postListQueue = Volley.newRequestQueue(getActivity());
        postListQueue.add(postListRequest);
    }

    private void refreshOnSwipe() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list is cleared first, so if the reply is not OK the rebuilt adapter shows
                // an empty list.
                postArrayList = new ArrayList<PostList>();

                fetchPostList();

                // The refresh spinner is turned off right away, before the response arrives. The
                // request continues in the background.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume, including a return from another activity, reloads the first page and
        // replaces the list. Any extra pages loaded with the button are dropped.
        fetchPostList();
    }

    private void fetchNextListOnClick(){
        btnLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                StringRequest postListRequest = new StringRequest(Request.Method.POST, "http://backend.example/mlm/access.php", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Response", response);

                        progressDialog.dismiss();

                        try {
                            JSONObject jsonObj = new JSONObject(response);

                            strStatus = jsonObj.getString("status");
                            if (strStatus.equals("NOTOK")){
                            }else if (strStatus.equals("OK")){

                                // The new last_id is stored so the next click asks for the page
                                // after this one. For example, a reply with last_id "40" makes the
                                // next request send "40".
                                strLastId = jsonObj.getString("last_id");
                                strData = jsonObj.getString("data");

                                Log.d(TAG, "Last Id : " + strLastId);

                                // No new list is created here, so parsed posts are appended after
                                // the ones already shown.
                                if (strData.startsWith("[")){
                                    JSONArray jsonResults = new JSONArray(strData);

                                    Log.d(TAG, "Array : " + jsonResults);

                                    if (jsonResults.length() > 0) {

                                        for (int i = 0; i < jsonResults.length(); i++) {

                                            JSONObject c = jsonResults.getJSONObject(i);
                                            strProfilePic = c.getString("profile_pic");
                                            strPostBy = c.getString("post_by");
                                            strPostDate = c.getString("date");
                                            strPostDesc = c.getString("descrp");
                                            strPostImg = c.getString("img");
                                            strPostLikeCount = c.getString("like_count");
                                            strPostDislikeCount = c.getString("dislike_count");
                                            strIsLike = c.getString("islike");
                                            strIsDislike = c.getString("isdislike");
                                            strPostId = c.getString("post_id");
                                            strChatPersonId = c.getString("Msrno_id");
                                            strIsPremium = c.getString("ispremium");

                                            PostList ad = new PostList(strPostImg, strPostDesc, strProfilePic, strPostBy, strPostLikeCount, strPostDislikeCount, strPostDate,
                                                    strIsLike, strIsDislike, strPostId, strChatPersonId, strIsPremium);

                                            postArrayList.add(ad);
                                        }
                                    }
                                }
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }

                        //creating adapter object and setting it to recyclerview
                        Parcelable listState = rvPosts.getLayoutManager().onSaveInstanceState();
                        // The layout manager's state is saved before the adapter swap and restored
                        // after it. Without this, setting a new adapter would jump back to the top
                        // of the list.
                        postListAdapter = new PostListAdapter(context, postArrayList, strUserId);
                        rvPosts.setAdapter(postListAdapter);
                        rvPosts.getLayoutManager().onRestoreInstanceState(listState);

                        btnLoadMore.setVisibility(View.VISIBLE);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a load-more error the handler only logs; the list and the button are
                        // left as they were.
                        Log.d("Error.Response", String.valueOf(error));
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {

                        Map<String, String> params = new HashMap<String, String>();

                        params.put("type", "view_posts");
                        // This is the value from the latest OK response. Before any OK response it
                        // is still null.
                        params.put("last_id", strLastId);
                        params.put("unid", strUserId);

                        return params;
                    }
                };

                // Load-more shares the same lazily created queue as fetchPostList.
                if (postListQueue == null) postListQueue = Volley.newRequestQueue(getActivity());
                postListQueue.add(postListRequest);
            }
        });
    }
}
