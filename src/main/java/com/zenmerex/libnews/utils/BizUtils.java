/*
 * Helpers for the news list and detail screens: they format publish times, counts and video
 * durations, apply a flag label or icon to list item views, and build cropped image URLs. The
 * class also holds process-wide state. That state covers the lazily loaded read and digg caches,
 * the last accepted click time used for debouncing, and two per-channel timestamp maps that decide
 * when a channel may ask the server for fresh news. The font size helpers read and write one
 * preference key, step through the sizes small, middle, large and x-large, and show a matching
 * toast.
 */
package com.zenmerex.libnews.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenmerex.libnews.LibGlobal;
import com.zenmerex.libnews.NewsSDK;
import com.zenmerex.libnews.R;
import com.zenmerex.libnews.model.APIClient;
import com.zenmerex.newsapi.domain.ResInfo;
import com.zenmerex.newsapi.domain.news.R_news_video;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 新闻模块业务逻辑相关(打标签相关、时间转换、数量显示、裁剪图片等)
 */
public abstract class BizUtils {

    /**
     * Loaded lazily by getReadCacheHashList and getDiggCacheHashList, then shared by every caller
     * for the life of the process.
     */
    private static ReadCacheHashList readCacheHashList;
    private static DiggCacheHashList diggCacheHashList;

    // 标签类型对应的图标，8 视频 9 图集 10 语音
    private static final Integer[] NEWS_IMAGE_FLAG = {0, 0, 0, 0, 0, 0, 0,
            R.drawable.icon_news_vidio, R.drawable.icon_news_album, R.drawable.ic_voice};

    /**
     * Text colors for text flags 1 to 7, read at flag - 1; the eighth entry is never reached by
     * setFlag.
     */
    private static final Integer[] NEWS_BG_FLAG = {R.color.news_flag_0, R.color.news_flag_1, R.color.news_flag_2,
            R.color.news_flag_3, R.color.news_flag_4, R.color.news_flag_5, R.color.news_flag_6, R.color.news_flag_7};

    /**
     * Background drawables for text flags 1 to 7, indexed at flag - 1 in the same order as the
     * colors and strings.
     */
    private static final Integer[] NEWS_BG_DRAWABLE = {R.drawable.background_news_special_topic, R.drawable.background_news_unique, R.drawable.background_news_specia_columnl,
            R.drawable.background_news_expend, R.drawable.background_news_hot, R.drawable.background_news_flash, R.drawable.background_news_telecast};


    /**
     * Resolved once when the class loads, so LibGlobal.getApp() must already be available then,
     * and a later locale change is not reflected in these labels.
     */
    private static final String[] NEWS_FLAG_STRING = {
            LibGlobal.getApp().getResources().getString(R.string.news_item_special),
            LibGlobal.getApp().getResources().getString(R.string.news_item_sole),
            LibGlobal.getApp().getResources().getString(R.string.news_item_special_column),
            LibGlobal.getApp().getResources().getString(R.string.news_item_ad),
            LibGlobal.getApp().getResources().getString(R.string.news_item_hot),
            LibGlobal.getApp().getResources().getString(R.string.news_item_fast),
            LibGlobal.getApp().getResources().getString(R.string.news_item_live),
    };


    /**
     * Time of the last click accepted by either isDoubleClick overload; both read and update it,
     * so they share one debounce window.
     */
    private static long lastClickTime = 0;

    /**
     * 设置view的宽高
     *
     * @param view           视图控件
     * @param screenWidth    屏幕宽度
     * @param referScreenWidth  基准宽度
     * @param w              基准宽度下的宽
     * @param h              基准宽度下的高
     */
    public static void setViewHeightAndWidth(View view, int screenWidth, int referScreenWidth, int w, int h) {
        ViewGroup.LayoutParams para = view.getLayoutParams();

        // Scales the reference width to this screen and keeps the w:h aspect with integer
        // division, e.g. screen 1080, reference 750, w 345, h 194 gives width 496 and height 278;
        // w and referScreenWidth must be nonzero.
        para.width = w * screenWidth / referScreenWidth;
        para.height = (para.width * h) / w;

        view.setLayoutParams(para);
    }

    /**
     * 返回友好的日期：4月15  / 昨天 / 今天
     *
     * @param reltime
     * @param nowLong 当前时间
     * @return
     */
    public static String dateConversion(String reltime, long nowLong) {
        String result = "";

        // Null or strings shorter than 10 characters return the empty string.
        if (reltime != null && reltime.length() >= 10) {
            try {
                Date nowDate = new Date(nowLong);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                // Etc/GMT-8 is UTC+8 (the POSIX sign is inverted), so reltime is parsed as UTC+8
                // wall-clock time.
                sdf.setTimeZone(TimeZone.getTimeZone("Etc/GMT-8"));
                // A string of 10 to 18 characters makes substring throw; the catch below then
                // returns its MM-dd part.
                Date date = sdf.parse(reltime.substring(0, 19));

                // Shifts both instants by the device zone's raw offset (no daylight saving) before
                // dividing, so dayInt counts local calendar days, e.g. at UTC+8, now 09:00 and
                // publish 22:00 the day before gives dayInt 1 with an 11-hour gap, so the result
                // is "yesterday".
                int dayInt = (int) ((nowDate.getTime() + java.util.TimeZone.getDefault().getRawOffset()) / DateUtils.DAY_IN_MILLIS - (date.getTime() + java.util.TimeZone.getDefault().getRawOffset()) / DateUtils.DAY_IN_MILLIS);

                // A publish time equal to or after now fails both positive-gap checks and falls
                // through to the month-day text.
                if (dayInt == 0 && nowDate.getTime() - date.getTime() < DateUtils.DAY_IN_MILLIS && nowDate.getTime() - date.getTime() > 0) {
                    //今天
                    result = LibGlobal.getApp().getResources().getString(R.string.news_item_today);
                } else if (dayInt == 1 && nowDate.getTime() - date.getTime() < (DateUtils.DAY_IN_MILLIS * 2) && nowDate.getTime() - date.getTime() > 0) {
                    //昨天
                    result = LibGlobal.getApp().getResources().getString(R.string.news_item_yesterday);
                } else {
                    //几月几日
                    result = reltime.substring(5, 10);
                }
            } catch (Exception e) {
                //几月几日
                result = reltime.substring(5, 10);
            }
        }

        return result;
    }

    /**
     * 返回友好的时间：3小时前 / 刚刚 / 30分钟前
     *
     * @param reltime
     * @param nowLong 当前时间
     * @return
     */
    public static String timeConversion(String reltime, long nowLong) {
        String result = "";

        if (reltime != null && reltime.length() >= 10) {
            try {
                Date nowDate = new Date(nowLong);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                sdf.setTimeZone(TimeZone.getTimeZone("Etc/GMT-8"));
                Date date = sdf.parse(reltime.substring(0, 19));

                // Both units truncate, e.g. a gap of 150000 ms gives minutesInt 2 and hoursInt 0,
                // so the result is "2" followed by the minutes-ago text.
                int minutesInt = (int) ((nowDate.getTime() - date.getTime()) / (1000 * 60));
                int hoursInt = (int) ((nowDate.getTime() - date.getTime()) / (1000 * 60 * 60));
                // Gaps of zero or less and gaps of 24 hours or more fall through to the yyyy-MM-dd
                // prefix.
                if (nowDate.getTime() - date.getTime() < 1000 * 60 && nowDate.getTime() - date.getTime() > 0) {
                    //刚刚
                    result = LibGlobal.getApp().getResources().getString(R.string.comment_item_just);
                } else if (nowDate.getTime() - date.getTime() < 1000 * 60 * 60 && nowDate.getTime() - date.getTime() > 0) {
                    //分钟前
                    result = minutesInt + LibGlobal.getApp().getResources().getString(R.string.comment_item_minutes_ago);
                } else if (nowDate.getTime() - date.getTime() < 1000 * 60 * 60 * 24 && nowDate.getTime() - date.getTime() > 0) {
                    //小时前
                    result = hoursInt + LibGlobal.getApp().getResources().getString(R.string.comment_item_hour_ago);
                } else {
                    //yyyy-MM-dd
                    result = reltime.substring(0, 10);
                }
            } catch (Exception e) {
                //yyyy-MM-dd
                result = reltime.substring(0, 10);
            }
        }

        return result;
    }


    /**
     * 设置标签（图片标签或文字标签）
     *
     * @param tv_flag 文字标签的textview控件
     * @param iv_flag 图片标签image控件
     * @param flag  标签类型
     */
    public static void setFlag(TextView tv_flag, ImageView iv_flag, int flag) {

        // Flags 8, 9 and 10 load an icon from NEWS_IMAGE_FLAG at flag - 1, i.e. indices 7 to 9.
        if (flag == 10) {

            //语音
            Glide.with(iv_flag.getContext()).load(NEWS_IMAGE_FLAG[flag - 1]).into(iv_flag);
            // The text view is made INVISIBLE rather than GONE, so it keeps its layout space while
            // the icon shows.
            tv_flag.setText("0");
            iv_flag.setVisibility(View.VISIBLE);
            tv_flag.setVisibility(View.INVISIBLE);
        } else if (flag == 9) {
            //图集
            Glide.with(iv_flag.getContext()).load(NEWS_IMAGE_FLAG[flag - 1]).into(iv_flag);
            tv_flag.setText("0");
            iv_flag.setVisibility(View.VISIBLE);
            tv_flag.setVisibility(View.INVISIBLE);
        } else if (flag == 8) {
            //视频
            Glide.with(iv_flag.getContext()).load(NEWS_IMAGE_FLAG[flag - 1]).into(iv_flag);
            tv_flag.setText("0");
            iv_flag.setVisibility(View.VISIBLE);
            tv_flag.setVisibility(View.INVISIBLE);
        } else if (flag > 0 && flag < 8) {
            //文字标签
            tv_flag.setText(NEWS_FLAG_STRING[flag - 1]);
            // Flags 1 to 7 read all three label arrays at flag - 1, e.g. flag 5 uses index 4 for
            // text, background and color.
            tv_flag.setBackgroundResource(NEWS_BG_DRAWABLE[flag - 1]);
            tv_flag.setTextColor(ContextCompat.getColor(tv_flag.getContext(),NEWS_BG_FLAG[flag - 1]));
            iv_flag.setVisibility(View.GONE);
            tv_flag.setVisibility(View.VISIBLE);
        } else {
            // Any other flag, including 0 and negatives, hides both views.
            tv_flag.setVisibility(View.GONE);
            iv_flag.setVisibility(View.GONE);
        }
    }


    /**
     * 显示评论数量，限制在0到999999之间
     *
     * @param textView
     * @param repcount
     */
    public static void showRecount(TextView textView, int repcount) {
        // Clamps to 0..999999, e.g. 1234567 shows "999999" and -3 shows "0".
        if (repcount > 999999) {
            repcount = 999999;
        } else if (repcount < 0) {
            repcount = 0;
        }
        textView.setText(repcount + "");
    }

    /**
     * 显示浏览或播放数量，超过999999时显示999999
     *
     * @param textView
     * @param data
     */
    public static void showPageView(TextView textView, ResInfo data) {
        String tag = LibGlobal.getApp().getResources().getString(R.string.news_item_read);
        int count = data.getPageview();

        // Models 13, 17 and 22 show the play count with the play label instead of the page view
        // count.
        if (data.getModel() == 13 || data.getModel() == 17 || data.getModel() == 22) {
            tag = LibGlobal.getApp().getResources().getString(R.string.news_item_play);
            count = data.getPlaycount();
        }

        // A count of zero or less shows empty text; above 999999 the text is capped at "999999"
        // plus the label.
        if (count <= 0) {
            textView.setText("");
        } else if (count <= 999999) {
            textView.setText(count + tag);
        } else {
            textView.setText("999999" + tag);
        }
    }


    /**
     * 根据图片服务器裁剪图片,获取裁剪后的图片地址
     *
     * @param w   欲请求的图片的宽，单位为像素
     * @param h   欲请求的图片的高，单位为像素
     * @param url 原始的图片地址
     * @return 裁剪后的图片地址
     */
    public static String getCropImageUrl(int w, int h, String url) {
        // A null or empty url returns the empty string without calling the crop builder.
        if (url == null || TextUtils.isEmpty(url)) {
            return "";
        }
        // Passes the fixed values 1 and 70 with the requested size to LibGlobal's crop URL
        // builder.
        return LibGlobal.getInstance().getCrop_Img_Url(1, w, h, 70, url);
    }

    /**
     * 将时长（秒）转换为mm:ss样式
     *
     * @param duration
     * @return
     */
    public static String videoDurationDisplay(int duration) {
        // For example, 125 seconds gives "02:05"; minutes do not roll over into hours, so 3725
        // gives "62:05".
        int mm = duration / 60;
        int ss = duration % 60;
        return String.format(Locale.getDefault(), "%02d", mm) + ":" + String.format(Locale.getDefault(), "%02d", ss);
    }

    /**
     * 获得单例的读缓存对象
     *
     * @return
     */
    public static ReadCacheHashList getReadCacheHashList() {
        // read() never returns null, so the disk read happens only on the first call.
        if (readCacheHashList == null) {
            readCacheHashList = ReadCacheHashList.read();
        }

        return readCacheHashList;
    }

    /**
     * 获得单例的顶缓存对象
     *
     * @return
     */
    public static DiggCacheHashList getDiggCacheHashList() {
        // Same single lazy load as the read cache; changes to the returned instance persist only
        // after its save().
        if (diggCacheHashList == null) {
            diggCacheHashList = DiggCacheHashList.read();
        }

        return diggCacheHashList;
    }

    /**
     * 循环切换字号
     *
     * @param currentFontSize
     * @return
     */
    public static String changeFontCirculate(String currentFontSize) {
        // Cycles small, middle, large, x-large, then back to small; any other value yields middle,
        // and a null argument throws because equals is called on it.
        String afterFontSize = "middle";

        if (currentFontSize.equals("small"))
            afterFontSize = "middle";
        else if (currentFontSize.equals("middle"))
            afterFontSize = "large";
        else if (currentFontSize.equals("large"))
            afterFontSize = "x-large";
        else if (currentFontSize.equals("x-large"))
            afterFontSize = "small";

        return afterFontSize;
    }

    /**
     * Steps up one size and stays at x-large; unknown values yield middle.
     */
    public static String changeLargerFont(String currentFontSize) {
        String afterFontSize = "middle";

        if (currentFontSize.equals("small"))
            afterFontSize = "middle";
        else if (currentFontSize.equals("middle"))
            afterFontSize = "large";
        else if (currentFontSize.equals("large"))
            afterFontSize = "x-large";
        else if (currentFontSize.equals("x-large"))
            afterFontSize = "x-large";

        return afterFontSize;
    }

    /**
     * Steps down one size and stays at small; unknown values yield middle.
     */
    public static String changeSmallerFont(String currentFontSize) {
        String afterFontSize = "middle";

        if (currentFontSize.equals("small"))
            afterFontSize = "small";
        else if (currentFontSize.equals("middle"))
            afterFontSize = "small";
        else if (currentFontSize.equals("large"))
            afterFontSize = "middle";
        else if (currentFontSize.equals("x-large"))
            afterFontSize = "large";

        return afterFontSize;
    }

    /**
     * 指定字号并显示提示消息
     *
     * @param context
     * @param fontSize small 小号字 middle 中号字  large 大号字 x-large 超大号字
     */
    public static void showFontSizeToast(Context context, String fontSize) {
        // Switching on a null String throws NullPointerException; unrecognized values show no
        // toast.
        switch (fontSize) {
            case "small":
                ToastUtils.showToastInCenter(context, LibGlobal.getApp().getResources().getString(R.string.text_size_small));
                break;
            case "middle":
                ToastUtils.showToastInCenter(context, LibGlobal.getApp().getResources().getString(R.string.text_size_middle));
                break;
            case "large":
                ToastUtils.showToastInCenter(context, LibGlobal.getApp().getResources().getString(R.string.text_size_large));
                break;
            case "x-large":
                ToastUtils.showToastInCenter(context, LibGlobal.getApp().getResources().getString(R.string.text_size_x_large));
                break;
        }
    }

    /**
     * 用HashMap里面的参数替换正则匹配到的html内容
     *
     * @param html
     * @param map
     * @return
     */
    public static String getReplacedHtml(String html, Map map) {
        StringBuffer sb = new StringBuffer();
        // Matches markers such as <!--${title}-->, where the key is lowercase letters only and may
        // be empty.
        Pattern pattern = Pattern.compile("<!--\\$\\{([a-z]*)\\}-->");//要匹配的正则
        Matcher matcher = pattern.matcher(html);

        while (matcher.find()) {
            String keyName = matcher.group(1);

            // Markers with no map value are skipped; appendTail copies everything after the last
            // replacement, so those markers stay in the output verbatim. For example, with title
            // mapped to "Hi", "<p><!--${title}--></p>" becomes "<p>Hi</p>".
            if (map.get(keyName) != null) {
                // quoteReplacement makes any $ or \ in the value literal instead of a group
                // reference.
                String replacement = Matcher.quoteReplacement(map.get(keyName).toString());
                matcher.appendReplacement(sb, replacement);
            }
        }

        matcher.appendTail(sb);

        return sb.toString();
    }

    /**
     * 获取当前字体大小的偏好配置 ，默认middle
     *
     * @return small 小号字 middle 中号字  large 大号字 x-large 超大号字
     */
    public static String getFontSize() {
        // Reads the same textSizeType key that setFontSize writes, defaulting to middle.
        return LibGlobal.getInstance().getPreferenceConfig().getString("textSizeType", "middle");
    }

    /**
     * 指定字体大小的偏好配置
     *
     * @param fontSize small 小号字 middle 中号字  large 大号字 x-large 超大号字
     */
    public static void setFontSize(String fontSize) {
        LibGlobal.getInstance().getPreferenceConfig().setString("textSizeType", fontSize);
    }


    /**
     * 检测是否点击速度过快
     *
     * @return true 过快， false 不快
     */
    public static boolean isDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // Only accepted clicks update lastClickTime, so taps that keep arriving within 1000 ms are
        // all measured from the first accepted one; a gap of zero or less, as after the clock
        // moves back, counts as accepted.
        if (0 < timeD && timeD < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * 检测是否点击速度过快
     *
     * @return true 过快， false 不快
     */
    public static boolean isDoubleClick(int disTime) {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // Same rule as the no-argument overload, with a window of disTime milliseconds.
        if (0 < timeD && timeD < disTime) {
            return true;
        }
        lastClickTime = time;
        return false;
    }


    /**
     * 裁剪字符串为12个字符，长度超过部分以“...”代替
     *
     * @param src 数据源字符串
     * @return 裁剪后的字符串
     */
    public static String trimTo12(String src) {
        // For example, a 15-character string returns its first 12 characters plus "..."; null or
        // empty input comes back unchanged.
        if (!TextUtils.isEmpty(src) && src.length() > 12) {
            return src.substring(0, 12) + "...";
        } else {
            return src;
        }
    }

    /**
     * 用于中间缓存的数据，检测是否寻找新的新闻
     */
    private static final HashMap<String, Long> sendUpdateNewsListMap = new HashMap<>();

    /**
     * 检测 向服务器请求更新新闻功能上，两个操作的间隔。
     *
     * @return true 完成操作已经很久了，可以更新列表 false 还没到该方法的操作下一步。
     */
    public static boolean isUpdateNewsList(String mChannelId) {
        // Intended order per channel: setSendUpdateNewsListMap when a request goes out, then
        // setIsUpdateNewsListMap when it finishes, then removeSendUpdateKey to reopen the gate.
        long time = System.currentTimeMillis();
        // While a channel is marked as sent and not yet cleared, it is never allowed to refresh.
        if (sendUpdateNewsListMap.get(mChannelId) != null) {
            return false;
        } else {
            // A channel with no recorded completion may refresh immediately.
            if (isUpdateNewsListMap.get(mChannelId) == null) {
                return true;
            }
            // For example, a completion at time T gives false at T+100000 and true from T+150000
            // on; a negative gap, as after the clock moves back, also returns true.
            long timeD = time - ((isUpdateNewsListMap.get(mChannelId) == null) ? 0 : isUpdateNewsListMap.get(mChannelId));
            // true 当前时间，至少已经是上一个完成操作，的下个间隔
            return (timeD >= 150000) || (timeD <= 0);
        }
    }

    /**
     * Completion time per channel id, written by setIsUpdateNewsListMap and read by
     * isUpdateNewsList.
     */
    private static final HashMap<String, Long> isUpdateNewsListMap = new HashMap<>();

    /**
     * 记录 向服务器请求更新新闻功能 完成操作的时间。
     */
    public static void setIsUpdateNewsListMap(String mChannelId) {
        long time = System.currentTimeMillis();
        isUpdateNewsListMap.put(mChannelId, time);
    }

    /**
     * 记录 向服务器请求更新新闻功能的时间。
     */
    public static void setSendUpdateNewsListMap(String mChannelId) {
        long time = System.currentTimeMillis();
        sendUpdateNewsListMap.put(mChannelId, time);
    }

    /**
     * 向服务器请求更新新闻功能的时间，清楚缓存
     */
    public static void removeSendUpdateKey(String mChannelId) {
        sendUpdateNewsListMap.remove(mChannelId);
    }
    /**
     * 向服务器请求更新新闻功能的时间，清楚所有缓存
     */
    public static void clearSendUpdateKey() {
        sendUpdateNewsListMap.clear();
    }

    /**
     * 向服务器请求更新新闻功能完成操作的时间，清楚缓存
     */
    public static void removeIsUpdateKey(String mChannelId) {
        isUpdateNewsListMap.remove(mChannelId);
    }
    /**
     * 向服务器请求更新新闻功能完成操作的时间，清楚所有缓存
     */
    public static void clearIsUpdateKey() {
        isUpdateNewsListMap.clear();
    }

    /**
     * 评论是否关闭
     *
     * @param turnoff
     * @return
     */
    public static boolean isOffComment(long turnoff) {
        // Bit 0 of turnoff marks comments off; for example, turnoff 3 turns off both comments and
        // danmaku, and turnoff 2 turns off only danmaku.
        if ((turnoff & 1) == 1) {
            return true;
        } else
            return false;
    }

    /**
     * 弹幕是否关闭
     *
     * @param turnoff
     * @return
     */
    public static boolean isOffDanmaku(long turnoff) {
        // Bit 1 of turnoff marks danmaku off.
        if ((turnoff & 2) == 2) {
            return true;
        } else
            return false;
    }

    /**
     * 是否显示分享图标
     *
     * @return
     */
    public static boolean showShareIcon() {
        // The share icon depends only on the host app having set a share handler on
        // NewsSDK.Default.
        return NewsSDK.Default != null && NewsSDK.Default.getISocializeShare() != null;
    }

    /**
     * 是否显示收藏图标
     *
     * @return
     */
    public static boolean canShowFavoriteIcon() {
        // The favorite icon likewise requires a favorite handler on NewsSDK.Default.
        return NewsSDK.Default != null && NewsSDK.Default.getIDoFavorite() != null;
    }
    /**
     * 分享回调，通知服务器计数
     * @return
     */
    public static Subscription shareCallback(String infoId) {
        Observable <R_news_video> r_news_videoObservable = APIClient.getInstance().news_rb_share(infoId);
        // The response is observed on the main thread; the caller holds the returned Subscription
        // and can unsubscribe from it.
        return r_news_videoObservable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseServiceResponse <R_news_video>() {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    // Errors are swallowed, so a failed share count request has no visible effect.
                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }
}
