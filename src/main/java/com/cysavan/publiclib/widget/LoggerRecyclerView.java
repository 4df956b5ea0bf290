/*
 * Keeps an on-screen log of at most 200 lines. The three public log methods differ only in colour.
 * add appends a Line to the adapter's list, drops the oldest line once the cap is exceeded,
 * notifies the adapter of each change and scrolls to the newest line. Each row is a plain 12sp
 * TextView built in code.
 */
package com.cysavan.publiclib.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * An on-screen log: each {@link #logI}/{@link #logW}/{@link #logE} line is added at the bottom, in white,
 * yellow or red, and the list scrolls to it.
 */
public class LoggerRecyclerView extends RecyclerView {

    private static final int MAX_LINES = 200;

    private final LogAdapter adapter = new LogAdapter();

    public LoggerRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public LoggerRecyclerView(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoggerRecyclerView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(adapter);
    }

    public void logI(String text) {
        add(text, Color.WHITE);
    }

    public void logW(String text) {
        add(text, Color.YELLOW);
    }

    public void logE(String text) {
        add(text, Color.RED);
    }

    /**
     * This changes the adapter's list and notifies it directly, so it must run on the main thread,
     * as RecyclerView requires.
     */
    private void add(String text, int color) {
        adapter.lines.add(new Line(text, color));
        if (adapter.lines.size() > MAX_LINES) {
            adapter.lines.remove(0);
            // The removal is reported before the insert so the adapter's positions match the list
            // at each step: with 201 lines, index 0 goes first and the new line then sits at 199.
            adapter.notifyItemRemoved(0);
        }
        // The index is taken after any removal, so it always points at the line just added.
        adapter.notifyItemInserted(adapter.lines.size() - 1);
        scrollToPosition(adapter.lines.size() - 1);
    }

    private static final class Line {
        final String text;
        final int color;

        Line(String text, int color) {
            this.text = text;
            this.color = color;
        }
    }

    private static final class LogAdapter extends Adapter<ViewHolder> {

        final List<Line> lines = new ArrayList<>();

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView textView = new TextView(parent.getContext());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            // Rows fill the list's width and wrap their height, so a long line breaks onto several
            // rows of text.
            textView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // ViewHolder is abstract, so an empty anonymous subclass is needed to create one.
            return new ViewHolder(textView) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            TextView textView = (TextView) holder.itemView;
            textView.setText(lines.get(position).text);
            // Colour is set on every bind, because a recycled row still carries the colour of the
            // line it showed before.
            textView.setTextColor(lines.get(position).color);
        }

        @Override
        public int getItemCount() {
            return lines.size();
        }
    }
}
