/*
 * Immutable row for a chat list: a profile picture reference, user name, chat code and sender
 * code, all strings fixed by the constructor and read only through getters.
 */
package com.cybelia.mlmadz.model;

public class ChatList {

    private String profilePic;
    private String userName;
    private String chatCode;
    private String senderCode;

    public ChatList(String profilePic, String userName, String chatCode, String senderCode) {
        this.profilePic = profilePic;
        this.userName = userName;
        this.chatCode = chatCode;
        this.senderCode = senderCode;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public String getUserName() {
        return userName;
    }

    public String getChatCode() {
        return chatCode;
    }

    public String getSenderCode() {
        return senderCode;
    }
}
