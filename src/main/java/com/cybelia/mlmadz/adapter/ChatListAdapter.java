/*
 * Lists chat conversations, one card per entry, each showing a profile photo and a user name. The
 * photo is fetched asynchronously by Picasso from a fixed media path plus the entry's picture
 * name. Tapping a row opens ChatDetailsActivity and passes the receiver name, chat code and the
 * entry's sender code as intent extras.
 */
package com.cybelia.mlmadz.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybelia.mlmadz.R;
import com.cybelia.mlmadz.chatscreen.ChatDetailsActivity;
import com.cybelia.mlmadz.model.ChatList;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.ViewHolder> {

    private static final String TAG = "ChatListAdapter";
    private Context context;
    /**
     * The constructor replaces this initial list with the caller's list, and getItemCount reads
     * its size, so a null list throws there.
     */
    private List<ChatList> chatArrayList = new ArrayList<>();

    public ChatListAdapter(Context context, List<ChatList> chatArrayList){
        this.context = context;
        this.chatArrayList = chatArrayList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.card_chat_list,viewGroup,false);
        return new ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        final ChatList chatList = chatArrayList.get(i);

        // The picture name is appended to a fixed base path; Picasso loads it in the background
        // and sets the image into the CircleImageView when it arrives.
        Picasso.with(context)
                .load("http://media.example/ads/"+chatList.getProfilePic())
                .into(viewHolder.cvProfileImage);

        viewHolder.tvUserName.setText(chatList.getUserName());

        // A new listener replaces the previous one on every bind, and it captures the final
        // chatList, so a tap always uses the entry most recently bound to this holder.
        viewHolder.llChatUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, ChatDetailsActivity.class);
                i.putExtra("ReceiverName",chatList.getUserName());
                i.putExtra("ChatCode",chatList.getChatCode());
                // The entry's sender code is sent under the key "ReceiverCode", the same key
                // PostListAdapter fills with a post's chat person id.
                i.putExtra("ReceiverCode",chatList.getSenderCode());
                // The intent carries no new-task flag, so context is expected to be an Activity.
                context.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return chatArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        CircleImageView cvProfileImage;
        TextView tvUserName;
        LinearLayout llChatUser;

        /**
         * Caches the photo, name and clickable row views once per inflated card.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            cvProfileImage = itemView.findViewById(R.id.cv_profile_photo);
            tvUserName = itemView.findViewById(R.id.tv_user_name);
            llChatUser = itemView.findViewById(R.id.ll_chat_user);
        }
    }
}
