/*
 * Lists chapters in a selection list. Each row is a single-line TextView carrying its Chapter as
 * tag. setData swaps the contents of the adapter's own list and notifies the view.
 */
package com.mirodor.classmate.teachercorrect.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirodor.classmate.teachercorrect.R;
import com.mirodor.classmate.teachercorrect.data.model.Chapter;
import com.mirodor.classmate.teachercorrect.common.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 章节选择adapter
 *
 */
public final class ChapterAdapter extends BaseAdapter
{

    // 存放章节信息
    private List items;

    /**
     * Adapter for chapter choices, each shown as a single-line text view.
     */
    private Context context;

    public ChapterAdapter(List chapterList, Context context)
    {
        // The chapters are copied into a list the adapter owns, so later changes to the caller's
        // list show only after setData.
        this.items = new ArrayList();
        items.addAll(chapterList);

        this.context = context;
    }

    /**
     * Replaces all chapters and redraws.
     */
    public final void setData(List listData)
    {
        this.items.clear();
        this.items.addAll(listData);
        this.notifyDataSetChanged();
    }

    @Override
    public final int getCount()
    {
        return items.size();
    }

    @Override
    public final Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position)
    {
        // The row id is the position, not the chapter id; callers get the chapter from getItem or
        // from the row's tag.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        // A new TextView is built on every call. convertView is ignored, so rows are never
        // recycled.
        Chapter item = (Chapter)items.get(position);

        TextView subjectName = new TextView(context);
        // One line with an ellipsis at the end keeps a long chapter name from making the row
        // taller.
        subjectName.setSingleLine(true);
        subjectName.setEllipsize(TextUtils.TruncateAt.END);

        // An id of "0" or "" shows the all_chapter2 label instead of the name. getId() must not
        // return null.
        subjectName.setText((item.getId().equals("0") || item.getId().equals("")) ? context
            .getString(R.string.all_chapter2) : item.getName());

        // The Chapter is kept on the view so it can be read back from the chosen row.
        subjectName.setTag(item);

        // The dimension is read from resources again for every row drawn.
        float textSize = context.getResources()
            .getDimension(R.dimen.home_subject_text_size);

        // getDimension returns pixels, while setTextSize(float) expects sp, hence the conversion.
        subjectName.setTextSize(AppUtils.pxToSp(context, textSize));

        return subjectName;
    }

}
