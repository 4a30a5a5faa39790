/*
 * Hosts the audio detail page. It reads the item id and a serialized ResInfo from the launching
 * intent and passes the id to F_AudioFragment as the "pid" argument. It also owns the toolbar
 * comment label and the "more" menu. The presenter calls showSucess or showError when loading
 * ends, and both onCreateOptionsMenu and those two methods read the shared isLoadingSucess flag,
 * because the menu can be created before or after the answer arrives. Comment counts come in
 * through initRecount and addRecountNum from the fragment, and through onActivityResult with
 * request code 0 from the comment list.
 */
package com.zenmerex.libnews.module.audio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zenmerex.af.common.util.StringUtils;
import com.zenmerex.af.common.util.TimeUtils;
import com.zenmerex.af.common.util.ToastUtils;
import com.zenmerex.libnews.NewsSDK;
import com.zenmerex.libnews.R;
import com.zenmerex.libnews.base.IFavoriteCallback;
import com.zenmerex.libnews.base.PluginBaseActivity;
import com.zenmerex.libnews.module.newscommentlist.A_CommentListActivity;
import com.zenmerex.libnews.utils.BizUtils;
import com.zenmerex.libnews.utils.comment.CommentUtils;
import com.zenmerex.libnews.view.ToolbarPoPWindow;
import com.zenmerex.newsapi.domain.ResInfo;

import java.util.ArrayList;

/**
 * 网络电台
 */
public class A_AudioActivity extends PluginBaseActivity implements IFavoriteCallback {
    private F_AudioFragment f_audioFragment;
    private MenuItem menu_more;
    private ToolbarPoPWindow poPWindow;
    private TextView toolbar_comment;
    private String pid;
    /**
     * Comment count currently shown; addRecountNum adds to it and onActivityResult falls back to
     * it when the result carries no count.
     */
    private int repcount = 0;
    /**
     * Replaced in onCreate by the "info" extra; checkAndSetFavoriteIconState may swap it for the
     * presenter's ResInfo before collecting.
     */
    private ResInfo info = new ResInfo();

    // 判断加载接口是否成功
    private boolean isLoadingSucess = false;

    /**
     * Holds the most recently created instance so other classes can reach it through
     * getInstance(); onCreate overwrites it each time, and onDestroy clears it if it is still
     * this one.
     */
    private static A_AudioActivity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // Read with the same EXTRA_INFOID key that gotoActivity writes; the fragment and its
        // presenter get this value through the "pid" argument.
        pid = getIntent().getStringExtra(A_CommentListActivity.EXTRA_INFOID);
        info = (ResInfo) getIntent().getSerializableExtra("info");
        f_audioFragment = new F_AudioFragment();
        Bundle bundle = new Bundle();
        bundle.putString("pid", pid);
        f_audioFragment.setArguments(bundle);
        addFragment(f_audioFragment);

        toolbar_comment = (TextView) getToolbar().findViewById(R.id.toolbar_comment);
        // Placeholder label until initRecount or the fragment's setData writes a count.
        toolbar_comment.setText("抢沙发");
        toolbar_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 0 is the only code onActivityResult reacts to.
                A_CommentListActivity.gotoActivityForResult(A_AudioActivity.this, pid, 0);
            }
        });
    }

    public static A_AudioActivity getInstance() {
        return instance;
    }

    /**
     * With an empty id only a toast is shown and no activity is started.
     */
    public static void gotoActivity(Context context, String id, ResInfo info) {
        if (TextUtils.isEmpty(id)) {
            ToastUtils.show(context, R.string.commen_no_resource);
        } else {
            Intent intent = new Intent(context, A_AudioActivity.class);
            Bundle bundle = new Bundle();
            // Stored under the comment list's key so onCreate and onLeftSlide can read it back
            // with that same key.
            bundle.putString(A_CommentListActivity.EXTRA_INFOID, id);
            bundle.putSerializable("info", info);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    @Override
    protected int getActivityLayoutResID() {
        return R.layout.a_audio;
    }

    // 更多浮动菜单栏
    private ArrayList<ToolbarPoPWindow.ItemSelect> list;

    /**
     * The more item starts visible only if loading has already succeeded; later changes come
     * through showSucess and showError.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_photos, menu);
        menu_more = menu.findItem(R.id.menu_more);
        if (isLoadingSucess) {
            menu_more.setVisible(true);
        } else {
            menu_more.setVisible(false);
        }
        return true;
    }

    public void showError() {
        Log.i("xx", "showError:");
        isLoadingSucess = false;
        // The menu may not be inflated yet; in that case onCreateOptionsMenu applies the flag once
        // it runs.
        if (menu_more != null) {
            menu_more.setVisible(false);
        }
    }

    public void showSucess() {
        Log.i("xx", "showSucess:");
        isLoadingSucess = true;
        if (menu_more != null) {
            menu_more.setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        if (id == R.id.menu_more) {
            // The list is rebuilt on every tap, so comment permission, share setting and favorite
            // state are rechecked each time. The tags "e", "s" and "f" are what
            // onItemClickListener dispatches on.
            list = new ArrayList<>();
            if (hasCommentAuth()) {
                list.add(new ToolbarPoPWindow.ItemSelect(getResources().getString(
                        R.string.commentlist_comment_hint_str), R.drawable.ic_border, "e"));
            }
            if (BizUtils.showShareIcon()) {
                list.add(new ToolbarPoPWindow.ItemSelect("分享", R.drawable.ic_share_focus, "s"));
            }
            if (BizUtils.canShowFavoriteIcon()) {
                // The same favorite entry is added either way; only the icon shows whether pid is
                // already a favorite.
                if (NewsSDK.Default.getIDoFavorite().hasFavorited(pid)) {
                    list.add(new ToolbarPoPWindow.ItemSelect(getResources().getString(R.string.collect_str), R.drawable.ic_favorite_collect_small, "f"));
                } else {
                    list.add(new ToolbarPoPWindow.ItemSelect(getResources().getString(R.string.collect_str), R.drawable.ic_favorite_normal_small, "f"));
                }
            }
            // With no entries allowed, no popup appears.
            if (list.size() != 0) {
                poPWindow = new ToolbarPoPWindow(this, list);
                poPWindow.setOnItemClickListener(onItemClickListener);
                final View v = getToolbar().findViewById(R.id.menu_more);
                // The y offset of minus the anchor height lifts the drop-down by the height of the
                // more button.
                poPWindow.showAsDropDown(v, 0, -v.getHeight());
            }
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }


    /**
     * Looks up the tapped entry by position in the list built in the latest onOptionsItemSelected,
     * so positions match the popup's rows.
     */
    private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            ToolbarPoPWindow.ItemSelect item = list.get(position);
            if (!TextUtils.isEmpty(item.tag)) {
                // 评论
                if (item.tag.equals("e"))
                    f_audioFragment.showOrHideComment();
                // 分享
                if (item.tag.equals("s")) {
                    NewsSDK.Default.getISocializeShare().share(A_AudioActivity.this,
                            f_audioFragment.getPresenter().getShareEntry());
                }
                // 收藏
                if (item.tag.equals("f"))
                    checkAndSetFavoriteIconState();
            }
        }
    };

    /**
     * If the intent's ResInfo lacks an id or title and the fragment exists, the presenter's
     * ResInfo for the loaded audio is used instead. collect then gets today's date as
     * "yyyy-MM-dd", a "yyyyMMddHHmmss" timestamp and this activity as callback; onFavoriteComplete
     * does nothing with the answer.
     */
    private void checkAndSetFavoriteIconState() {
        if (!isFromPush(info) && f_audioFragment != null)
            info = f_audioFragment.getPresenter().getResInfo();
        NewsSDK.Default.getIDoFavorite().collect(info.getId(),
                info.getTitle(), TimeUtils.getCurrentDate("yyyy-MM-dd"),
                String.valueOf(info.getModel()), info.getImage(),
                TimeUtils.getCurrentDate("yyyyMMddHHmmss"), this);
    }

    @Override
    public void onFavoriteComplete(String messageId, boolean state) {
    }

    /**
     * True only when both id and title are non-empty. For example, an id with an empty title gives
     * false, so the favorite code uses the presenter's data.
     */
    public boolean isFromPush(ResInfo resInfo) {
        boolean isShow = false;
        if (!StringUtils.isEmpty(resInfo.getId())
                && !StringUtils.isEmpty(resInfo.getTitle())) {
            isShow = true;
        }
        return isShow;
    }


    private boolean hasCommentAuth() {
        return f_audioFragment != null && f_audioFragment.hasCommentAuth();
    }

    /**
     * Opens the comment list on a left slide only when the intent id is non-empty and the audio
     * has loaded.
     */
    @Override
    protected void onLeftSlide() {
        super.onLeftSlide();
        String pid = getIntent().getStringExtra(A_CommentListActivity.EXTRA_INFOID);
        if (!pid.equals("") && isLoadingSucess)
            A_CommentListActivity.gotoActivityForResult(this, pid, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK answer to request 0 that carries data updates the label. If the count
        // extra is missing, repcount itself is reapplied, so the label keeps its number.
        if (resultCode == RESULT_OK && requestCode == 0 && data != null) {
            int num = data.getIntExtra(A_CommentListActivity.EXTRA_COMMENT_NUMBER, repcount);
            initRecount(num);
        }
    }

    /**
     * The fragment calls this with 1 after a comment is posted successfully; for example, 4
     * becomes 5.
     */
    public void addRecountNum(int num) {
        initRecount(repcount + num);
    }

    /**
     * Stores the count first, so the next addRecountNum builds on it even when no toolbar exists.
     * The label is visible only with comment permission. A count above 0 is formatted by
     * CommentUtils.getCommentNum plus the comment suffix; 0 or less shows the placeholder.
     */
    public void initRecount(int repcount) {
        this.repcount = repcount;
        if (getToolbar() != null) {
            if (hasCommentAuth())
                toolbar_comment.setVisibility(View.VISIBLE);
            else
                toolbar_comment.setVisibility(View.GONE);

            if (repcount > 0) {
                toolbar_comment.setText(CommentUtils.getCommentNum(repcount) + getResources().getString(R.string.photos_comment));
            } else {
                toolbar_comment.setText("抢沙发");
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN goes to the fragment, so the exit and left-slide flags are set at the
        // start of each gesture, before the normal dispatch handles it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (f_audioFragment != null)
                f_audioFragment.getDispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        // When nothing is playing, the service releases its media and drops its view reference.
        // Playback that is still running keeps going after the page closes.
        if (S_AudioService.getInstance() != null) {
            if (!S_AudioService.getInstance().mediaIsPlaying()) {//如果处于播放状态，则不关闭
                S_AudioService.getInstance().mediaDestroy();
                S_AudioService.getInstance().setV_djAudioView(null);
            }
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        if (poPWindow != null)
            poPWindow.destory();
        // Cleared only if it still points here, so a newer instance created in the meantime keeps
        // its reference.
        if (instance == this)
            instance = null;
        super.onDestroy();
    }
}
