/*
 * Immutable holder for one chat message, its date-time text and a sendbyme value, all strings set
 * once in the constructor and exposed only through getters.
 */
package com.cybelia.mlmadz.model;

public class Chat {

    private String chatMessage;
    private String dateTime;
    private String sendbyme;

    public Chat(String chatMessage, String dateTime, String sendbyme) {
        this.chatMessage = chatMessage;
        this.dateTime = dateTime;
        this.sendbyme = sendbyme;
    }

    public String getChatMessage() {
        return chatMessage;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getSendbyme() {
        return sendbyme;
    }
}
