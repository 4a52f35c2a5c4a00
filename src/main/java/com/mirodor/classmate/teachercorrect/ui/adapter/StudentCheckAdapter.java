/*
 * Drives a checkable student list: each AssignmentItem row shows a name found by matching its
 * student id against a second list of QuestionItem objects, and a tick taken from a position-keyed
 * map. The map is static, so every instance shares it, and each constructor call replaces it with
 * a fresh one. setData, selectAll and clearAll refill the map with one entry per position before
 * redrawing, and other code reads or changes it through getCheckedStates.
 */
package com.mirodor.classmate.teachercorrect.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.mirodor.classmate.teachercorrect.R;
import com.mirodor.classmate.teachercorrect.data.model.AssignmentItem;
import com.mirodor.classmate.teachercorrect.data.model.QuestionItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class StudentCheckAdapter extends BaseAdapter
{

    /**
     * Maps Integer position to Boolean checked. getView unboxes the value for each row, so every
     * position below getCount needs an entry.
     */
    private static HashMap checkedStates;

    private Context context;

    private List items = new ArrayList();
    
    private List nameSource;


    /**
     * Returns the live map rather than a copy, so changes a caller makes show on the next redraw.
     */
    public static HashMap getCheckedStates()
    {
        return StudentCheckAdapter.checkedStates;
    }

    /**
     * Adds false for positions 0 to size-1 without clearing first; setData clears beforehand so
     * keys from a longer old list do not linger.
     */
    private void initChecked()
    {
        for (int i = 0; i < items.size();i++)
        {
            StudentCheckAdapter.checkedStates.put(i, false);
        
        }
    }
    
    public final void selectAll(){
        StudentCheckAdapter.checkedStates.clear();
        
        for (int i = 0; i < items.size();i++)
        {
            StudentCheckAdapter.checkedStates.put(i, true);
        
        }
        
        this.notifyDataSetChanged();
    }

    /**
     * Creating an adapter resets the ticks seen by any other instance, since the shared map is
     * replaced here.
     */
    public StudentCheckAdapter(Context context, List listData, List nameSource)
    {
        this.items.addAll(listData);
        this.nameSource = new ArrayList();
        this.nameSource.addAll(nameSource);
        this.context = context;
        StudentCheckAdapter.checkedStates = new HashMap();
        initChecked();
    }

    public final void setData(List listData, List dataSource)
    {
        this.items.clear();
        this.items.addAll(listData);
        nameSource.clear();
        nameSource.addAll(dataSource);
        StudentCheckAdapter.checkedStates.clear();
        initChecked();
        this.notifyDataSetChanged();
    }
    
    public final void clearAll(){
        StudentCheckAdapter.checkedStates.clear();
        
        for (int i = 0; i < items.size();i++)
        {
            StudentCheckAdapter.checkedStates.put(i, false);
        
        }
        
        this.notifyDataSetChanged();
    }

    /**
     * Hands out the internal list itself; rows added to it without setData have no map entry for
     * their positions.
     */
    public final List getItems(){
        return this.items;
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
        StudentCheckHolder holder = null;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(
                R.layout.view_item_student_choice2, null);

            holder = new StudentCheckHolder();
            holder.nameView = (CheckedTextView)convertView
                .findViewById(R.id.tv_visc_stuName);

            convertView.setTag(holder);
        }
        else
        {
            holder = (StudentCheckHolder)convertView.getTag();
        }
        boolean isChecked = ((Boolean)StudentCheckAdapter.checkedStates
            .get(position)).booleanValue();

        holder.nameView.setChecked(isChecked);

        AssignmentItem item = (AssignmentItem)items.get(position);

        // Stores the item under a keyed tag beside the holder tag, so a handler can fetch the
        // row's AssignmentItem from the view without disturbing the holder.
        convertView.setTag(R.id.tv_visc_stuName, item);

        CheckedTextView nameView = holder.nameView;
        String stuId = item.getStuId();
        // look up the display name for the student id
        String stuName = "";
        // Linear search per row: the first QuestionItem whose student id matches wins. With no match,
        // the name stays empty.
        for(Iterator iter = nameSource.iterator();iter.hasNext();){
            QuestionItem qItem = (QuestionItem) iter.next();
            if(qItem.getQuestionId().equals(stuId)){
                stuName = qItem.getName();
                
                break;
            }
        }
        nameView.setText(stuName);

        return convertView;
    }



}
