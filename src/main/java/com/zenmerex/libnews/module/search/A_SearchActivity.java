/*
 * Runs the search screen: the toolbar's text box and delete icon drive an F_SearchFragment that
 * onCreate adds, and this activity serves that fragment as its I_SearchView. Pressing Enter cleans
 * the typed text into world and asks the fragment to show results. Clearing the box or tapping
 * delete sends the fragment back to its tag layout. The fragment reads world through getWorld and
 * writes it back through setWorld when a tag is picked, so world and the text box are the state
 * the two share.
 */
package com.zenmerex.libnews.module.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.zenmerex.af.common.util.ToastUtils;
import com.zenmerex.libnews.R;
import com.zenmerex.libnews.base.PluginBaseActivity;

/**
 * 描述：搜索界面
 */

public class A_SearchActivity extends PluginBaseActivity implements I_SearchView {
    private EditText toolbar_et_search;
    private ImageView toolbar_img_delete;
    /**
     * Starts empty so getWorld returns "" rather than null before any search.
     */
    private String world = "";
    private F_SearchFragment f_search_fragment;

    public static void gotoActivity(Activity activity) {
        Intent it = new Intent(activity, A_SearchActivity.class);
        activity.startActivity(it);
    }

    @Override
    protected int getActivityLayoutResID() {
        return R.layout.a_searchactivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a toolbar the search views stay null and none of the listeners below are set.
        if (getToolbar() != null) {
            initToolBarView();
        }
        f_search_fragment = new F_SearchFragment();
        f_search_fragment.setI_searchView(this);
        addFragment(f_search_fragment);
    }

    private void initToolBarView() {
        toolbar_et_search = (EditText) getToolbar().findViewById(R.id.toolbar_et_search);
        toolbar_img_delete = (ImageView) getToolbar().findViewById(R.id.toolbar_img_delete);
        toolbar_img_delete.setVisibility(View.INVISIBLE);
        // Only afterTextChanged acts, and it reaches f_search_fragment only when text changes, by
        // which time onCreate has assigned it.
        toolbar_et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if (TextUtils.isEmpty(text)) {
                    toolbar_img_delete.setVisibility(View.INVISIBLE);
                    f_search_fragment.showTagLayout(true);
                } else {
                    toolbar_img_delete.setVisibility(View.VISIBLE);
                }
            }
        });
        // Checking ACTION_UP makes one Enter press run one search rather than one per key edge;
        // returning false leaves the key event unconsumed. Example: "  news\n" becomes "news"
        // before the empty check.
        toolbar_et_search.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                world = toolbar_et_search.getText().toString();
                if (!TextUtils.isEmpty(world))
                    world = world.replaceAll("[\\n\\r]", "");
                if (!TextUtils.isEmpty(world))
                    world = world.trim();
                if (TextUtils.isEmpty(world)) {
                    ToastUtils.show(getApplicationContext(), R.string.search_keyworld);
                } else {
                    f_search_fragment.showNewsList();
                }

            }
            return false;
        });
        toolbar_img_delete.setOnClickListener(view -> {
            // world is cleared so a later getWorld from the fragment no longer returns the old
            // search.
            world = "";
            f_search_fragment.showTagLayout(true);
            toolbar_et_search.setText("");
            showSoftInput();
        });
        showSoftInput();
    }

    private void showSoftInput() {
        toolbar_et_search.setFocusable(true);
        toolbar_et_search.setFocusableInTouchMode(true);
        toolbar_et_search.requestFocus();
        // The keyboard request is posted 300 ms later on the calling thread's looper, so it runs
        // after the focus request above.
        new Handler().postDelayed(() -> {
            InputMethodManager inputManager = (InputMethodManager) toolbar_et_search.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(toolbar_et_search, 0);
        }, 300);
    }

    @Override
    public String getWorld() {
        return this.world;
    }

    @Override
    public void setWorld(String world) {
        this.world = world;
        // setText fires the text watcher, so an empty world also switches the fragment back to its
        // tag layout; for non-empty text the cursor is moved to its end.
        toolbar_et_search.setText(world);
        if (!TextUtils.isEmpty(world)) {
            toolbar_et_search.setSelection(world.length());
        }
    }
}
