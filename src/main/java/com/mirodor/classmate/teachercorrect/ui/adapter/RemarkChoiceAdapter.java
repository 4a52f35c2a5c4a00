/*
 * Shows a list of LanguageItem entries as rows holding each item's content text. The list is
 * copied once in the constructor and there is no method to replace it, so new data needs a new
 * adapter.
 */
package com.mirodor.classmate.teachercorrect.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirodor.classmate.teachercorrect.R;
import com.mirodor.classmate.teachercorrect.data.model.LanguageItem;

import java.util.ArrayList;
import java.util.List;

public final class RemarkChoiceAdapter extends BaseAdapter
{

    private List items;

    private Context context;

    public RemarkChoiceAdapter(Context context, List data)
    {
        this.items = new ArrayList();

        this.items.addAll(data);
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
        // Inflates the row and caches its text view on first use; recycled rows take the
        // RemarkChoiceHolder back from the tag.
        RemarkChoiceHolder holder = null;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(
                R.layout.view_item_remark_choice2, null);

            holder = new RemarkChoiceHolder();
            holder.nameText = (TextView)convertView.findViewById(R.id.tv_virc_name);
            convertView.setTag(holder);
        }
        else
        {
            holder = (RemarkChoiceHolder)convertView.getTag();
        }

        // Elements must be LanguageItem; anything else fails this cast.
        LanguageItem item = (LanguageItem)items.get(position);
        holder.nameText.setText(item.getContent());

        return convertView;
    }



}
