/*
 * Turns a list of ClassInfo2 objects into plain TextView rows for a subject picker; the list is
 * copied once in the constructor and cannot be replaced afterwards.
 */
package com.mirodor.classmate.teachercorrect.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirodor.classmate.teachercorrect.R;
import com.mirodor.classmate.teachercorrect.data.model.ClassInfo2;
import com.mirodor.classmate.teachercorrect.common.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 科目选择 adapter
 *
 */
public final class SubjectAdapter extends BaseAdapter
{

    // 将存放科目信息
    private List items;

    private Context context;

    public SubjectAdapter(List subjectList, Context context)
    {
        this.items = new ArrayList();
        items.addAll(subjectList);

        this.context = context;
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
        ClassInfo2 item = (ClassInfo2)items.get(position);

        // A fresh TextView is built per call and convertView is ignored, so each row starts with
        // default styling.
        TextView subjectName = new TextView(context);
        subjectName.setSingleLine(true);
        subjectName.setEllipsize(TextUtils.TruncateAt.END);

        // An id of "0" or "" marks the all-subjects entry and shows the all_subject string; getId
        // must be non-null.
        subjectName.setText((item.getId().equals("0") || item.getId().equals("")) ? context
            .getString(R.string.all_subject) : item.getName());

        // The ClassInfo2 rides on the view's tag so a selection handler can recover it.
        subjectName.setTag(item);

        // getDimension gives pixels and setTextSize(float) takes sp, hence the AppUtils.pxToSp
        // step.
        float textSize = context.getResources()
            .getDimension(R.dimen.home_subject_text_size);

        subjectName.setTextSize(AppUtils.pxToSp(context, textSize));

        return subjectName;
    }

}
