/*
 * Serializable payload that holds an ArrayList of ResCommentHome and returns it through IRD_List's
 * getList. R_user_comlist and R_user_recomlist both use it as their payload.
 */
package com.zenmerex.home.api.domain.comment;

import com.zenmerex.newsapi.IRD_List;

import java.io.Serializable;
import java.util.ArrayList;

public class RD_user_comlist implements Serializable, IRD_List {


    private ArrayList<ResCommentHome> list;

    @Override
    public ArrayList<ResCommentHome> getList() {
        return list;
    }

    public void setList(ArrayList<ResCommentHome> list) {
        this.list = list;
    }
}
