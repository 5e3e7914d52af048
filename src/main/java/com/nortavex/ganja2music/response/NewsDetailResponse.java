/*
 * Jackson-mapped wrapper whose "newsDetails" JSON object becomes a NewsDetail. The field stays
 * null when that key is absent, and unknown keys are ignored.
 */
package com.nortavex.ganja2music.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.nortavex.ganja2music.parts.NewsDetail;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NewsDetailResponse {

    private NewsDetail newsDetails;

    public NewsDetail getNewsDetails() {
        return newsDetails;
    }

    public void setNewsDetails(NewsDetail newsDetails) {
        this.newsDetails = newsDetails;
    }

}
