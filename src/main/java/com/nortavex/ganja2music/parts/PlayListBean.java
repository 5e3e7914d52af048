package com.nortavex.ganja2music.parts;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

/**
 * A playlist entry built from a Post, with the same properties. It is stored as JSON in the saved
 * playlist and read back, so it keeps a no-argument constructor. files starts empty and shopLink
 * is never null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PlayListBean {

    private int id;
    private String type;
    private String track;
    private String name;
    private String cover;
    private String image;
    private ArrayList<FileBean> files = new ArrayList<FileBean>();
    private int views;
    private int like;
    private String date;
    private int postType;
    private String sharableLink;
    private String sharableCover;
    private String postUrl;
    private String shopLink = "";

    public PlayListBean() {
    }

    /**
     * Copies every property of the post. The files are copied too, so that the player's changes
     * to this entry's files (their order and dependencies) leave the post as it was.
     */
    public PlayListBean(Post post) {
        this.id = post.getId();
        this.type = post.getType();
        this.track = post.getTrack();
        this.name = post.getName();
        this.cover = post.getCover();
        this.image = post.getImage();
        if (post.getFiles() != null) {
            for (FileBean file : post.getFiles()) {
                if (file != null) {
                    this.files.add(new FileBean(file));
                }
            }
        }
        this.views = post.getViews();
        this.like = post.getLike();
        this.date = post.getDate();
        this.postType = post.getPostType();
        this.sharableLink = post.getSharableLink();
        this.sharableCover = post.getSharableCover();
        this.postUrl = post.getPostUrl();
        setShopLink(post.getShopLink());
    }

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
