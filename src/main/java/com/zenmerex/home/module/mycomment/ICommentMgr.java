/*
 * Declares three comment actions an implementer provides: copying text, doDigg, and replying.
 */
package com.zenmerex.home.module.mycomment;

import android.view.View;

import com.zenmerex.newsapi.domain.ResComment;

public interface ICommentMgr
{

    void doCopy(String content);

    void doDigg(View v, ResComment data, String cid);

    void doComment(View v, ResComment data, String id, String cid);
}
