package com.nortavex.ganja2music.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.nortavex.ganja2music.parts.News;

import java.util.ArrayList;

/**
 * Holds the news list. Unknown JSON fields are ignored, and news starts empty.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NewsListResponse {

    private ArrayList<News> news = new ArrayList<News>();

    public ArrayList<News> getNews() {
        return news;
    }

    public void setNews(ArrayList<News> news) {
        this.news = news;
    }

}
