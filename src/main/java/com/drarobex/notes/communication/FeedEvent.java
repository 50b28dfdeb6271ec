package com.drarobex.notes.communication;

/**
 * A feed change (type 0, 1 or 2). A story alarm fills it from the stored story data:
 * title, body, image url, story id, notification id, story url.
 */
public class FeedEvent {
    private int type;
    private String title;
    private String body;
    private String imageUrl;
    private String storyId;
    private String url;

    public FeedEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setFirstDataItem(String title) {
        this.title = title;
    }

    public void setSecondDataItem(String body) {
        this.body = body;
    }

    public void setThirdDataItem(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setFourthDataItem(String storyId) {
        this.storyId = storyId;
    }

    public void setSixthDataItem(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getStoryId() {
        return storyId;
    }

    public String getUrl() {
        return url;
    }
}
