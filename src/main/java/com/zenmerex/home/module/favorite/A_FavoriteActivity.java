/*
 * Shows the user's saved news items, read from the NewsFavoriter store, and offers an edit mode to
 * select and delete several at once. Tapping the toolbar edit text toggles is_fav_check, which
 * shows the select-all bar, the delete button and a checkbox on every row. Selections are kept in
 * chooseInforIdList as infoid strings. FavoriteAdapter asks this activity through IKeyMgr.hasKey
 * whether a row is selected, so the list and the adapter read one shared selection state. After a
 * delete, or when an E_RemoveFavorite event arrives on RxBus, the list is read again from the
 * store and a new adapter is installed; onDestroy drops that subscription.
 */
package com.zenmerex.home.module.favorite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zenmerex.af.common.util.ScreenUtils;
import com.zenmerex.favorite.E_RemoveFavorite;
import com.zenmerex.favorite.NewsFavoriter;
import com.zenmerex.favorite.ResFavorited;
import com.zenmerex.home.R;
import com.zenmerex.libnews.NewsSDK;
import com.zenmerex.libnews.base.PluginBaseActivity;
import com.zenmerex.libnews.module.ModuleMgr;
import com.zenmerex.libnews.utils.BizUtils;
import com.zenmerex.libnews.utils.RxBus;
import com.zenmerex.newsapi.domain.ResInfo;
import com.zenmerex.newsapi.domain.ResPicture;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class A_FavoriteActivity extends PluginBaseActivity implements IKeyMgr{

    public static void gotoActivity(Activity context) {
        Intent it = new Intent(context, A_FavoriteActivity.class);
        context.startActivity(it);

    }

    private FavoriteAdapter favoriteAdapter;
    private Button btn_delete;
    private ListView listView;
    private LinearLayout ll_empty;
    private ImageView iv_selectall;
    private LinearLayout ll_top;

    private View line;
    private TextView toolbar_edit;

    /**
     * Snapshot returned by newsFavoriter.read(); replaced, not edited, on every reload.
     */
    public ArrayList<ResFavorited> list_infor;
    /**
     * Holds infoids converted with +"", so lookups elsewhere must use the same string form.
     */
    public List<String> chooseInforIdList = new ArrayList<>();
    /**
     * True while in edit mode; the adapter reads it to show or hide each row's checkbox.
     */
    private boolean is_fav_check = false;
    /**
     * Inverted sense: true means the next tap on the select-all icon selects everything, and false
     * means it clears the selection.
     */
    private boolean is_selectall = true;
    private Subscription rxSubscription;

    private NewsFavoriter newsFavoriter=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getActivityLayoutResID());
        // The cast assumes the SDK's favorite handler is a NewsFavoriter; any other implementation
        // throws ClassCastException here.
        newsFavoriter = (NewsFavoriter)NewsSDK.Default.getIDoFavorite();
        // findView must run before setData, which writes to toolbar_edit, ll_empty and listView.
        findView();
        setData();
        subscribeRemoveFavorite();
    }

    @Override
    public int getActivityLayoutResID() {
        return R.layout.a_favoriteactivity;
    }

    private void findView() {
        listView = (ListView) $(R.id.listView);
        ll_empty = (LinearLayout) $(R.id.ll_empty);
        line = $(R.id.line);
        btn_delete = (Button) $(R.id.btn_delete);
        iv_selectall = (ImageView) $(R.id.iv_selectall);
        ll_top = (LinearLayout) $(R.id.ll_top);
        toolbar_edit = (TextView) getToolbar().findViewById(R.id.toolbar_edit);
        toolbar_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving edit mode drops the whole selection and resets the select-all toggle, so
                // a new edit session starts with nothing chosen.
                if (is_fav_check) {

                    // 取消编辑
                    toolbar_edit.setText(R.string.edit);
                    ll_top.setVisibility(View.GONE);
                    btn_delete.setVisibility(View.GONE);
                    line.setVisibility(View.VISIBLE);
                    chooseInforIdList.clear();
                    iv_selectall.setImageResource(R.drawable.ic_cb);
                    is_selectall = true;
                    is_fav_check = false;

                } else {
                    // 编辑
                    toolbar_edit.setText(R.string.finish);
                    ll_top.setVisibility(View.VISIBLE);
                    btn_delete.setVisibility(View.VISIBLE);
                    line.setVisibility(View.VISIBLE);
                    is_fav_check = true;
                }
            }
        });

        setTitle(R.string.favorite_title);
        iv_selectall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Select-all walks every adapter position and stores each infoid. For example,
                // with 3 favorites the list ends up with 3 strings, the icon shows on, the delete
                // button turns red and is_selectall becomes false. The else branch clears
                // everything and greys the button.
                if (is_selectall) {
                    btn_delete.setBackgroundColor(getResources().getColor(R.color.main_red));
                    chooseInforIdList.clear();
                    for (int i = 0; i < listView.getAdapter().getCount(); i++) {
                        ResFavorited favorited = (ResFavorited) listView.getAdapter().getItem(i);
                        chooseInforIdList.add(favorited.getInfoid() + "");
                    }
                    iv_selectall.setImageResource(R.drawable.ic_cb_on);
                    is_selectall = false;
                } else {
                    btn_delete.setBackgroundColor(getResources().getColor(R.color.gray));
                    chooseInforIdList.clear();
                    iv_selectall.setImageResource(R.drawable.ic_cb);
                    is_selectall = true;
                }
                // Redraws rows so each checkbox is set again from hasKey.
                favoriteAdapter.notifyDataSetChanged();
            }
        });

        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap with nothing selected does nothing.
                if (!chooseInforIdList.isEmpty()) {
                    delete();
                }
            }
        });
    }

    private void setData() {
        list_infor = newsFavoriter.read();
        favoriteAdapter = new FavoriteAdapter(this, list_infor);

        // With no favorites the edit action is hidden and the empty view is shown, so edit mode
        // cannot be entered on an empty list.
        if (list_infor.size() > 0) {

            // edit button
            toolbar_edit.setVisibility(View.VISIBLE);
            toolbar_edit.setText(R.string.edit);

            ll_empty.setVisibility(View.GONE);
        } else {
            toolbar_edit.setVisibility(View.GONE);
            ll_empty.setVisibility(View.VISIBLE);
        }

        listView.setAdapter(favoriteAdapter);
        // The adapter only shows checked state once a key manager is set; until then getView
        // treats every row as unchecked.
        favoriteAdapter.setKeyMgr(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                ResFavorited favorited= (ResFavorited) favoriteAdapter.getItem(position);
                // In edit mode a row tap toggles its selection instead of opening the item.
                if (is_fav_check) {
                    if (chooseInforIdList.contains(favorited.getInfoid()+"")) {
                        // Because the argument is a String, remove(Object) matches by equals
                        // rather than removing by index.
                        chooseInforIdList.remove( favorited.getInfoid()+"");
                    } else {
                        chooseInforIdList.add(favorited.getInfoid()+"");

                    }
                    // The select-all icon is on only when every row is chosen: with 5 rows, 4
                    // chosen shows ic_cb and 5 chosen shows ic_cb_on.
                    if (chooseInforIdList.size() != favoriteAdapter.getCount()) {
                        iv_selectall.setImageResource(R.drawable.ic_cb);
                    } else {
                        iv_selectall.setImageResource(R.drawable.ic_cb_on);
                    }
                    // The delete button is grey when nothing is selected and red otherwise,
                    // matching the empty check in its click handler.
                    if (chooseInforIdList.size() == 0) {
                        btn_delete.setBackgroundColor(getResources().getColor(R.color.gray));
                    } else {
                        btn_delete.setBackgroundColor(getResources().getColor(R.color.main_red));
                    }
                    favoriteAdapter.notifyDataSetChanged();

                } else {

                    // Outside edit mode, builds a minimal ResInfo with the id, model, title and a
                    // single picture from the favorite, and passes it to ModuleMgr.doAction to
                    // open the item.
                    ResInfo resInfo=new ResInfo();
                    resInfo.setId(Long.valueOf(favorited.getId()));
                    resInfo.setModel(favorited.getModel());
                    resInfo.setTitle(favorited.getTitle());
                    ArrayList<ResPicture> pics=new ArrayList<>();
                    ResPicture resPicture=new ResPicture();
                    resPicture.setUrl(favorited.getPic());
                    pics.add(resPicture);
                    resInfo.setPics(pics);

                    ModuleMgr.doAction(A_FavoriteActivity.this, resInfo);
                }
            }
        });
    }

    /**
     * Removes each chosen infoid from the store, then leaves edit mode and rebuilds the list from
     * a fresh read, so removed rows disappear.
     */
    private void delete() {
        for(String item:chooseInforIdList){
            newsFavoriter.remove(item);
        }
        chooseInforIdList.clear();
        iv_selectall.setImageResource(R.drawable.ic_cb);
        is_selectall = true;

        ll_top.setVisibility(View.GONE);
        btn_delete.setVisibility(View.GONE);

        // Reads the store again rather than trimming list_infor, so the screen reflects exactly
        // what the store now holds.
        list_infor = newsFavoriter.read();
        favoriteAdapter = new FavoriteAdapter(this, list_infor);
        listView.setAdapter(favoriteAdapter);
        favoriteAdapter.setKeyMgr(this);
        is_fav_check = false;

        if (list_infor.size() > 0) {
            toolbar_edit.setVisibility(View.VISIBLE);
            // Resetting the text to edit keeps the toolbar consistent with is_fav_check now being
            // false.
            toolbar_edit.setText(getString(R.string.edit));
            ll_empty.setVisibility(View.GONE);
        } else {
            toolbar_edit.setVisibility(View.GONE);
            ll_empty.setVisibility(View.VISIBLE);
        }
    }

    // 收藏被移除后重新加载列表
    public void subscribeRemoveFavorite() {
        // Any E_RemoveFavorite event triggers a full reload; the event's contents are not read.
        // The error action is empty, so a failing stream ends silently without reloading.
        rxSubscription = RxBus.getDefault().toObserverable(E_RemoveFavorite.class).subscribe(new Action1<E_RemoveFavorite>() {
            @Override
            public void call(E_RemoveFavorite e_removeFavorite) {
                list_infor = newsFavoriter.read();
                favoriteAdapter = new FavoriteAdapter(A_FavoriteActivity.this, list_infor);
                favoriteAdapter.setKeyMgr(A_FavoriteActivity.this);
                listView.setAdapter(favoriteAdapter);
                if (list_infor.size() > 0) {
                    toolbar_edit.setVisibility(View.VISIBLE);
                    toolbar_edit.setText(getString(R.string.edit));
                    ll_empty.setVisibility(View.GONE);
                } else {
                    ll_empty.setVisibility(View.VISIBLE);
                    toolbar_edit.setVisibility(View.GONE);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
            }
        });
    }


    /**
     * Caches a row's child views in the row's tag so recycled rows skip findViewById.
     */
    private static class  ViewHolder {
        ImageView iv_cb;
        ImageView iv_image;
        TextView tv_title;
        TextView tv_date;
    }

    @Override
    public boolean hasKey(Object obj) {
        // Compares obj.toString(), so the adapter can pass the raw infoid and still match the
        // string form stored in chooseInforIdList.
        return chooseInforIdList.contains(obj.toString());
    }

    private class FavoriteAdapter extends BaseAdapter {

        private Context mContext;
        private ArrayList<ResFavorited> mList;
        private IKeyMgr keyMgr;

        /**
         * Available image width: screen width minus 21dp, converted to pixels once per adapter.
         */
        private int itemWidth = 0;

        private FavoriteAdapter(Context context, ArrayList<ResFavorited> list) {
            mContext = context;
            mList = list;
            itemWidth = ScreenUtils.getScreenWidth(mContext) - ScreenUtils.dp2PxInt(mContext, 21);
        }

        public void setKeyMgr(IKeyMgr ikeyMgr) {
            keyMgr = ikeyMgr;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int i) {
            return mList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the id; rows have no stable id.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHold;
            // A null convertView means a fresh row must be inflated; otherwise the holder is taken
            // back from the recycled view's tag.
            if (convertView == null) {
                viewHold = new ViewHolder();
                // Inflated with a null parent, so layout parameters from the item's root are not
                // applied against the ListView.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_favorite, null);

                viewHold.iv_cb = (ImageView) convertView.findViewById(R.id.iv_cb);
                viewHold.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
                viewHold.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                viewHold.tv_date = (TextView) convertView.findViewById(R.id.tv_date);

                convertView.setTag(viewHold);
            } else {
                viewHold = (ViewHolder) convertView.getTag();
            }

            if (is_fav_check) {
                viewHold.iv_cb.setVisibility(View.VISIBLE);
            } else {
                viewHold.iv_cb.setVisibility(View.GONE);
            }

            // keyMgr may be unset, and then every row shows unchecked.
            if (keyMgr != null && keyMgr.hasKey(mList.get(i).getInfoid())) {
                viewHold.iv_cb.setBackgroundResource(R.drawable.ic_cb_on);
            } else {
                viewHold.iv_cb.setBackgroundResource(R.drawable.ic_cb);
            }

            // 根据屏幕大小自适应图片尺寸
            BizUtils.setViewHeightAndWidth(viewHold.iv_image, itemWidth,
                    ScreenUtils.dp2PxInt(A_FavoriteActivity.this,
                            getResources().getInteger(R.integer.news_single_img_screen_width)),
                    ScreenUtils.dp2PxInt(A_FavoriteActivity.this,
                            getResources().getInteger(R.integer.news_single_img_width)),
                    ScreenUtils.dp2PxInt(A_FavoriteActivity.this,
                            getResources().getInteger(R.integer.news_single_img_height)));
            // A null or empty picture hides the image view, so text-only favorites take no image
            // space.
            if (mList.get(i).getPic()!=null &&!mList.get(i).getPic().equals("")) {
                viewHold.iv_image.setVisibility(View.VISIBLE);
                // Asks for a server-cropped URL at the pixel size given by the news_single_img
                // width and height integers. DiskCacheStrategy.RESULT caches the decoded and
                // transformed image, not the source.
                Glide.with(A_FavoriteActivity.this).load(BizUtils.getCropImageUrl(ScreenUtils.dp2PxInt(A_FavoriteActivity.this,
                        getResources().getInteger(com.zenmerex.qjxw.R.integer.news_single_img_width)), ScreenUtils.dp2PxInt(A_FavoriteActivity.this,
                        getResources().getInteger(com.zenmerex.qjxw.R.integer.news_single_img_height)), mList.get(i).getPic()))
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .into(viewHold.iv_image);
            } else {
                viewHold.iv_image.setVisibility(View.GONE);
            }

            viewHold.tv_title.setText(mList.get(i).getTitle());
            viewHold.tv_date.setText(mList.get(i).getReltime());

            return convertView;
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing stops the bus from calling back into this activity and holding it after it
        // is destroyed.
        if(rxSubscription != null && !rxSubscription.isUnsubscribed()){
            rxSubscription.unsubscribe();
        }
    }


}
