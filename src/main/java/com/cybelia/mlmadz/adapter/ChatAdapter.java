/*
 * Shows a conversation's messages in a RecyclerView, inflating one card_chat view per message and
 * caching its views in ViewHolder. onBindViewHolder sets the text and timestamp, then uses
 * getSendbyme to align the bubble: "1" pins it right with the own-message background, "0" pins it
 * left with the sender background. The adapter reads the caller's list directly, so the caller
 * changes what is shown by editing that list and notifying the adapter.
 */
package com.cybelia.mlmadz.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybelia.mlmadz.R;
import com.cybelia.mlmadz.model.Chat;

import java.util.ArrayList;
import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ViewHolder> {

    private static final String TAG = "ChatAdapter";
    private Context context;
    /**
     * The constructor replaces this initial list with the caller's own list, so the empty list is
     * never used; a null argument makes getItemCount throw.
     */
    private List<Chat> chatArrayList = new ArrayList<>();

    public ChatAdapter(Context context, List<Chat> chatArrayList){
        this.context = context;
        this.chatArrayList = chatArrayList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Passing the parent with attachToRoot false lets the card's XML layout params apply while
        // RecyclerView attaches the view itself.
        View rootView = LayoutInflater.from(context).inflate(R.layout.card_chat,viewGroup,false);
        return new ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {

        final Chat chat = chatArrayList.get(i);

        // Both parameter sets are rebuilt on every bind, sized to content: lp pins the bubble to
        // the left edge and lp1 to the right edge.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

        viewHolder.chatMessage.setText(chat.getChatMessage());
        viewHolder.tvDateTime.setText(chat.getDateTime());

        // getSendbyme must be non-null or equals throws. A value other than "1" or "0" sets
        // neither alignment nor background, so a recycled row keeps the look of the message it
        // showed before.
        if(chat.getSendbyme().equals("1")){
            viewHolder.rlChat.setLayoutParams(lp1);
            viewHolder.rlChatMessage.setBackground(ContextCompat.getDrawable(context, R.drawable.chat_background_own));
        }else if(chat.getSendbyme().equals("0")){
            viewHolder.rlChat.setLayoutParams(lp);
            viewHolder.rlChatMessage.setBackground(ContextCompat.getDrawable(context, R.drawable.chat_background_sender));
        }

    }

    @Override
    public int getItemCount() {
        return chatArrayList.size();
    }

    /**
     * Looks up the four views once per inflated card so each later bind can reuse them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView chatMessage,tvDateTime;
        RelativeLayout rlChat,rlChatMessage;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            chatMessage = itemView.findViewById(R.id.tv_message);
            tvDateTime = itemView.findViewById(R.id.tv_date_time);
            rlChat = itemView.findViewById(R.id.rl_chat);
            rlChatMessage = itemView.findViewById(R.id.rl_chat_message);
        }
    }
}
