package com.zenmerex.home.module.mycomment;

import com.zenmerex.gaf.mvp.bijection.Presenter;

/**
 * Description：首页评论
 */
public class P_MyCommentPresenter extends Presenter<F_MyCommentFragment> {


}
