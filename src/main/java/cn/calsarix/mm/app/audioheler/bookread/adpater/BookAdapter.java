/*
 * Shows chapters as a RecyclerView list: each row inflates adapter_book, displays the chapter's
 * ChapterText and, when tapped, hands that chapter and its row position to the OnBookChapSelect
 * callback given at construction. The adapter reads the caller's list directly, so the caller must
 * notify the adapter after changing it.
 */
package cn.calsarix.mm.app.audioheler.bookread.adpater;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.audioheler.bookread.BookActivity;

import java.util.List;

public  class BookAdapter extends RecyclerView.Adapter<BookAdapter.BookAdapterHolder>{
    private Context context;
    private List<BookActivity.Chapter> list;
    private BookAdapter.OnBookChapSelect onBookChapSelect;
    public BookAdapter(Context context, List<BookActivity.Chapter> list,BookAdapter.OnBookChapSelect onBookChapSelect) {
        this.context=context;
        this.list=list;
        this.onBookChapSelect=onBookChapSelect;
    }

    @NonNull
    @Override
    public BookAdapterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(context).inflate(R.layout.adapter_book, null);
        return new BookAdapterHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BookAdapterHolder holder, int position) {
        // The bound position is passed along, so the click callback reports the row index as of
        // this bind.
        holder.setData(list.get(position),position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
    class BookAdapterHolder extends RecyclerView.ViewHolder{
        View itemView;
        TextView bookCapTv;
        public BookAdapterHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView=itemView;
            bookCapTv = (TextView) itemView.findViewById(R.id.bookCapTv);
        }

        @TargetApi(24)
        public void setData(BookActivity.Chapter chapter, int position) {
            bookCapTv.setText(chapter.ChapterText);
            // Each bind replaces the row's click listener, so a recycled holder always reports the
            // chapter it shows now.
            itemView.setOnClickListener(v->{
                onBookChapSelect.onSelect(chapter,position);
            });
        }
    }
    /**
     * Receives the tapped row's chapter and the position it had at bind time.
     */
    public interface OnBookChapSelect{
        void onSelect(BookActivity.Chapter chapter,int position);
    }
}
