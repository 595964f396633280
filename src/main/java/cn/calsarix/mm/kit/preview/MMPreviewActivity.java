/*
 * Pages through the images of a list of messages, one ImageView per page, starting at the tapped
 * index. The caller's UiMessages are reduced to Messages and passed as a parcelable list in the
 * intent. The title shows the current position out of the total.
 */
package cn.calsarix.mm.kit.preview;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import cn.calsarix.mm.R;
import cn.calsarix.mm.kit.WfcBaseActivity;
import cn.calsarix.mm.kit.conversation.message.model.UiMessage;
import cn.wildfirechat.message.MediaMessageContent;
import cn.wildfirechat.message.Message;

/**
 * The images of a conversation, one per page, from the one tapped; the title counts them.
 */
public class MMPreviewActivity extends WfcBaseActivity {
    private ArrayList<Message> messages;

    /**
     * current is an index into messages. Each Message is put into the intent as a parcelable.
     */
    public static void startActivity(Context context, List<UiMessage> messages, int current) {
        ArrayList<Message> list = new ArrayList<>();
        for (UiMessage message : messages) {
            list.add(message.message);
        }
        context.startActivity(new Intent(context, MMPreviewActivity.class)
                .putParcelableArrayListExtra("messages", list).putExtra("current", current));
    }

    @Override
    protected int contentLayout() {
        return R.layout.activity_mm_preview;
    }

    @Override
    protected void afterViews() {
        super.afterViews();
        messages = getIntent().getParcelableArrayListExtra("messages");
        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return messages.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Each page's key object is its own ImageView.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Every message is cast to MediaMessageContent, so the caller must pass only media
                // messages.
                MediaMessageContent content = (MediaMessageContent) messages.get(position).content;
                ImageView imageView = new ImageView(container.getContext());
                // The local file is used when its path is non-empty. Otherwise the remote URL is
                // loaded.
                Glide.with(MMPreviewActivity.this)
                        .load(TextUtils.isEmpty(content.localPath) ? content.remoteUrl : content.localPath)
                        .placeholder(R.mipmap.img_error)
                        .into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // Removes the page's view when the pager drops it, which keeps the number of live
                // ImageViews small.
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions start at 0, so position 0 of 5 shows "1/5".
                setTitle((position + 1) + "/" + messages.size());
            }
        });
        int current = getIntent().getIntExtra("current", 0);
        viewPager.setCurrentItem(current);
        // The title is also set here because the first page shown may not trigger onPageSelected.
        // For example, current 2 of 5 messages shows "3/5".
        setTitle((current + 1) + "/" + messages.size());
    }
}
