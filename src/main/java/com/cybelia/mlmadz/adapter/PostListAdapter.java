/*
 * Renders a feed of posts and lets the viewer like or dislike a post or start a direct chat with
 * its author. onBindViewHolder fills each card from a PostList item and attaches three click
 * listeners. Each listener sends a form POST to the same endpoint through a single, lazily created
 * Volley queue, always with strUserId as "unid" and a "type" naming the action. Like and dislike
 * swap the icons at once and later write the server's counts into the same holder, or rebind the
 * row on a network error; the message action fetches a chat code and name and opens
 * ChatDetailsActivity. The status, count, chat code and receiver name fields are shared by every
 * callback and overwritten by each response.
 */
package com.cybelia.mlmadz.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.cybelia.mlmadz.R;
import com.cybelia.mlmadz.chatscreen.ChatDetailsActivity;
import com.cybelia.mlmadz.model.PostList;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class PostListAdapter extends RecyclerView.Adapter<PostListAdapter.ViewHolder> {
    private static final String TAG = "PostListAdapter";
    private List<PostList> postArrayList = new ArrayList<>();
    /**
     * strUserId is the viewer's id from the constructor; the other four are scratch values set in
     * response callbacks, so each response overwrites what the previous one left, whatever row it
     * came from.
     */
    private String strUserId,count,strReceiverName,strChatCode,strStatus;
    private Context context;
    private Typeface face;
    /**
     * Created on the first click that sends a request and then reused for all later requests from
     * this adapter.
     */
    private RequestQueue requestQueue;


    public PostListAdapter(Context context, List<PostList> postArrayList, String strUserId) {
        this.context = context;
        this.postArrayList = postArrayList;
        this.strUserId = strUserId;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View rootview = LayoutInflater.from(context).inflate(R.layout.card_post_list,viewGroup,false);
        return new ViewHolder(rootview);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, int i) {

        // Any exception during binding, such as equals called on a null getter result, is only
        // printed, leaving the row partly bound with views still showing its previous item.
        try {
            final PostList postList = postArrayList.get(i);
            Log.d(TAG, "POst Img Path : " + postList.getPostImg());

            // When the post's chat person id equals the viewer's id, the message icon is hidden,
            // so the viewer is never offered a chat with that same id.
            if (strUserId.equals(postList.getChatPersonId())) {
                viewHolder.ivDirectMessage.setVisibility(View.GONE);
            } else {
                viewHolder.ivDirectMessage.setVisibility(View.VISIBLE);
            }

            // An empty image name hides the image view; any other value is appended to the base
            // media path and loaded by Picasso.
            if (!postList.getPostImg().equals("")) {
                viewHolder.ivPostImg.setVisibility(View.VISIBLE);
                Picasso.with(context)
                        .load("http://media.example/ads/" + postList.getPostImg())
                        .into(viewHolder.ivPostImg);
            } else {
                viewHolder.ivPostImg.setVisibility(View.GONE);
            }

            // Only "1" gives the bold style and the premium badge; every other value sets the
            // light style and clears the badge, so a recycled row cannot keep a previous post's
            // badge.
            if(postList.getIsPremium().equals("1")) {
                viewHolder.tvPostDEsc.setTextAppearance(context, R.style.fontForPostsBoldPage);
                viewHolder.premiumUser.setImageResource(R.drawable.premium);
            }
            else {
                viewHolder.tvPostDEsc.setTextAppearance(context, R.style.fontForPostsLightPage);
                viewHolder.premiumUser.setImageDrawable(null);
            }


            if (postList.getPostDesc().equals("")) {
                viewHolder.tvPostDEsc.setVisibility(View.GONE);
            } else {
                viewHolder.tvPostDEsc.setVisibility(View.VISIBLE);
                viewHolder.tvPostDEsc.setText(postList.getPostDesc());
            }

            // Counts arrive as strings, and the literal text "null" hides the count; "0" is shown
            // as 0.
            if (postList.getPostLikeCount().equals("null")) {
                viewHolder.tvLikeCount.setVisibility(View.GONE);
            }else {
                viewHolder.tvLikeCount.setVisibility(View.VISIBLE);
                viewHolder.tvLikeCount.setText(postList.getPostLikeCount());
            }

            if (postList.getPostDislikeCount().equals("null")) {
                viewHolder.tvDislikeCount.setVisibility(View.GONE);
            } else {
                viewHolder.tvDislikeCount.setVisibility(View.VISIBLE);
                viewHolder.tvDislikeCount.setText(postList.getPostDislikeCount());
            }

            // Each flag sets a drawable in both branches, so a recycled row never keeps the icon
            // state of the post it showed before.
            if (postList.getIsLike().equals("1")) {
                viewHolder.ivLike.setBackgroundResource(R.drawable.ic_liked);
            } else {
                viewHolder.ivLike.setBackgroundResource(R.drawable.like);
            }

            if (postList.getIsDislike().equals("1")) {
                viewHolder.ivDislike.setBackgroundResource(R.drawable.ic_disliked);
            } else {
                viewHolder.ivDislike.setBackgroundResource(R.drawable.dislike);
            }

            // The author's photo is loaded on every bind from the same base path as the post
            // image.
            Picasso.with(context)
                    .load("http://media.example/ads/" + postList.getProfilePic())
                    .into(viewHolder.ivProfilePic);


            viewHolder.tvPostBy.setText(postList.getPostBy());
            viewHolder.tvPostDate.setText(postList.getPostDate());

            // Listeners are reattached on every bind and capture the final postList, so a click
            // acts on the post most recently bound to this holder.
            viewHolder.ivDirectMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Volley sends the map from getParams below as form fields when the request
                    // runs.
                    StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://api.example/mlm/access.php",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    Log.d("Response", response);
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        strStatus = jsonObject.getString("status");

                                        if (strStatus.equals("NOTOK")) {

                                        } else if (strStatus.equals("OK")) {
                                            strChatCode = jsonObject.getString("chat_code");
                                            strReceiverName = jsonObject.getString("name");

                                            // The name and chat code come from the response, while
                                            // the receiver code is the post's own chat person id.
                                            Intent i = new Intent(context, ChatDetailsActivity.class);
                                            i.putExtra("ReceiverName",strReceiverName);
                                            i.putExtra("ReceiverCode",postList.getChatPersonId());
                                            i.putExtra("ChatCode",strChatCode);
                                            context.startActivity(i);

                                        }
                                    } catch (JSONException e) {
                                        // A response that is not JSON, or lacks one of the keys
                                        // read here, ends here and nothing is opened.
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The message click changes no view, so a network error is only
                            // logged.
                            Log.d("Error.Response", String.valueOf(error));
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<String, String>();
                            //add params <key,value>
                            params.put("type", "compose_message");
                            params.put("unid", strUserId);
                            params.put("sendto",postList.getChatPersonId());
                            return params;
                        }
                    };
                    // The queue is built on first use from the adapter's context and shared by all
                    // three actions in every row.
                    if (requestQueue == null) requestQueue = Volley.newRequestQueue(context);
                    requestQueue.add(stringRequest);
                }
            });

            viewHolder.ivLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The icons are switched before the server answers: like becomes active and
                    // dislike is cleared, since a post shows at most one of the two.
                    viewHolder.ivLike.setBackgroundResource(R.drawable.ic_liked);
                    viewHolder.ivDislike.setBackgroundResource(R.drawable.dislike);

                    StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://api.example/mlm/access.php",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    Log.d("Response", response);
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        strStatus = jsonObject.getString("status");

                                        if (strStatus.equals("NOTOK")) {

                                        } else if (strStatus.equals("OK")) {
                                            // Both counts are written, so moving from dislike to
                                            // like updates both numbers; a response with likecnt
                                            // "5" and dislikecnt "1" shows 5 and 1. Only the like
                                            // count is made visible here; the dislike count keeps
                                            // the visibility bind gave it.
                                            count = jsonObject.getString("likecnt");
                                            String dislikeCount = jsonObject.getString("dislikecnt");
                                            Log.d(TAG, "COunt : " + count);
                                            viewHolder.tvLikeCount.setVisibility(View.VISIBLE);
                                            viewHolder.tvLikeCount.setText(count);
                                            viewHolder.tvDislikeCount.setText(dislikeCount);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d("Error.Response", String.valueOf(error));
                            // Rebinding reruns onBindViewHolder with the stored postList, whose
                            // like flags this click never changed, so the icons return to their
                            // state before the click.
                            notifyItemChanged(viewHolder.getAdapterPosition());
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<String, String>();
                            //add params <key,value>
                            params.put("type", "like");
                            params.put("unid", strUserId);
                            // The post is identified by its id; the viewer by strUserId set above.
                            params.put("post_id", postList.getPostId());
                            Log.d(TAG, "Params For like : " + params);

                            return params;
                        }
                    };
                    if (requestQueue == null) requestQueue = Volley.newRequestQueue(context);
                    requestQueue.add(stringRequest);
                }
            });

            viewHolder.ivDislike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Mirrors the like click: dislike becomes active and like is cleared before
                    // the server answers.
                    viewHolder.ivDislike.setBackgroundResource(R.drawable.ic_disliked);
                    viewHolder.ivLike.setBackgroundResource(R.drawable.like);

                    StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://api.example/mlm/access.php",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    Log.d("Response", response);
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        strStatus = jsonObject.getString("status");

                                        if (strStatus.equals("NOTOK")) {

                                        } else if (strStatus.equals("OK")) {
                                            // Here count holds the dislike count, and the dislike
                                            // view is the one made visible, while the like count
                                            // is only updated.
                                            count = jsonObject.getString("dislikecnt");
                                            String likeCount = jsonObject.getString("likecnt");
                                            Log.d(TAG, "COunt : " + count);
                                            viewHolder.tvDislikeCount.setVisibility(View.VISIBLE);
                                            viewHolder.tvDislikeCount.setText(count);
                                            viewHolder.tvLikeCount.setText(likeCount);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d("Error.Response", String.valueOf(error));
                            // As for like, a network error rebinds the row so the icons return to
                            // the stored flags.
                            notifyItemChanged(viewHolder.getAdapterPosition());
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<String, String>();
                            //add params <key,value>
                            params.put("type", "dislike");
                            params.put("unid", strUserId);
                            params.put("post_id", postList.getPostId());
                            return params;
                        }
                    };
                    if (requestQueue == null) requestQueue = Volley.newRequestQueue(context);
                    requestQueue.add(stringRequest);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // One card per post in the caller's list; a null list throws here.
        return postArrayList.size();
    }

    /**
     * Caches the card's views once per inflated card; premiumUser is a GifImageView that holds the
     * premium badge or nothing.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        ImageView ivProfilePic, ivPostImg, ivLike, ivDislike, ivDirectMessage;
        TextView tvPostBy, tvPostDate, tvPostDEsc, tvLikeCount, tvDislikeCount;
        GifImageView premiumUser;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            ivProfilePic = itemView.findViewById(R.id.iv_profile_pic);
            ivPostImg = itemView.findViewById(R.id.iv_post_image);
            ivLike = itemView.findViewById(R.id.iv_like);
            ivDislike = itemView.findViewById(R.id.iv_dislike);
            ivDirectMessage = itemView.findViewById(R.id.iv__direct_message);
            tvPostBy = itemView.findViewById(R.id.tv_post_by);
            tvPostDate = itemView.findViewById(R.id.tv_date);
            tvPostDEsc = itemView.findViewById(R.id.tv_post_desc);
            tvLikeCount = itemView.findViewById(R.id.tv_like_count);
            tvDislikeCount = itemView.findViewById(R.id.tv_dislike_count);
            premiumUser = itemView.findViewById(R.id.iv_premium_gif);
        }
    }
}
