package com.nortavex.ganja2music.parts;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

/**
 * One file of a post: url, type ("mp3", "video" or "zip"), name and quality. Files are equal when
 * their names are equal, so the qualities of one file count as the same file. dependencies (the
 * qualities gathered by PlayerService, the file itself included) start empty and are not part of
 * the JSON.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FileBean {

    private String url;
    private String type;
    private String name;
    private String quality;

    @JsonIgnore
    private ArrayList<FileBean> dependencies = new ArrayList<FileBean>();

    public FileBean() {
    }

    /**
     * Copies url, type, name and quality; the copy's dependencies start empty.
     */
    public FileBean(FileBean source) {
        this.url = source.url;
        this.type = source.type;
        this.name = source.name;
        this.quality = source.quality;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    @JsonIgnore
    public ArrayList<FileBean> getDependencies() {
        return dependencies;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FileBean)) {
            return false;
        }
        String otherName = ((FileBean) o).name;
        return name == null ? otherName == null : name.equals(otherName);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }
}
