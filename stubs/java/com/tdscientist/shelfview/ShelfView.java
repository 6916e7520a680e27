// Stand-in for the ShelfView library (com.tdscientist.shelfview): a scrolling list of BookModel rows.
package com.tdscientist.shelfview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ShelfView extends ScrollView {
    // Covers are loaded from the BookModel's URL.
    public static final String BOOK_SOURCE_URL = "url";

    private static final int[] CLICKABLE_IDS = {R.id.book_cover, R.id.btn_info, R.id.btn_favorite,
            R.id.btn_download, R.id.btn_delete, R.id.btn_share};

    public interface BookClickListener {
        void onBookClicked(int position, View view, String bookId, String bookTitle);
    }

    private final LinearLayout rows;
    private BookClickListener listener;

    public ShelfView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows);
    }

    public void setOnBookClicked(BookClickListener listener) {
        this.listener = listener;
    }

    /**
     * The source argument is ignored here, so every cover loads as a URL, whereas ShelfView uses
     * it to choose how covers are loaded.
     */
    public void loadData(ArrayList<BookModel> books, String source) {
        rows.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < books.size(); i++) {
            final int position = i;
            final BookModel book = books.get(i);
            View row = inflater.inflate(R.layout.shelfview_row, rows, false);

            ImageView cover = row.findViewById(R.id.book_cover);
            Picasso.get().load(book.coverUrl).fit().centerCrop().into(cover);
            ((TextView) row.findViewById(R.id.shelfview_title)).setText(book.bookTitle);
            ((TextView) row.findViewById(R.id.shelfview_type)).setText(book.type);
            ((TextView) row.findViewById(R.id.shelfview_scholar)).setText(book.scholar);
            row.findViewById(R.id.shelfview_new).setVisibility(book.isNew ? VISIBLE : GONE);
            row.findViewById(R.id.btn_favorite).setBackgroundResource(
                    book.favorite ? R.drawable.shelfview_star_on : R.drawable.shelfview_star_off);
            row.findViewById(R.id.btn_download).setVisibility(book.downloaded ? GONE : VISIBLE);
            row.findViewById(R.id.btn_delete).setVisibility(book.downloaded ? VISIBLE : GONE);
            row.findViewById(R.id.btn_share).setVisibility(book.downloaded ? VISIBLE : GONE);

            OnClickListener click = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onBookClicked(position, v, book.bookId, book.bookTitle);
                    }
                }
            };
            for (int id : CLICKABLE_IDS) {
                row.findViewById(id).setOnClickListener(click);
            }
            rows.addView(row);
        }
    }
}
