package com.nortavex.ganja2music.parts;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A playlist entry built from a Post, with the same properties. It is stored as JSON in the saved
 * playlist and read back, so it keeps a no-argument constructor.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PlayListBean extends Post {

    public PlayListBean() {
    }

    /**
     * Copies every property of the post. The files are copied too, so that the player's changes
     * to this entry's files (their order and dependencies) leave the post as it was.
     */
    public PlayListBean(Post post) {
        setId(post.getId());
        setType(post.getType());
        setTrack(post.getTrack());
        setName(post.getName());
        setCover(post.getCover());
        setImage(post.getImage());
        for (FileBean file : post.getFiles()) {
            if (file != null) {
                getFiles().add(new FileBean(file));
            }
        }
        setViews(post.getViews());
        setLike(post.getLike());
        setDate(post.getDate());
        setPostType(post.getPostType());
        setSharableLink(post.getSharableLink());
        setSharableCover(post.getSharableCover());
        setPostUrl(post.getPostUrl());
        setShopLink(post.getShopLink());
    }
}
