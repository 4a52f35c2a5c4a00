/*
 * Turns a list of Textbook objects into plain TextView rows for a textbook picker, with setData
 * swapping the list and redrawing.
 */
package com.mirodor.classmate.teachercorrect.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirodor.classmate.teachercorrect.R;
import com.mirodor.classmate.teachercorrect.data.model.Textbook;
import com.mirodor.classmate.teachercorrect.common.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 课本选择adapter
 *
 */
public final class TextbookAdapter extends BaseAdapter
{

    // 存放书本信息
    private List items;

    private Context context;

    public TextbookAdapter(List textbookList, Context context)
    {
        this.items = new ArrayList();
        items.addAll(textbookList);

        this.context = context;
    }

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
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        // The cast needs every element to be a Textbook; a new TextView is built on each call and
        // convertView is ignored.
        Textbook item = (Textbook)items.get(position);

        TextView subjectName = new TextView(context);
        subjectName.setSingleLine(true);
        subjectName.setEllipsize(TextUtils.TruncateAt.END);

        // Only an id of exactly "0" shows the all_textbook string; an empty id, unlike in the
        // section and subject pickers, shows the item's name. getId must be non-null.
        subjectName
            .setText(item.getId().equals("0") ? context.getString(R.string.all_textbook)
            : item.getName());

        // The Textbook is kept as the tag so a selection handler can read it back from the view.
        subjectName.setTag(item);

        // The dimension is read in pixels and setTextSize(float) takes sp, so it passes through
        // AppUtils.pxToSp.
        float textSize = context.getResources()
            .getDimension(R.dimen.home_subject_text_size);

            subjectName.setTextSize(AppUtils.pxToSp(context, textSize));

        return subjectName;
    }

}
