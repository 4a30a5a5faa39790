/*
 * Extends ResInfo with a long id, which getResId and setResId read and write.
 */
package com.zenmerex.home.api.domain;

import com.zenmerex.newsapi.domain.ResInfo;

public class ResSplashInfo extends ResInfo{

    private long id;

    public void setResId(long id){
        this.id=id;
    }

    public long getResId(){
        return this.id;
    }




}
