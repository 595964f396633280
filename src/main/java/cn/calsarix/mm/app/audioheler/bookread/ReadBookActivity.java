/*
 * Shows a book one page at a time. Chapters are fetched by number from a book-content endpoint and
 * split into pages of lines with Paint.breakText at the current text size, and each page is drawn
 * to a bitmap that FlipView animates. position is the zero-based index of the current chapter, so
 * the previous, current and next chapters are numbers position, position + 1 and position + 2, and
 * showPage is the page within the current one. Flip callbacks run showNext or showPre, which
 * prefetch neighbouring chapters near a chapter's edges and swap one of the two bitmaps in
 * sendPageList. They also hand the new page's text to BookReader to read aloud and save chapter
 * number and page under the book id. Day/night mode and text size are stored in the same
 * preferences and redraw the current page when changed.
 */
package cn.calsarix.mm.app.audioheler.bookread;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.audioheler.bookread.controller.BookeController;
import cn.calsarix.mm.app.audioheler.bookread.util.BookReader;
import cn.calsarix.mm.app.audioheler.bookread.view.BookSeekBar;
import cn.calsarix.mm.app.audioheler.bookread.view.FlipView;
import cn.calsarix.mm.app.audioheler.bookread.view.PaintInfo;
import cn.calsarix.mm.app.audioheler.models.BookResult;
import cn.calsarix.mm.app.utils.MesureScreen;
import cn.calsarix.mm.kit.WfcBaseActivity;
import cn.calsarix.mm.kit.net.OKHttpHelper;
import cn.calsarix.mm.kit.net.SimpleCallback;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 阅读界面
 */
public class ReadBookActivity extends WfcBaseActivity {

    @Bind(R.id.rootLinear)
    LinearLayout rootLinear;//root布局
    @Bind(R.id.flipView)
    FlipView flipView;//书本翻页动画
    @Bind(R.id.headBar)
    RelativeLayout headBar;//头布局
    @Bind(R.id.footBar)
    RelativeLayout footBar;//底部布局
    @Bind(R.id.dayIv)
    ImageView dayIv;
    @Bind(R.id.nightIv)
    ImageView nightIv;
    @Bind(R.id.barLine)
    View barLine;
    @Bind(R.id.smallTv)
    TextView smallTv;
    @Bind(R.id.largeTv)
    TextView largeTv;
    @Bind(R.id.bookSeekBar)
    BookSeekBar bookSeekBar;//字体seekbar

    /**
     * Zero-based page index within the current chapter; drawPage clamps it to that chapter's last
     * page.
     */
    public int showPage = 0;//默认展示第一页
    private boolean isAnim = false;//是否在播放动画
    /**
     * Holds two bitmaps once the first chapter has been drawn: after a forward flip [page left,
     * page reached], after a backward flip [page reached, page left]. It stays empty before that,
     * which the flip and redraw code test for.
     */
    private List<Bitmap> sendPageList = new ArrayList<>();//pageBean list: 前一页 / 当前页
    /**
     * Looked up by one-based chapter number through findBookChap; previous chapters are inserted
     * at the front and next ones appended.
     */
    private List<BookChap> chapList = new ArrayList<BookChap>();//当前书籍已加载的章节
    private PaintInfo mPaintInfo;//记录画笔..
    private BookActivity.Book intentBook;//传值的book
    /**
     * Zero-based index of the current chapter; the chapter itself is stored and requested as
     * number position + 1.
     */
    private int position;//传值的第几章
    /**
     * Pixel value of 15dp, set in setMerge and used as the left and right text margin.
     */
    private int margin = 0;//边距
    private int width = 0;
    private int heigth = 0;
    /**
     * Recomputed as the text size in pixels plus 10 before each layout and each page draw.
     */
    private int lineHeight = 10;//行高
    /**
     * Set while a request for the next chapter is pending so a second one is refused; cleared on
     * every response or failure.
     */
    public boolean isLoadingNext = false;//加载下一页
    public boolean isLoadingPre = false;//加载上一页
    private boolean isShowingToast = false;//是否正在显示吐司 防止提示频繁弹出
    private SharedPreferences sharedPreferences;
    /**
     * Seek bar progress equal to mPaintInfo.textSize - 16; the bar is reset to it when a drag
     * happens while BookReader is loading.
     */
    private int sizeProgress;//字体大小进度
    private String token, id;

    @Override
    protected void beforeViews() {
        super.beforeViews();
        // showPage from the intent lets the reader reopen at a given page; drawPage clamps it if
        // the chapter turns out shorter.
        intentBook = (BookActivity.Book) getIntent().getSerializableExtra("book");//intent传递book对象
        position = getIntent().getIntExtra("position", 0);//传递选择位置
        showPage = getIntent().getIntExtra("showPage", 0);
    }

    @Override
    protected int contentLayout() {
        return R.layout.activity_read_book;
    }

    @Override
    protected void afterViews() {
        super.afterViews();
        BookeController.getInstance().readBookActivity = ReadBookActivity.this;
        sharedPreferences = getSharedPreferences("config", MODE_PRIVATE);
        // id and token are sent with every chapter request as userid and token.
        id = sharedPreferences.getString("id", null);
        token = sharedPreferences.getString("token", null);
        setHeader();
        setToolbarHidden(View.GONE);//设置系统顶层菜单隐藏
        // The response is laid out with mPaintInfo and the screen size, which setMerge fills right
        // after this call returns.
        getChapContent();
        setMerge();
        flipView.setOnPageFlippedListener(onPageFlippedListener);
        bookSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        // The empty listener makes the footer clickable, so taps on it are consumed by the footer.
        footBar.setOnClickListener(v -> {
        });
        BookReader.getInstance().setContext(ReadBookActivity.this);
    }

    public void toNextPage() {//翻到下一页
        flipView.toNext();
    }

    /**
     * Each flip first hides the bars if shown, then returns null without changing any state while
     * BookReader is loading or before the first chapter is drawn. Otherwise it returns
     * sendPageList only when showNext or showPre moved to a new page.
     */
    FlipView.OnPageFlippedListener onPageFlippedListener = new FlipView.OnPageFlippedListener() {
        @Override
        public void onFlipStarted() {
        }

        @Override
        public List<Bitmap> onNextPageFlipped() {
            if (headBar.getVisibility() == View.VISIBLE) {
                setBarGone();
            }
            if (BookReader.getInstance().isLoading)//朗读加载中不翻页
                return null;
            if (sendPageList.size() == 0)
                return null;
            if (showNext()) return sendPageList;
            return null;
        }

        @Override
        public List<Bitmap> onPrePageFlipped() {
            if (headBar.getVisibility() == View.VISIBLE) {
                setBarGone();
            }
            if (BookReader.getInstance().isLoading)//朗读加载中不翻页
                return null;
            if (sendPageList.size() == 0)
                return null;
            if (showPre()) return sendPageList;
            return null;
        }

        @Override
        public void onFoldViewClicked() {
            // A tap on the page toggles the head and foot bars.
            setBarsAbility();
        }

        @Override
        public boolean isFirst() {
            // True only at page 0 of chapter index 0, the book's first page.
            return position == 0 && showPage == 0;
        }
    };

    SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        /**
         * 触发操作，拖动
         *
         * @param seekBar
         * @param progress
         * @param fromUser true:用户触发 false:API触发
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // A drag during BookReader loading is undone by snapping back to the last accepted
            // progress, so the size never changes mid-load.
            if (BookReader.getInstance().isLoading) {
                seekBar.setProgress(sizeProgress);
                return;
            }
            // Only user drags change the size, so setProgress calls from setMerge do not trigger a
            // relayout. Progress maps to size as 16 + progress; e.g. progress 4 gives 20, which
            // setMerge turns back into 4.
            if (fromUser) {
                //调用切换字体大小
                mPaintInfo.textSize = 16 + progress;
                // Re-lays out the current chapter at the new size before the current page is
                // redrawn from it; before the first chapter has arrived the size is only kept.
                if (sendPageList.size() == 2) {
                    // Re-lays out chapter position + 1, then draws the same page index into both
                    // slots. If the new layout has fewer pages, drawPage pulls showPage back to
                    // the last one, and that clamped page is what is read aloud and saved.
                    resetBook(position);
                    sendPageList.set(0, drawPage(position + 1, showPage));//用当前页重绘
                    sendPageList.set(1, drawPage(position + 1, showPage));//用当前页重绘
                    BookReader.getInstance().startPlay(findBookChap(position + 1).lineStrs.get(showPage).pageStr);
                    sharedPreferences.edit().putInt(intentBook.id + "position", position + 1).apply();
                    sharedPreferences.edit().putInt(intentBook.id + "showPage", showPage).apply();
                    flipView.setPrePageOver(false);
                    flipView.updateBitmapList(sendPageList);
                }
                // Saved even before any chapter is loaded, so the first layout already uses it.
                sizeProgress = progress;
                sharedPreferences.edit().putInt("bookTextSize", mPaintInfo.textSize).apply();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            //触发操作，开始拖动
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            //触发操作，拖动结束
        }
    };

    private void setMerge() {
        // mPaintInfo must exist before setDayOrNight writes its colours into it.
        mPaintInfo = new PaintInfo();
        setDayOrNight(sharedPreferences.getInt("bookDay", 0));//设置默认昼夜模式
        // If no size was saved, PaintInfo's own default size is kept.
        mPaintInfo.textSize = sharedPreferences.getInt("bookTextSize", mPaintInfo.textSize);//设置默认字体大小
        sizeProgress = mPaintInfo.textSize - 16;
        bookSeekBar.setProgress(sizeProgress);//设置字体大小进度条
        margin = MesureScreen.dip2px(ReadBookActivity.this, 15);
        // Window width and height set both the line width in porformChap and the bitmap size in
        // drawPage.
        width = MesureScreen.getWindowWidth(ReadBookActivity.this);
        heigth = MesureScreen.getWindowHeight(ReadBookActivity.this);
    }

    @OnClick(R.id.dayIv)
    void onDaySet() {
        setDayOrNight(0);
        // Both slots get the same current page, so neither shows the old colours.
        if (sendPageList.size() == 2) {//首章加载后才重绘
            sendPageList.set(0, drawPage(position + 1, showPage));//用当前页重绘
            sendPageList.set(1, drawPage(position + 1, showPage));//用当前页重绘
            flipView.setPrePageOver(false);
            flipView.updateBitmapList(sendPageList);
        }
        // Stored as the flag that setMerge passes back to setDayOrNight on the next start.
        sharedPreferences.edit().putInt("bookDay", 0).apply();
    }

    @OnClick(R.id.nightIv)
    void onNightSet() {
        setDayOrNight(1);
        if (sendPageList.size() == 2) {//首章加载后才重绘
            sendPageList.set(0, drawPage(position + 1, showPage));//用当前页重绘
            sendPageList.set(1, drawPage(position + 1, showPage));//用当前页重绘
            flipView.setPrePageOver(false);
            flipView.updateBitmapList(sendPageList);
        }
        sharedPreferences.edit().putInt("bookDay", 1).apply();
    }

    /**
     * 设置昼夜模式
     *
     * @param flag 0:昼 1:夜 默认为白天
     */
    private void setDayOrNight(int flag) {
        // Any flag other than 0 selects night. View colours change at once, while the mPaintInfo
        // colours only show on pages drawn afterwards.
        if (flag == 0) {
            int backColor = Color.parseColor("#ffffff");
            rootLinear.setBackgroundColor(backColor);
            headBar.setBackgroundColor(backColor);
            footBar.setBackgroundColor(backColor);
            barLine.setBackgroundResource(R.color.colorBack);
            dayIv.setBackgroundResource(R.drawable.shape_book_normal);
            nightIv.setBackgroundResource(R.drawable.shape_book_night);
            mPaintInfo.bgColor = Color.WHITE;
            mPaintInfo.textColor = 0x8A000000;
            smallTv.setTextColor(Color.parseColor("#444444"));
            largeTv.setTextColor(Color.parseColor("#444444"));
        } else {
            int backColor2 = Color.parseColor("#18191C");
            rootLinear.setBackgroundColor(backColor2);
            headBar.setBackgroundColor(backColor2);
            footBar.setBackgroundColor(backColor2);
            barLine.setBackgroundResource(R.color.lineBack);
            dayIv.setBackgroundResource(R.drawable.shape_book_normal2);
            nightIv.setBackgroundResource(R.drawable.shape_book_night2);
            mPaintInfo.bgColor = 0xff18191C;
            mPaintInfo.textColor = Color.WHITE;
            smallTv.setTextColor(Color.parseColor("#ffffff"));
            largeTv.setTextColor(Color.parseColor("#ffffff"));
        }
    }

    /**
     * 刷新view 上一页
     */
    private boolean showPre() {
        // At the book's first page the flip is refused with a toast.
        if (position == 0 && showPage == 0) {
            showToast("已经是第一页了");
            return false;
        }
        if (position > 0) {
            // findBookChap(position) is the previous chapter, because the current one is number
            // position + 1.
            BookChap chap = findBookChap(position);//获取上一章
            // When it is missing on page 0, only a request is sent and the flip is refused; the
            // user must flip again after it arrives.
            if (chap == null && showPage == 0) {//加载上一章
                getPreChapContent();
                return false;
            } else if (chap == null && showPage - 1 == 0) {//即将翻到本章第一页 预加载上一章
                getPreChapContent();
            }
        }

        // Example: position 2, showPage 3 draws page 2 of chapter 3, reads it and saves chapter 3,
        // page 2.
        if (showPage > 0) {//同一章向前翻页
            showPage -= 1;
            if (sendPageList.size() == 2)
                sendPageList.remove(1);
            sendPageList.add(0, drawPage(position + 1, showPage));
            BookReader.getInstance().startPlay(findBookChap(position + 1).lineStrs.get(showPage).pageStr);
            sharedPreferences.edit().putInt(intentBook.id + "position", position + 1).apply();
            sharedPreferences.edit().putInt(intentBook.id + "showPage", showPage).apply();
            return true;
        } else {//前一页与当前章节不在同一章节
            // Reached only with position > 0 and the previous chapter loaded, since the checks
            // above return otherwise. resetBook(position - 1) re-lays out chapter number position
            // at the current size before its last page is taken.
            resetBook(position - 1);//重新排版上一章
            showPage = findBookChap(position).page - 1;//跳到上一章最后一页
            if (sendPageList.size() == 2)
                sendPageList.remove(1);
            sendPageList.add(0, drawPage(position, showPage));
            BookReader.getInstance().startPlay(findBookChap(position).lineStrs.get(showPage).pageStr);
            sharedPreferences.edit().putInt(intentBook.id + "position", position).apply();
            sharedPreferences.edit().putInt(intentBook.id + "showPage", showPage).apply();
            // Decremented after drawing and saving: from chapter 3 page 0 (position 2) it shows
            // chapter 2's last page, saves chapter 2, then position becomes 1.
            position--;
            return true;
        }
    }

    private boolean showNext() {
        // chap must be loaded, because its page count decides both the prefetch and the branch
        // below.
        BookChap chap = findBookChap(position + 1);//获取当前章
        BookChap chap2 = findBookChap(position + 2);//获取下一章 用以判断是否已经加载
        // On the last page the flip is refused and a request is sent with the end-of-book toast
        // enabled; on the second to last page the next chapter is fetched silently ahead of time.
        if (chap2 == null) {//下一章未加载
            if (showPage + 1 == chap.page) {//已经是本章最后一页
                getNextChapContent(true);
                return false;
            } else if (showPage + 2 == chap.page) {//本章倒数第二页 预加载下一章
                getNextChapContent(false);
            }
        }
        // Example: a 5-page chapter at showPage 3 moves to page 4; at showPage 4 it crosses to the
        // next chapter.
        if (showPage + 1 < chap.page) {//同章翻页
            if (sendPageList.size() == 2)
                sendPageList.remove(0);
            showPage += 1;
            sendPageList.add(drawPage(position + 1, showPage));
            BookReader.getInstance().startPlay(chap.lineStrs.get(showPage).pageStr);
            sharedPreferences.edit().putInt(intentBook.id + "position", position + 1).apply();
            sharedPreferences.edit().putInt(intentBook.id + "showPage", showPage).apply();
            return true;
        } else {
            // Reached only once chapter position + 2 is loaded, because the missing case on the
            // last page returned above. That chapter is re-laid out at the current size and shown
            // from page 0.
            resetBook(position + 1);//重新排版下一章
            showPage = 0;//重置showpage
            if (sendPageList.size() == 2)
                sendPageList.remove(0);
            sendPageList.add(drawPage(position + 2, showPage));
            BookReader.getInstance().startPlay(chap2.lineStrs.get(showPage).pageStr);
            sharedPreferences.edit().putInt(intentBook.id + "position", position + 2).apply();
            sharedPreferences.edit().putInt(intentBook.id + "showPage", showPage).apply();
            // Incremented only after drawing and saving, which use the old position + 2.
            position++;
            return true;
        }
    }

    @OnClick(R.id.barBackIv)
    void onbarBackIvAciton() {
        finish();
    }

    private void setBarsAbility() {
        // Taps during a fade are ignored, so the bars never start two animations at once.
        if (isAnim) return;
        if (headBar.getVisibility() == View.VISIBLE)
            setBarGone();
        else setBarVisi();
    }

    private void setBarGone() {
        // One animation object drives both bars, and its end callback hides both and clears
        // isAnim.
        isAnim = true;
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(500);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                headBar.setVisibility(View.GONE);
                footBar.setVisibility(View.GONE);
                isAnim = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        headBar.startAnimation(alphaAnimation);
        footBar.startAnimation(alphaAnimation);
    }

    private void setBarVisi() {
        isAnim = true;
        // The bars are made visible before the fade-in starts, otherwise it could not be seen.
        headBar.setVisibility(View.VISIBLE);
        footBar.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(500);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnim = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        headBar.startAnimation(alphaAnimation);
        footBar.startAnimation(alphaAnimation);
    }

    public void showToast(String text) {
        // Each call posts a reset 2000 ms later, even when its own toast is suppressed. So once a
        // toast shows, further calls are dropped until the reset posted by that or an earlier call
        // runs, at most 2 seconds later.
        new Handler().postDelayed(() -> isShowingToast = false, 2000);
        if (isShowingToast) return;
        Toast.makeText(ReadBookActivity.this, text, Toast.LENGTH_SHORT).show();
        isShowingToast = true;
    }

    private void getChapContent() {
        // Requests chapter number position + 1. On returnCode 1 it fills both page slots from that
        // chapter; failures and other codes leave sendPageList empty, so flips stay refused.
        Map map = new HashMap();
        map.put("userid", id);
        map.put("token", token);
        map.put("CharpID", (position + 1) + "");
        map.put("id", intentBook.id);
        String url = "https://api.example/SK_Book/SearchSK_BookContent";
        OKHttpHelper.post(url, map, new SimpleCallback<BookResult>() {
                    @Override
                    public void onUiSuccess(BookResult bookResult) {
                        if (bookResult.returnCode == 1) {
                            JsonObject jsonObject = bookResult.resultdata.data;
                            String contentStr = jsonObject.get("ContentText").getAsString();
                            String chapName = jsonObject.get("ChapterText").getAsString();
                            chapList.add(porformChap(position + 1, chapName, contentStr));
                            // Clears the slots so the first chapter always starts with exactly two
                            // entries.
                            sendPageList.clear();//首次加载清空list
                            sendPageList.add(drawPage(position + 1, showPage));
                            sendPageList.add(drawPage(position + 1, showPage));
                            flipView.setPrePageOver(false);
                            flipView.updateBitmapList(sendPageList);
                            // Prefetches the next chapter silently and, except at chapter index 0,
                            // the previous one.
                            getNextChapContent(false);
                            if (position != 0)
                                getPreChapContent();
                            BookChap chap = findBookChap(position + 1);//获取当前章
                            BookReader.getInstance().startPlay(chap.lineStrs.get(showPage).pageStr);
                            sharedPreferences.edit().putInt(intentBook.id + "position", position + 1).apply();
                            sharedPreferences.edit().putInt(intentBook.id + "showPage", showPage).apply();
                        }
                    }

                    @Override
                    public void onUiFailure(int i, String s) {

                    }
                }
        );
    }

    /**
     * 加载上一章
     */
    private void getPreChapContent() {
        // While a previous-chapter request is pending, further calls only show a wait toast.
        if (isLoadingPre) {
            showToast("正在为您加载上一章，请稍等...");
            return;
        }
        Map map = new HashMap();
        map.put("userid", id);
        map.put("token", token);
        // CharpID is position, the number of the previous chapter.
        map.put("CharpID", position + "");
        map.put("id", intentBook.id);
        isLoadingPre = true;
        String url = "https://api.example/SK_Book/SearchSK_BookContent";
        OKHttpHelper.post(url, map, new SimpleCallback<BookResult>() {
                    @Override
                    public void onUiSuccess(BookResult bookResult) {
                        if (bookResult.returnCode == 1) {
                            JsonObject jsonObject = bookResult.resultdata.data;
                            String contentStr = jsonObject.get("ContentText").getAsString();
                            String chapName = jsonObject.get("ChapterText").getAsString();
                            // Laid out with the current text size and screen size before it is
                            // stored.
                            chapList.add(0, porformChap(position, chapName, contentStr));
                            isLoadingPre = false;
                        } else if (bookResult.returnCode == -1) {
                            // returnCode -1 is treated as no earlier chapter; every outcome clears
                            // isLoadingPre.
                            showToast("已经是第一页了");
                            isLoadingPre = false;
                        } else
                            isLoadingPre = false;
                    }

                    @Override
                    public void onUiFailure(int i, String s) {
                        isLoadingPre = false;
                        showToast("请检查网络");
                    }
                }
        );
    }

    /**
     * 加载下一章
     */
    private void getNextChapContent(boolean isShow) {
        // The flag is set before the request and cleared on every result, so only one next-chapter
        // request is pending at a time.
        if (isLoadingNext) {
            showToast("正在加载下一页，请稍等...");
            return;
        }
        isLoadingNext = true;
        Map map = new HashMap();
        map.put("userid", id);
        map.put("token", token);
        // Requests number position + 2, the chapter after the current one, using position at call
        // time.
        map.put("CharpID", (position + 2) + "");
        map.put("id", intentBook.id);
        String url = "https://api.example/SK_Book/SearchSK_BookContent";
        OKHttpHelper.post(url, map, new SimpleCallback<BookResult>() {
                    @Override
                    public void onUiSuccess(BookResult bookResult) {
                        if (bookResult.returnCode == 1) {
                            JsonObject jsonObject = bookResult.resultdata.data;
                            String contentStr = jsonObject.get("ContentText").getAsString();
                            String chapName = jsonObject.get("ChapterText").getAsString();
                            chapList.add(porformChap(position + 2, chapName, contentStr));
                            isLoadingNext = false;
                        } else if (bookResult.returnCode == -1) {
                            // isShow only decides whether the end-of-book toast appears; silent
                            // prefetches pass false.
                            if (isShow)
                                showToast("已经是最后一页了");
                            isLoadingNext = false;
                        } else
                            isLoadingNext = false;
                    }

                    @Override
                    public void onUiFailure(int i, String s) {
                        isLoadingNext = false;
                        showToast("请检查网络");
                    }
                }
        );
    }


    @Override
    protected void onPause() {
        // Reading aloud pauses with the activity and resumes from BookReader in onResume.
        BookReader.getInstance().pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        BookReader.getInstance().restart();
        super.onResume();
    }

    @Override
    public void finish() {
        BookReader.getInstance().stopPlay();
        // While BookReader is loading, playback is stopped but the activity stays open.
        if (BookReader.getInstance().isLoading)
            return;
        super.finish();
    }

    /**
     * 排版
     */
    private BookChap porformChap(int postion, String chapName, String contentStr) {
        // The line height comes from the current text size, so changing mPaintInfo.textSize
        // changes the page count.
        lineHeight = MesureScreen.sp2px(ReadBookActivity.this, mPaintInfo.textSize) + 10;
        BookChap bookChap = new BookChap(postion, contentStr, chapName);
        // Lines per page fit the window height minus 95dp. Example: height 1920 px, 95dp = 285 px
        // and lineHeight 64 px give (1920 - 285) / 64 = 25 lines.
        int pageLinNum = (heigth - MesureScreen.dip2px(this, 95)) / lineHeight;
        List<ChapPage> chapPageList = new ArrayList<>();

        Paint paint = getPaint();
        int pageCount = 0;
        int index = 0;
        // Each pass builds one page of exactly pageLinNum lines and advances index by the
        // characters it used.
        while (index < contentStr.length()) {
            String chapStr = contentStr.substring(index);//当前剩余字符串
            List<String> lineStr = new ArrayList<>();
            int offset = 0;//本页已排版的字符数
            for (int i = 0; i < pageLinNum; i++) {

                // breakText counts how many characters from offset fit in the width between the
                // two margins.
                int breakSize = paint.breakText(chapStr.substring(offset), true, width - (2 * margin), null);
                int endIndex = offset + breakSize;
                // After the text runs out, the remaining lines of the last page become empty
                // strings.
                if (endIndex >= chapStr.length()) {
                    endIndex = chapStr.length();
                }
                String lineString = chapStr.substring(offset, endIndex);
                offset = offset + lineString.length();
                lineStr.add(lineString);
            }
            index = index + offset;
            ChapPage chapPage = new ChapPage(pageCount, lineStr);
            chapPageList.add(chapPage);
            pageCount++;
        }
        // page and lineStrs are filled only here, after construction.
        bookChap.lineStrs = chapPageList;
        bookChap.page = chapPageList.size();
        return bookChap;
    }

    /**
     * 根据章节和页码画出bitmap
     */
    private Bitmap drawPage(int position, int showPage) {
        // position and showPage here are the parameters: a one-based chapter number and a page
        // within it, not the activity fields.
        lineHeight = MesureScreen.sp2px(ReadBookActivity.this, mPaintInfo.textSize) + 10;
        BookChap chap = findBookChap(position);
        // The bitmap is 30dp taller than the window so the footer text drawn near the bottom still
        // fits.
        Bitmap bitmap = Bitmap.createBitmap(width, heigth + MesureScreen.dip2px(this, 30), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(mPaintInfo.bgColor);
        // The first line's baseline sits 85dp from the top, below the title drawn at 45dp.
        int baseLine = MesureScreen.dip2px(ReadBookActivity.this, 85);
        List<ChapPage> chapPageList = chap.lineStrs;
        // Clamps the local page index to the last page when the chapter has fewer pages, and the
        // field showPage with it when it was past the end.
        showPage = (showPage < chapPageList.size() ? showPage : chapPageList.size() - 1);
        // Only the page at the clamped index is drawn; its title and page counter are drawn with
        // it.
        for (int i = 0; i < chapPageList.size(); i++) {
            if (i == showPage) {//绘制当前页面
                List<String> lineStr = chapPageList.get(i).lineStr;
                drawTop(canvas, chap.title, i, chapPageList.size());
                for (int j = 0; j < lineStr.size(); j++) {
                    String lineString = lineStr.get(j);
                    canvas.drawText(lineString, margin, baseLine + j * lineHeight, getPaint());
                }
                break;
            }

        }

        // The field is only lowered, never raised: e.g. a 3-page chapter with field 5 sets it to
        // 2.
        if (this.showPage >= chapPageList.size()) {
            this.showPage = showPage;
        }
        return bitmap;
    }

    /**
     * 按当前字体重新排版第pos+1章
     */
    private void resetBook(int pos) {
        // Chapter pos + 1 must already be loaded. It is rebuilt from its stored title and text at
        // the current size and put back in the same list slot.
        BookChap nextChap = findBookChap(pos + 1);
        BookChap chap = porformChap(pos + 1, nextChap.title,
                nextChap.content);
        int index = findBookChapPosition(pos + 1);
        chapList.set(index, chap);
    }

    /**
     * 根据章节查找下标
     */
    private int findBookChapPosition(int postion) {
        // Returns the list index of the chapter with this number, or chapList.size() when none
        // matches.
        int i = 0;
        for (BookChap chap : chapList) {
            if (chap.posiotion == postion) {
                return i;
            }
            i++;
        }
        return i;
    }

    /**
     * 根据章节查找BookChap
     */
    private BookChap findBookChap(int postion) {
        // Linear search by one-based chapter number; returns null when that chapter is not loaded.
        for (BookChap chap : chapList) {
            if (chap.posiotion == postion) {
                return chap;
            }
        }
        return null;
    }

    private Paint getPaint() {
        // A new Paint per call, so it always has the current size and colour from mPaintInfo.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(MesureScreen.sp2px(ReadBookActivity.this, mPaintInfo.textSize));
        paint.setColor(mPaintInfo.textColor);
        return paint;
    }

    /**
     * 画出页头和页尾
     */
    private void drawTop(Canvas canvas, String chaptName, int curPage, int pageCount) {
        // Header and footer use a fixed 12sp grey paint regardless of the reading size or mode.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(MesureScreen.sp2px(ReadBookActivity.this, 12));
        paint.setColor(Color.parseColor("#999999"));
        //画页头
        canvas.drawText(chaptName, margin, MesureScreen.dip2px(ReadBookActivity.this, 45), paint);
        //画页尾
        String pageStr = (curPage + 1) + "/" + pageCount;
        // Draws "curPage + 1/pageCount", e.g. "3/10" for index 2 of 10, 100 px left of the right
        // margin and 5dp below the window height.
        canvas.drawText(pageStr, width - margin - 100, heigth - MesureScreen.dip2px(ReadBookActivity.this, -5), paint);
    }

    /**
     * One laid-out page: index within the chapter and its lines.
     */
    class ChapPage {
        public int index;
        public List<String> lineStr;//该页的内容
        public String pageStr;

        public ChapPage(int index, List<String> lineStr) {
            this.index = index;
            this.lineStr = lineStr;
            // pageStr joins the lines with no separator and is the text given to
            // BookReader.startPlay.
            StringBuffer stringBuffer = new StringBuffer();
            for (String str : lineStr) {
                stringBuffer.append(str);
            }
            this.pageStr = stringBuffer.toString();
        }
    }

    class BookChap {
        /**
         * One-based chapter number, i.e. position + 1 for the current chapter.
         */
        public int posiotion;//第几章
        public String content;//内容
        public String title;//标题
        /**
         * page and lineStrs stay unset until porformChap fills them.
         */
        public int page;//总页数
        public List<ChapPage> lineStrs;//每页内容(分行)

        public BookChap(int posiotion, String content, String title) {
            this.posiotion = posiotion;
            this.content = content;
            this.title = title;
        }
    }
}
