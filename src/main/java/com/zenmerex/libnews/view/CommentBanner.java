/*
 * A bottom input bar for comments and danmaku: a one-pixel divider sits above an inflated row
 * holding an edit text, a send label, an image button and a count label. Styled attributes choose
 * whether the image and the count show, and with neither the bar is send-only. Layout changes of
 * the edit text drive keyboard detection: a large jump in its screen Y swaps between the collapsed
 * count/image layout and the expanded send layout, and notifies the ImeStateChangeListener. The
 * current hint decides whether sent text goes out as a comment or as danmaku. Taps go to the
 * ViewClickListener, which must be set before a tap reaches it, or a RuntimeException is thrown.
 */
package com.zenmerex.libnews.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmerex.af.common.util.StringUtils;
import com.zenmerex.af.common.util.ToastUtils;
import com.zenmerex.libnews.R;
import com.zenmerex.libnews.utils.KeyBoardUtils;
import com.zenmerex.libnews.utils.ViewUtils;

public class CommentBanner extends LinearLayout implements View.OnClickListener, TextWatcher, View.OnLayoutChangeListener {

    /**
     * Upper bound for the shown count; setCommentNumber clamps every value into 0..999999.
     */
    private static final int MAX_NUMBER = 999999;
    /**
     * Input length limit in comment mode, applied as a LengthFilter by setHintAndTextAndMaxLen.
     */
    private static final int MAXLEN_COMMENT = 140;
    /**
     * Input length limit in danmaku mode.
     */
    private static final int MAXLEN_DANMAKU = 36;
    private final Context mContext;
    private final int defaultBannerBgColor;
    private final int defaultBannerLineColor;
    private ViewClickListener clickListener;

    // true代表只显示发送，false，代表同时显示发送和图片和评论
    private boolean justSend = false;
    /**
     * Read from the comment_banner_has_img attribute; decides whether layoutCommentNumber shows
     * the image button.
     */
    private boolean hasImg = false;
    /**
     * Read from the comment_banner_has_number attribute; decides whether the count label is
     * visible.
     */
    private boolean hasNumber = false;

    //综合评论和弹幕的
    private int commentNumberTemp;
    /**
     * Last count shown; commentSuccess increments it and redisplays it through setCommentNumber.
     */
    private TextView comment_number_text;
    private LinearLayout number_lin;
    private EditText comment_content_edt;
    private TextView comment_send_text;
    private ImageView comment_img_btn;
    private LinearLayout comment_banner_ll;

    // 控制键盘出现消失的逻辑

    private static final int IME_SHOW_HIDE_THRESHOLD = 400;
    /**
     * Screen Y of the edit text at the previous layout change, in pixels; it stays 0 until the
     * first change, so that change only records a baseline.
     */
    private int locationOnScreenYTemp;
    private ImeStateChangeListener imeStateChangeListener;

    private LinearLayout.LayoutParams defaultEdtLayoutParams;

    /**
     * Max height restored on the edit text each time it expands to multi-line.
     */
    private int defaultEdtMaxHeight;
    /**
     * Saved so that expanding can restore the scrolling which the single-line mode removes by
     * setting the movement method to null.
     */
    private MovementMethod defaultMovementMethod;
    /**
     * Current hint; isComment compares it with the comment hint, and null counts as comment mode.
     */
    private String hintText;
    private final int colorEdtFocus = Color.parseColor("#FF5722");
    private final int colorEdtDefault = Color.parseColor("#8D8D8D");
    /**
     * Limit of the active mode; afterTextChanged compares the text length with it.
     */
    private int currentMaxLen = MAXLEN_COMMENT;
    /**
     * True while collapsed; afterTextChanged does nothing in that state.
     */
    private boolean singleLine = false;


    // textview 的string
    private String commentHintStr = "", commentSendStr = "";
    private String danmakuHintStr = "", danmakuSendStr = "";


    public void setClickListener(ViewClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setImeStateChangeListener(ImeStateChangeListener imeStateChangeListener) {
        this.imeStateChangeListener = imeStateChangeListener;
    }

    public CommentBanner(Context context) {
        this(context, null);
    }

    public CommentBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);

        mContext = context;

        defaultBannerBgColor = ContextCompat.getColor(context, R.color.comment_banner_default_bg);
        defaultBannerLineColor = ContextCompat.getColor(context, R.color.comment_banner_default_line);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Comment_Banner, 0, 0);
        int bannerBgColor = typedArray.getColor(R.styleable.Comment_Banner_comment_banner_bg_color, defaultBannerBgColor);
        int bannerLineColor = typedArray.getColor(R.styleable.Comment_Banner_comment_banner_line_color, defaultBannerLineColor);

        hasImg = typedArray.getBoolean(R.styleable.Comment_Banner_comment_banner_has_img, hasImg);

        hasNumber = typedArray.getBoolean(R.styleable.Comment_Banner_comment_banner_has_number, hasNumber);

        // With neither image nor count the bar is send-only, and addContent takes the layoutSend
        // path.
        justSend = !hasImg && !(hasNumber);

        // Recycled only after every attribute has been read, since the array can't be used once
        // recycled.
        typedArray.recycle();

        commentHintStr = mContext.getString(R.string.commentlist_comment_hint_str);
        commentSendStr = mContext.getString(R.string.commentbanner_send_str);

        danmakuHintStr = mContext.getString(R.string.commentlist_danmaku_hint_str);
        danmakuSendStr = mContext.getString(R.string.commentbanner_send_str);

        setBackgroundColor(bannerBgColor);

        // The divider is added before the inflated content, so in this vertical layout it sits on
        // top.
        addLine(context, bannerLineColor);

        addContent(context);
    }

    public EditText getComment_content_edt() {
        return comment_content_edt;
    }

    /**
     * 添加内容
     *
     * @param context
     */
    private void addContent(Context context) {
        // With attachToRoot true, inflate returns this banner, so root is the banner itself. Its
        // own layout params are replaced here, and again by a parent that lays it out.
        View root = LayoutInflater.from(context).inflate(R.layout.comment_banner_layout, this, true);
        LinearLayout.LayoutParams paramsContent = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        root.setLayoutParams(paramsContent);

        number_lin = (LinearLayout) root.findViewById(R.id.number_lin);

        comment_content_edt = (EditText) root.findViewById(R.id.comment_content_edt);
        // Every layout change of the edit text reaches onLayoutChange, which is how keyboard show
        // and hide are detected.
        comment_content_edt.addOnLayoutChangeListener(this);
        comment_content_edt.setOnClickListener(this);
        comment_content_edt.addTextChangedListener(this);

        comment_img_btn = (ImageView) root.findViewById(R.id.comment_img_btn);
        comment_img_btn.setOnClickListener(this);
        ViewUtils.increaseHitRectBy(8, comment_img_btn);


        comment_number_text = (TextView) root.findViewById(R.id.comment_number_text);
        comment_number_text.setOnClickListener(this);
        ViewUtils.increaseHitRectBy(8, comment_number_text);

        comment_send_text = (TextView) root.findViewById(R.id.comment_send_text);
        comment_send_text.setOnClickListener(this);
        ViewUtils.increaseHitRectBy(8, comment_send_text);

        comment_banner_ll = (LinearLayout) root.findViewById(R.id.comment_banner_ll);
        comment_banner_ll.setOnClickListener(this);
        // 布局
        defaultEdtMaxHeight = context.getResources().getDimensionPixelSize(R.dimen.commentbanner_edt_maxHeight);
        // The edit text's live params object: editTextSingleLineDems changes its height in place,
        // and the banner's through getLayoutParams(), as the parent may have replaced them.
        defaultEdtLayoutParams = (LinearLayout.LayoutParams) comment_content_edt.getLayoutParams();

        defaultMovementMethod = comment_content_edt.getMovementMethod();
        // 布局
        if (justSend) {
            // Send-only mode.
            layoutSend();
        } else {
            // Image and/or count mode; this also shows the initial count, 0.
            layoutCommentNumber();
        }

    }

    /**
     * Opens the keyboard, switches to comment mode if danmaku was active, then focuses the edit
     * text.
     */
    public void showKeyBoard() {
        KeyBoardUtils.showKeyboard(mContext);
        setCommentHintAndText();
        comment_content_edt.requestFocus();
    }

    /**
     * Sets the hint, the send label and the length filter together, so the mode that isComment
     * reads from hintText always matches the active limit.
     */
    private void setHintAndTextAndMaxLen(String hintStr, String sendStr, int maxLen) {
        comment_content_edt.setHint(hintStr);
        comment_send_text.setText(sendStr);
        hintText = hintStr;
        currentMaxLen = maxLen;
        comment_content_edt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLen)});
    }


    public void setCommentHintAndText() {
        // 判断是弹幕还是评论 展示不同的 hint
        if (!isComment()) {
            setHintAndTextAndMaxLen(commentHintStr, commentSendStr, MAXLEN_COMMENT);
        }
    }

    /**
     * Same as showKeyBoard but switches to danmaku mode with its 36-character limit.
     */
    public void showDanmakuKeyBoard() {
        KeyBoardUtils.showKeyboard(mContext);
        setDanmakuHintAndText();
        comment_content_edt.requestFocus();
    }

    public void setDanmakuHintAndText() {
        // 评论输入state切换到弹幕输入
        if (isComment()) {
            setHintAndTextAndMaxLen(danmakuHintStr, danmakuSendStr, MAXLEN_DANMAKU);
        }
    }

    /**
     * 评论成功调用
     */
    public void commentSuccess() {
        // Posted, so the UI updates run on the main thread even when a network callback calls this
        // from elsewhere.
        post(() -> {
            comment_content_edt.setText("");
            comment_send_text.setTextColor(colorEdtDefault);
            comment_content_edt.clearFocus();
            // Counts the new comment locally; e.g. 41 becomes 42 and is shown through the clamp in
            // setCommentNumber.
            commentNumberTemp++;
            setCommentNumber(commentNumberTemp);
        });
    }

    public void commentDisable() {
        // Greys and disables both the send label and the input, so neither taps nor typing get
        // through until commentEnable.
        post(() -> {
            comment_send_text.setTextColor(colorEdtDefault);
            comment_send_text.setEnabled(false);
            comment_content_edt.setEnabled(false);
        });
    }

    public void commentEnable() {
        post(() -> {
            comment_send_text.setTextColor(colorEdtFocus);
            comment_content_edt.setEnabled(true);
            comment_content_edt.requestFocus();
            comment_send_text.setEnabled(true);
        });
    }

    //获取评论数量
    public int getCommentNumberTemp() {
        return commentNumberTemp;
    }

    /**
     * Clamps before storing: 1234567 is shown as 999999, and -3 as 0.
     */
    public void setCommentNumber(int num) {
        if (num > MAX_NUMBER) {
            num = MAX_NUMBER;
        } else if (num < 0) {
            num = 0;
        }
        commentNumberTemp = num;
        comment_number_text.setText(commentNumberTemp + "");

    }

    /**
     * 显示评论数量和图片的布局
     */
    private void layoutCommentNumber() {
        // Hides the send label and shows the count container; the count label's own visibility
        // follows hasNumber.
        if (!justSend) {
            comment_send_text.setVisibility(GONE);
            comment_send_text.setOnClickListener(null);

            if (hasImg) {
                comment_img_btn.setVisibility(VISIBLE);
                comment_img_btn.setOnClickListener(this);
            } else {
                comment_img_btn.setVisibility(GONE);
                comment_img_btn.setOnClickListener(null);
            }

            if (hasNumber) {
                comment_number_text.setVisibility(VISIBLE);
                comment_number_text.setOnClickListener(this);
            } else {
                comment_number_text.setVisibility(GONE);
                comment_number_text.setOnClickListener(this);
            }
            comment_number_text.setOnClickListener(this);
            number_lin.setVisibility(VISIBLE);
            setCommentNumber(commentNumberTemp);
        }
    }

    /**
     * Shows the send label and hides the count container while typing, so only the input and send
     * remain.
     */
    private void layoutSend() {
        if (!justSend) {
            comment_send_text.setVisibility(VISIBLE);
            comment_send_text.setOnClickListener(this);

            number_lin.setVisibility(GONE);

            comment_number_text.setOnClickListener(null);
            comment_img_btn.setOnClickListener(null);
        }
    }

    private void addLine(Context context, int color) {
        View line = new View(context);
        // One sp converted to pixels; e.g. with a scaled density of 3.0 the line is 3 px high, and
        // fractions are truncated by the cast.
        int height = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 1,
                context.getResources().getDisplayMetrics());
        LayoutParams paramsLine = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        line.setLayoutParams(paramsLine);
        line.setBackgroundColor(color);
        addView(line);
    }


    @Override
    public void onClick(View v) {
        // Count and image both open the comment list through onCommentClicked; taps on the banner
        // row are consumed with no action.
        if (v == comment_number_text || v == comment_img_btn) {
            clickComment();
        } else if (v == comment_send_text) {
            clickSend();
        } else if (v == comment_content_edt) {
            clickEditText();
        } else if (v == comment_banner_ll) {
            // 点击banner本身不做处理
        }
    }

    private void clickComment() {
        // Fails fast, so a missing setClickListener shows up on the first tap.
        if (clickListener == null) throw new RuntimeException("must call setClickListener()");
        clickListener.onCommentClicked();
    }

    private void clickEditText() {
        if (clickListener == null) throw new RuntimeException("must call setClickListener()");
        clickListener.onEditTextClicked();
    }

    private void clickSend() {
        // String.trim removes only characters up to U+0020, so a lone U+FEFF survives it and is
        // rejected separately.
        String txt = comment_content_edt.getText().toString().trim();
        if (!StringUtils.isEmpty(txt) && !"\uFEFF".equals(txt)) {
            if (clickListener == null) throw new RuntimeException("must call setClickListener()");
            if (isComment()) {
                clickListener.onSendClicked(txt);
            } else {
                // In danmaku mode only a DanmakuViewClickListener gets the text; with a plain
                // ViewClickListener the tap is dropped silently.
                if (clickListener instanceof DanmakuViewClickListener) {
                    DanmakuViewClickListener danmakuViewClickListener = (DanmakuViewClickListener) clickListener;
                    danmakuViewClickListener.onDanmakuSendClicked(txt);
                }
            }

        } else {
            // false,代表是弹幕
            if (isComment()) {
                ToastUtils.show(mContext, mContext.getString(R.string.commentlist_comment_empty_str));
            } else {
                ToastUtils.show(mContext, mContext.getString(R.string.commentlist_danmaku_empty_str));
            }
        }
    }

    public static interface ViewClickListener {
        void onCommentClicked();

        void onEditTextClicked();

        void onSendClicked(String msg);
    }

    public static interface DanmakuViewClickListener extends ViewClickListener {
        void onDanmakuSendClicked(String msg);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only in the expanded state: the send label turns orange when there is text and grey when
        // there is none.
        if (!singleLine) {
            if (s != null) {
                if (TextUtils.isEmpty(s)) {
                    comment_send_text.setTextColor(colorEdtDefault);
                } else {
                    comment_send_text.setTextColor(colorEdtFocus);
                    // Characters left; e.g. in danmaku mode, typing the 36th character gives 36 -
                    // 36 = 0 and the limit toast shows, while the filter blocks any further input.
                    int len = currentMaxLen - s.length();
                    if (len == 0) {
                        ToastUtils.show(mContext, String.format(mContext.getString(R.string.commentbanner_maxstrlength_str), currentMaxLen));
                    }
                }
            }
        }
    }

    // 控制键盘显示，隐藏的逻辑

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Detection is skipped when the activity requested landscape, where the bar isn't re-laid
        // out this way.
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                return;
            }
        }
        judeByLocations();
    }

    private void judeByLocations() {
        int[] locations = new int[2];
        comment_content_edt.getLocationOnScreen(locations);
        // A baseline of 0 means no earlier position, so the first measurement only records it.
        if (locationOnScreenYTemp > 0) {
            int diff = locations[1] - locationOnScreenYTemp;//得出当前location 和之前location的差值
            // A move of more than 400 px is taken as a keyboard change: e.g. 1800 to 1100 gives
            // -700 and counts as shown, 1100 to 1800 gives +700 and counts as hidden; smaller
            // shifts change nothing.
            if (diff < -IME_SHOW_HIDE_THRESHOLD) {
                imeShowOptons();
            } else if (diff > IME_SHOW_HIDE_THRESHOLD) {
                imeHideOptions();
            }
        }
        // Updated on every change, so each comparison is against the immediately previous
        // position.
        locationOnScreenYTemp = locations[1];
    }

    private void imeHideOptions() {
        if (imeStateChangeListener != null) {
            imeStateChangeListener.onImeStateChange(false);
        }
        // Runs after the current layout pass instead of changing layout params inside the callback
        // that reported it.
        post(() -> {
            layoutCommentNumber();
            editTextSingleLineDems(true);
        });
    }

    /**
     * 展示输入软键盘的时候的逻辑。
     */
    private void imeShowOptons() {
        if (imeStateChangeListener != null) {
            imeStateChangeListener.onImeStateChange(true);
        }
        post(() -> {
            layoutSend();
            editTextSingleLineDems(false);
        });
    }

    /**
     * Collapsing fixes the input and banner heights from dimensions, turns scrolling off and drops
     * focus; expanding lets both wrap content up to the max height, restores scrolling and puts
     * the cursor at the end.
     */
    private void editTextSingleLineDems(boolean showSingleLine) {
        singleLine = showSingleLine;
        if (showSingleLine) {
            comment_content_edt.setMovementMethod(null);
            comment_content_edt.setSingleLine(true);
            defaultEdtLayoutParams.height = mContext.getResources().getDimensionPixelSize(R.dimen.commentbanner_number_height);
            // Changes the banner's current params object in place, whichever parent created it.
            getLayoutParams().height = mContext.getResources().getDimensionPixelSize(R.dimen.commentbanner_root_heigt);
            comment_content_edt.clearFocus();
        } else {
            comment_content_edt.setMovementMethod(defaultMovementMethod);
            comment_content_edt.setSingleLine(false);
            defaultEdtLayoutParams.height = LayoutParams.WRAP_CONTENT;
            getLayoutParams().height = LayoutParams.WRAP_CONTENT;
            comment_content_edt.setMaxHeight(defaultEdtMaxHeight);
            // Called before requestFocus so the cursor lands after any text kept from before the
            // collapse.
            moveCursor2End();
            comment_content_edt.requestFocus();
        }
    }

    private void moveCursor2End() {
        Editable content = comment_content_edt.getText();
        // With empty text there is nothing to select.
        if (!TextUtils.isEmpty(content)) {
            int position = content.length();
            Selection.setSelection(content, position);
        }
    }

    public static interface ImeStateChangeListener {
        void onImeStateChange(boolean isImeShown);
    }

    //去除监听器
    public void removeListeners() {
        clickListener = null;
        imeStateChangeListener = null;
    }

    /**
     * The mode is derived from the current hint string rather than stored separately, so it
     * changes only through setHintAndTextAndMaxLen.
     */
    private boolean isComment() {
        return ((hintText == null)
                ? true
                : hintText.contentEquals(mContext.getString(R.string.commentlist_comment_hint_str)));
    }

}
