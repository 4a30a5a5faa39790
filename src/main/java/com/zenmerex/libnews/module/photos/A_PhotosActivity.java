package com.zenmerex.libnews.module.photos;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
 * 图集
 */
public class A_PhotosActivity extends PluginBaseActivity implements I_PhotosView, IFavoriteCallback {
    private F_PhotosFragment f_photosFragment;
    private MenuItem menu_more;
    private ToolbarPoPWindow poPWindow;
    private TextView toolbar_comment;
    private String pid;
    private int repcount = 0;
    private ResInfo info = new ResInfo();

    // 判断加载接口是否成功
    private boolean isLoadingSucess = false;

    /**
     * With an empty id only a toast is shown and no activity is started.
     */
    public static void gotoActivity(Context context, String id, ResInfo info) {
        if (TextUtils.isEmpty(id)) {
            ToastUtils.show(context, R.string.commen_no_resource);
        } else {
            Intent intent = new Intent(context, A_PhotosActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString(A_CommentListActivity.EXTRA_INFOID, id);
            bundle.putSerializable("info", info);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    @Override
    protected int getActivityLayoutResID() {
        return R.layout.a_photosactivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sideways swipes turn the pictures; only a swipe past the last one opens the comments.
        setTouchToExit(false);
        setTitle("");
        pid = getIntent().getStringExtra(A_CommentListActivity.EXTRA_INFOID);
        if (pid == null) {
            pid = "";
        }
        ResInfo extraInfo = (ResInfo) getIntent().getSerializableExtra("info");
        if (extraInfo != null) {
            info = extraInfo;
        }
        f_photosFragment = new F_PhotosFragment();
        Bundle bundle = new Bundle();
        bundle.putString("pid", pid);
        f_photosFragment.setArguments(bundle);
        // Must be set before the fragment loads: the presenter sets up the comment count, the
        // ResInfo and the share data only when the fragment has a host view.
        f_photosFragment.setI_photosView(this);
        addFragment(f_photosFragment);

        if (getToolbar() != null) {
            toolbar_comment = (TextView) getToolbar().findViewById(R.id.toolbar_comment);
            toolbar_comment.setText("抢沙发");
            toolbar_comment.setVisibility(View.GONE);
            // Request code 0 is the one onActivityResult matches.
            toolbar_comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    A_CommentListActivity.gotoActivityForResult(A_PhotosActivity.this, pid, 0);
                }
            });
        }
    }

    // 更多浮动菜单栏
    private ArrayList<ToolbarPoPWindow.ItemSelect> list;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_photos, menu);
        menu_more = menu.findItem(R.id.menu_more);
        // The load may finish before or after the menu exists.
        menu_more.setVisible(isLoadingSucess);
        return true;
    }

    @Override
    public void showError() {
        isLoadingSucess = false;
        if (menu_more != null) {
            menu_more.setVisible(false);
        }
    }

    @Override
    public void showSucess() {
        isLoadingSucess = true;
        if (menu_more != null) {
            menu_more.setVisible(true);
        }
    }

    @Override
    public void showOrHideToolbar(boolean show) {
        if (getToolbar() != null) {
            getToolbar().setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        if (id == R.id.menu_more) {
            // Rebuilt on every tap; the click listener reads it by position.
            list = new ArrayList<>();
            if (hasCommentAuth()) {
                list.add(new ToolbarPoPWindow.ItemSelect(getResources().getString(
                        R.string.commentlist_comment_hint_str), R.drawable.ic_border, "e"));
            }
            if (BizUtils.showShareIcon()) {
                list.add(new ToolbarPoPWindow.ItemSelect("分享", R.drawable.ic_share_focus, "s"));
            }
            if (BizUtils.canShowFavoriteIcon()) {
                if (NewsSDK.Default.getIDoFavorite().hasFavorited(pid)) {
                    list.add(new ToolbarPoPWindow.ItemSelect(getResources().getString(R.string.collect_str), R.drawable.ic_favorite_collect_small, "f"));
                } else {
                    list.add(new ToolbarPoPWindow.ItemSelect(getResources().getString(R.string.collect_str), R.drawable.ic_favorite_normal_small, "f"));
                }
            }
            list.add(new ToolbarPoPWindow.ItemSelect(getResources().getString(R.string.photos_save_picture), 0, "p"));
            if (poPWindow != null) {
                poPWindow.destory();
            }
            poPWindow = new ToolbarPoPWindow(this, list);
            poPWindow.setOnItemClickListener(onItemClickListener);
            final View v = getToolbar().findViewById(R.id.menu_more);
            if (v != null) {
                // A y offset of minus the anchor height lifts the popup to the top edge of the
                // menu button.
                poPWindow.showAsDropDown(v, 0, -v.getHeight());
            } else {
                poPWindow.showAsDropDown(getToolbar(), getToolbar().getWidth(), -getToolbar().getHeight());
            }
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ToolbarPoPWindow.ItemSelect item = list.get(position);
            if (!TextUtils.isEmpty(item.tag) && f_photosFragment != null) {
                // 评论
                if (item.tag.equals("e"))
                    f_photosFragment.showOrHideComment();
                // 分享
                if (item.tag.equals("s") && f_photosFragment.getPresenter().getShareEntry() != null) {
                    NewsSDK.Default.getISocializeShare().share(A_PhotosActivity.this,
                            f_photosFragment.getPresenter().getShareEntry());
                }
                // 收藏
                if (item.tag.equals("f"))
                    checkAndSetFavoriteIconState();
                // 保存图片
                if (item.tag.equals("p"))
                    f_photosFragment.savePicture();
            }
        }
    };

    private void checkAndSetFavoriteIconState() {
        // Intent data is kept when it has an id and a title; otherwise the presenter's ResInfo,
        // built after a successful load, is used.
        if (!isFromPush(info) && f_photosFragment != null && f_photosFragment.getPresenter().getResInfo() != null)
            info = f_photosFragment.getPresenter().getResInfo();
        NewsSDK.Default.getIDoFavorite().collect(info.getId(),
                info.getTitle(), TimeUtils.getCurrentDate("yyyy-MM-dd"),
                String.valueOf(info.getModel()), info.getImage(),
                TimeUtils.getCurrentDate("yyyyMMddHHmmss"), this);
    }

    /**
     * The popup reads the favorite state again each time it opens.
     */
    @Override
    public void onFavoriteComplete(String messageId, boolean state) {
    }

    /**
     * Returns true only when both the id and the title are non-empty.
     */
    public boolean isFromPush(ResInfo resInfo) {
        return resInfo != null && !StringUtils.isEmpty(resInfo.getId())
                && !StringUtils.isEmpty(resInfo.getTitle());
    }

    private boolean hasCommentAuth() {
        return f_photosFragment != null && f_photosFragment.hasCommentAuth();
    }

    private boolean isOnLastPicture() {
        if (f_photosFragment == null || f_photosFragment.getPresenter() == null) {
            return false;
        }
        ResInfo loaded = f_photosFragment.getPresenter().getResInfo();
        int count = loaded == null || loaded.getPics() == null ? 0 : loaded.getPics().size();
        return count > 0 && f_photosFragment.getPosition() >= count - 1;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            setmTouchLeft(isLoadingSucess && hasCommentAuth() && isOnLastPicture());
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onLeftSlide() {
        super.onLeftSlide();
        if (!TextUtils.isEmpty(pid) && isLoadingSucess)
            A_CommentListActivity.gotoActivityForResult(this, pid, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the comment list launches; without the extra the count stays.
        if (resultCode == RESULT_OK && requestCode == 0 && data != null) {
            int num = data.getIntExtra(A_CommentListActivity.EXTRA_COMMENT_NUMBER, repcount);
            initRecount(num);
        }
    }

    @Override
    public void addRecountNum(int num) {
        initRecount(repcount + num);
    }

    @Override
    public void initRecount(int repcount) {
        this.repcount = repcount;
        if (f_photosFragment != null && f_photosFragment.comment_banner != null) {
            f_photosFragment.comment_banner.setCommentNumber(repcount);
        }
        if (toolbar_comment != null) {
            toolbar_comment.setVisibility(hasCommentAuth() ? View.VISIBLE : View.GONE);
            // A zero or negative count shows the "抢沙发" prompt instead of a number.
            if (repcount > 0) {
                toolbar_comment.setText(CommentUtils.getCommentNum(repcount) + getResources().getString(R.string.photos_comment));
            } else {
                toolbar_comment.setText("抢沙发");
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (poPWindow != null)
            poPWindow.destory();
        super.onDestroy();
    }
}
