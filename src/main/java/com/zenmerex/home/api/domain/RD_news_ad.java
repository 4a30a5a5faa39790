/*
 * Serializable holder for one ResSplashInfo, kept in a field named ad and reached through
 * getInformation and setInformation.
 */
package com.zenmerex.home.api.domain;

import java.io.Serializable;

public class RD_news_ad implements Serializable {
    private ResSplashInfo ad;

    public ResSplashInfo getInformation() {
        return ad;
    }

    public void setInformation(ResSplashInfo information) {
        this.ad = information;
    }
}
