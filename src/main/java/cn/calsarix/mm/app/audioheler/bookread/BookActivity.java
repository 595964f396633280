/*
 * Shows one book: a header with its introduction above a one-column list of its chapters, under a
 * part with its cover and details, with two tabs that scroll to the introduction or the list.
 * beforeViews builds the Book from the JSON in the starting intent. If a reading place for that
 * book was saved in the "config" preferences, it opens ReadBookActivity there at once. afterViews
 * fills the views from that Book, so it relies on beforeViews having run first. Tapping a chapter
 * opens ReadBookActivity at that chapter, and scrolling keeps the tab highlight in step with the
 * screen.
 */
package cn.calsarix.mm.app.audioheler.bookread;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.OnClick;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.audioheler.bookread.adpater.BookAdapter;
import cn.calsarix.mm.app.audioheler.bookread.controller.BookeController;
import cn.calsarix.mm.app.view.adapter.HeaderViewAdapter;
import cn.calsarix.mm.kit.GlideApp;
import cn.calsarix.mm.kit.WfcBaseActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BookActivity extends WfcBaseActivity {

    @Bind(R.id.introTv)
    TextView introTv;
    @Bind(R.id.directoryTv)
    TextView directoryTv;
    @Bind(R.id.titleTv)
    TextView titleTv;
    @Bind(R.id.authorTv)
    TextView authorTv;
    @Bind(R.id.chapterTv)
    TextView chapterTv;
    @Bind(R.id.wordNumTv)
    TextView wordNumTv;
    @Bind(R.id.imgIv)
    ImageView imgIv;
    @Bind(R.id.recyclerView)
    PullLoadMoreRecyclerView recyclerView;

    private int page = 1;
    private BookAdapter adapter;
    private List<Chapter> datas = new ArrayList<>();
    private String action_say;
    private String response_data;
    private HeaderViewAdapter headerViewAdapter;
    private Book book;

    @Override
    protected void beforeViews() {
        super.beforeViews();
        action_say = getIntent().getStringExtra("action_say");
        response_data = getIntent().getStringExtra("response_data");
        // response_data must be JSON whose "data" object holds the book; Gson matches its keys to
        // the Book field names exactly, case included.
        JsonObject jsonObject = new Gson().fromJson(response_data, JsonObject.class);
        book = new Gson().fromJson(jsonObject.getAsJsonObject("data"), Book.class);
        datas.addAll(book.Chapterlist);
        SharedPreferences config  = getSharedPreferences("config", Context.MODE_PRIVATE);
        // Keys are the book id followed by "position" or "showPage", e.g. "12position"; both at
        // their default 0 means no saved place, and nothing is opened.
        int showPosition = config.getInt(book.id+"position", 0);
        int showPage = config.getInt(book.id+"showPage", 0);
        if (showPage != 0 || showPosition != 0){
            // 跳转到上次阅读的位置
            Intent intent = new Intent(this, ReadBookActivity.class);
            intent.putExtra("book", book);
            // The stored position is one higher than the chapter index sent, so a stored 3 opens
            // the chapter at index 2.
            intent.putExtra("position", showPosition - 1);
            intent.putExtra("showPage", showPage);
            startActivity(intent);
        }
    }


    @Override
    protected int contentLayout() {
        return R.layout.activity_book;
    }

    @Override
    protected void afterViews() {
        super.afterViews();
        setTitle("阅读");
        // The controller singleton keeps a reference to this activity so other code can reach it.
        BookeController.getInstance().bookActivity = this;
        setSelect(introTv.getId());

        setView();


        adapter = new BookAdapter(this, datas, onBookChapSelect);
        headerViewAdapter = new HeaderViewAdapter(adapter);
        // With one header added, adapter position 0 is the introduction and chapter i sits at i +
        // 1, which is why directoryAcion scrolls to 1 and the scroll listener compares with 1.
        headerViewAdapter.addHeaderView(getHeaderView());
        recyclerView.setAdapter(headerViewAdapter);

        recyclerView.setGridLayout(1);
        recyclerView.setPullRefreshEnable(false);
        // Refresh is disabled and both callbacks only end the loading indicator, so all chapters
        // come from the book at once and no further pages are loaded.
        recyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                recyclerView.setPullLoadMoreCompleted();
            }

            @Override
            public void onLoadMore() {
                recyclerView.setPullLoadMoreCompleted();
            }
        });
        recyclerView.getRecyclerView().setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The cast assumes the list's layout manager is a LinearLayoutManager or a
                // subclass of it.
                int firstPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                // Position 0 is the header, so the intro tab stays selected until the header has
                // scrolled fully off the top.
                if (firstPosition < 1) {
                    setSelect(introTv.getId());
                } else {
                    setSelect(directoryTv.getId());
                }
                Log.d("showPositon", "position");
            }
        });
    }

    private View getHeaderView() {
        View view = LayoutInflater.from(this).inflate(R.layout.view_book_head, null);

        TextView contentTv = view.findViewById(R.id.contentTv);
        // Concatenating with "" turns a null introduction into the text "null" instead of failing.
        contentTv.setText("" + book.Introduce);
        return view;
    }


    @OnClick(R.id.introTv)
    void introAcion() {
        smoothMoveToPosition(recyclerView.getRecyclerView(), 0);
    }


    @OnClick(R.id.directoryTv)
    void directoryAcion() {
        smoothMoveToPosition(recyclerView.getRecyclerView(), 1);
    }

    /**
     * 滚动到指定位置
     */
    private void smoothMoveToPosition(RecyclerView mRecyclerView, final int position) {
        // 第一个可见位置
        int firstItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(0));
        // 最后一个可见位置
        int lastItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1));

        if (position < firstItem) {
            // 第一种可能:跳转位置在第一个可见位置之前
            mRecyclerView.smoothScrollToPosition(position);
        } else if (position <= lastItem) {
            // 第二种可能:跳转位置在第一个可见位置之后
            int movePosition = position - firstItem;
            // movePosition indexes the attached children, so it must lie in 0 to getChildCount() -
            // 1.
            if (movePosition >= 0 && movePosition < mRecyclerView.getChildCount()) {
                // Scrolling by the child's top brings it to the list's top edge: with the first
                // visible item at 0 and item 1 at top 420 px, movePosition is 1 and the list
                // scrolls by 420.
                int top = mRecyclerView.getChildAt(movePosition).getTop();
                mRecyclerView.smoothScrollBy(0, top);
            }
        } else {
            // 第三种可能:跳转位置在最后可见项之后
            mRecyclerView.smoothScrollToPosition(position);
        }
    }

    private void setView() {
        titleTv.setText(book.BookName);
        authorTv.setText("作者:" + book.Author + "   分类:" + book.TypeName);
        chapterTv.setText("章节:" + book.ChapterCount);
        // If the cover fails to load, the book_icon image is shown instead.
        GlideApp.with(this)
                .load(book.Image)
                .error(R.mipmap.book_icon)
                .into(imgIv);
    }

    /**
     * Any id other than introTv's selects the directory tab; the chosen tab turns black and bold,
     * the other turns promote_text2 and regular.
     */
    private void setSelect(int id) {
        if (id == introTv.getId()) {
            introTv.setSelected(true);
            introTv.setTextColor(getResources().getColor(R.color.black));
            setBold(true, introTv);

            directoryTv.setSelected(false);
            directoryTv.setTextColor(getResources().getColor(R.color.promote_text2));
            setBold(false, directoryTv);
        } else {
            directoryTv.setSelected(true);
            directoryTv.setTextColor(getResources().getColor(R.color.black));
            setBold(true, directoryTv);

            introTv.setSelected(false);
            introTv.setTextColor(getResources().getColor(R.color.promote_text2));
            setBold(false, introTv);
        }
    }

    private void setBold(boolean isBold, TextView textView) {
        // Fake bold thickens the glyphs through the Paint without changing the typeface.
        textView.getPaint().setFakeBoldText(isBold);
    }


    /**
     * Unlike the resume path in beforeViews, no showPage extra is sent, and position is passed
     * exactly as the adapter reports it.
     */
    BookAdapter.OnBookChapSelect onBookChapSelect = new BookAdapter.OnBookChapSelect() {
        @Override
        public void onSelect(Chapter chapter, int position) {
            Intent intent = new Intent(BookActivity.this, ReadBookActivity.class);
            intent.putExtra("book", book);
            intent.putExtra("position", position);
            startActivity(intent);
        }
    };

    /**
     * Serializable so it can travel to ReadBookActivity as an intent extra.
     */
    public class Book implements Serializable {
        public String id;
        public String BookName;
        public String Author;
        public String TypeName;
        public String FontCount;
        public String ChapterCount;
        public String Image;
        public String Introduce;
        public List<Chapter> Chapterlist;
    }

    public class Chapter implements Serializable {
        public String ChapId;
        public String ChapterText;
    }
}
