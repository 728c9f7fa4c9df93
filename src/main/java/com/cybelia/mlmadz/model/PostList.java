/*
 * Immutable, serializable record of one post with its image, text, author, counts, date, flags and
 * ids, all stored as strings. The constructor sets every field and getters are the only access.
 */
package com.cybelia.mlmadz.model;

import java.io.Serializable;

/**
 * Serializable lets a whole post be put into an Intent or Bundle as one object; every field is a
 * String, and String is itself serializable.
 */
public class PostList implements Serializable {

    private String postImg;
    private String postDesc;
    private String profilePic;
    private String postBy;
    /**
     * Counts are kept as text, not numbers, so callers must parse them before doing arithmetic or
     * comparing them numerically.
     */
    private String postLikeCount;
    private String postDislikeCount;
    private String postDate;
    /**
     * The like, dislike and premium flags are also plain strings, so callers compare text values
     * rather than booleans.
     */
    private String isLike;
    private String isDislike;
    private String postId;
    private String chatPersonId;
    private String isPremium;

    /**
     * All twelve parameters are Strings passed by position, so the compiler cannot catch two
     * swapped arguments; callers must follow exactly this order.
     */
    public PostList(String postImg,
                    String postDesc,
                    String profilePic,
                    String postBy,
                    String postLikeCount,
                    String postDislikeCount,
                    String postDate,
                    String isLike,
                    String isDislike,
                    String postId,
                    String chatPersonId,
                    String isPremium) {

        this.postImg = postImg;
        this.postDesc = postDesc;
        this.profilePic = profilePic;
        this.postBy = postBy;
        this.postLikeCount = postLikeCount;
        this.postDislikeCount = postDislikeCount;
        this.postDate = postDate;
        this.isLike = isLike;
        this.isDislike = isDislike;
        this.postId = postId;
        this.chatPersonId = chatPersonId;
        this.isPremium = isPremium;
    }

    public String getPostImg() {
        return postImg;
    }

    public String getPostDesc() {
        return postDesc;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public String getPostBy() {
        return postBy;
    }

    public String getPostLikeCount() {
        return postLikeCount;
    }

    public String getPostDislikeCount() {
        return postDislikeCount;
    }

    public String getPostDate() {
        return postDate;
    }

    public String getIsLike() {
        return isLike;
    }

    public String getIsDislike() {
        return isDislike;
    }

    public String getPostId() {
        return postId;
    }

    public String getChatPersonId() {
        return chatPersonId;
    }

    public String getIsPremium() {
        return isPremium;
    }
}
