/*
 * Bean for one post as the server sends it, filled by Jackson through its setters and copied field
 * by field into a PlayListBean when it enters the player. files and shopLink are kept non-null:
 * the field initialisers give an empty list and "" when the JSON leaves them out, and the setters
 * turn an explicit null into the same values. getFiles hands out the live list, so adding to or
 * reordering it changes this post, which is why PlayListBean copies each file.
 */
package com.nortavex.ganja2music.parts;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

/**
 * One post (a single, an album or a video) as the server sends it. Unknown JSON fields are
 * ignored, files starts empty, and shopLink is never null ("" when the JSON has none).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Post {

    private int id;
    private String type;
    private String track;
    private String name;
    private String cover;
    private String image;
    /**
     * Starts empty so a post without files can be looped over with no null check; PlayListBean's
     * constructor fills its own list through getFiles().add.
     */
    private ArrayList<FileBean> files = new ArrayList<FileBean>();
    private int views;
    private int like;
    private String date;
    private int postType;
    private String sharableLink;
    private String sharableCover;
    private String postUrl;
    /**
     * Starts as "" so getShopLink returns a non-null value even when the JSON has no shopLink and
     * setShopLink is never called.
     */
    private String shopLink = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * "music", "album" or "video".
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTrack() {
        return track;
    }

    public void setTrack(String track) {
        this.track = track;
    }

    /**
     * The artist.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public ArrayList<FileBean> getFiles() {
        return files;
    }

    /**
     * Null is stored as an empty list.
     */
    public void setFiles(ArrayList<FileBean> files) {
        // An explicit null, from the JSON or from a caller such as PlayerTest's setFiles(null),
        // becomes an entry with zero files; PlayerTest shows the player stepping over such an
        // entry, or toasting and closing when it is the only one.
        this.files = files == null ? new ArrayList<FileBean>() : files;
    }

    public int getViews() {
        return views;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * 1 header, 2 music row, anything else slider (see HomeAdapter).
     */
    public int getPostType() {
        return postType;
    }

    public void setPostType(int postType) {
        this.postType = postType;
    }

    public String getSharableLink() {
        return sharableLink;
    }

    public void setSharableLink(String sharableLink) {
        this.sharableLink = sharableLink;
    }

    public String getSharableCover() {
        return sharableCover;
    }

    public void setSharableCover(String sharableCover) {
        this.sharableCover = sharableCover;
    }

    public String getPostUrl() {
        return postUrl;
    }

    public void setPostUrl(String postUrl) {
        this.postUrl = postUrl;
    }

    public String getShopLink() {
        return shopLink;
    }

    /**
     * Null is stored as "".
     */
    public void setShopLink(String shopLink) {
        this.shopLink = shopLink == null ? "" : shopLink;
    }
}
