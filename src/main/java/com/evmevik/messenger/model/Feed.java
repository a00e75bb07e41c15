/*
 * One feed item as received in ChannelFeedResponse and FriendsFeedResponse: ids, channel info,
 * text, images, media type, link, creation time, size and an active flag. Gson fills the annotated
 * fields. The constructor builds items locally and also sets Title, which has no JSON annotation.
 */
package com.evmevik.messenger.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Feed {
    /**
     * The constructor never sets feedId, so a locally built Feed has it null until Gson fills it.
     */
    @SerializedName("IdFeed")
    @Expose
    private Integer feedId;
    @SerializedName("FeedNumber")
    @Expose
    private Integer feedNumber;
    @SerializedName("IdFacebookFeed")
    @Expose
    private String facebookFeedId;
    @SerializedName("IdChannel")
    @Expose
    private Integer channelId;
    /**
     * Description keeps its capital D, which the constructor assigns without "this.".
     */
    @SerializedName("Description")
    @Expose
    private String Description;
    @SerializedName("ChannelTitle")
    @Expose
    private String channelTitle;
    @SerializedName("FeedImage")
    @Expose
    private String feedImage;
    @SerializedName("ChannelImage")
    @Expose
    private String channelImage;
    /**
     * Boxed Integer and Boolean fields stay null when their key is missing, so unboxing them
     * without a check throws NullPointerException.
     */
    @SerializedName("MediaType")
    @Expose
    private Integer mediaType;
    @SerializedName("URL")
    @Expose
    private String URL;
    @SerializedName("Created")
    @Expose
    private String created;
    @SerializedName("IsActive")
    @Expose
    private Boolean isActive;
    /**
     * Width and Height arrive as strings; any numeric use needs parsing first.
     */
    @SerializedName("Width")
    @Expose
    private String width;
    @SerializedName("Height")
    @Expose
    private String height;

    public Integer getFeedId() {
        return feedId;
    }

    public Integer getFeedNumber() {
        return feedNumber;
    }

    public String getFacebookFeedId() {
        return facebookFeedId;
    }

    public Integer getChannelId() {
        return channelId;
    }

    public String getDescription() {
        return Description;
    }

    public String getChannelTitle() {
        return channelTitle;
    }

    public String getFeedImage() {
        return feedImage;
    }

    public String getChannelImage() {
        return channelImage;
    }

    public Integer getMediaType() {
        return mediaType;
    }

    public String getURL() {
        return URL;
    }

    public String getCreated() {
        return created;
    }

    public Boolean getIsActive() {
        return isActive;
    }

    public String getWidth() {
        return width;
    }

    public String getHeight() {
        return height;
    }

    /**
     * Parameters follow a different order than the fields, feedId is not among them, and title
     * comes last.
     */
    public Feed(Integer feedNumber, String facebookFeedId, Integer channelId, String description, String channelTitle,
                String feedImage, String channelImage, Integer mediaType, String URL, String created,
                Boolean isActive, String width, String height, String title) {
        this.feedNumber = feedNumber;
        this.facebookFeedId = facebookFeedId;
        this.channelId = channelId;
        Description = description;
        this.channelTitle = channelTitle;
        this.feedImage = feedImage;
        this.channelImage = channelImage;
        this.mediaType = mediaType;
        this.URL = URL;
        this.created = created;
        this.isActive = isActive;
        this.width = width;
        this.height = height;
        this.Title = title;
    }

    String Title;

    public String getTitle() {
        return Title;
    }
}
