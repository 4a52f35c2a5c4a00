/*
 * Shows one row per class in the session. The class list is read from AppSession on every count,
 * item and view call, so the adapter keeps no state beyond the context.
 */
package com.mirodor.classmate.teachercorrect.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirodor.classmate.teachercorrect.AppSession;
import com.mirodor.classmate.teachercorrect.R;
import com.mirodor.classmate.teachercorrect.data.model.ClassInfo;

/**
 * 班级选择adapter
 *
 */
public final class ClassListAdapter extends BaseAdapter
{

    private Context context;

    /**
     * Shows the session's class list itself, not a copy: the login fills that list in place, and
     * the click listeners index it by position.
     */
    public ClassListAdapter(Context context)
    {
        this.context = context;
    }

    @Override
    public final int getCount()
    {
        return AppSession.getInstance().getClassList().size();
    }

    @Override
    public final Object getItem(int position)
    {
        return AppSession.getInstance().getClassList().get(position);
    }

    @Override
    public final long getItemId(int position)
    {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled row is reused when given; otherwise view_item_class is inflated with the
        // parent's layout params but not attached.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_item_class, parent, false);
        }
        ClassInfo item = (ClassInfo)getItem(position);
        ((TextView)convertView).setText(item.getName());
        return convertView;
    }

}
