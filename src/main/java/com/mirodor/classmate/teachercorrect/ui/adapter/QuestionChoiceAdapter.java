/*
 * Feeds a list view with one row per AssignmentEntry, labelling each row with its number and
 * question type and showing a status icon and info text. The entries are copied in at construction
 * and replaced wholesale by setData, which also switches the mode string that getView uses to
 * choose between two state schemes. Rows are recycled through a QuestionChoiceHolder kept as the
 * view tag, so every branch of getView sets all three icons again rather than trusting what the
 * recycled row showed.
 */
package com.mirodor.classmate.teachercorrect.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirodor.classmate.teachercorrect.R;
import com.mirodor.classmate.teachercorrect.data.model.AssignmentEntry;
import com.mirodor.classmate.teachercorrect.data.model.AssignmentInfo;

import java.util.ArrayList;
import java.util.List;

public final class QuestionChoiceAdapter extends BaseAdapter
{

    /**
     * Rows rendered by getView; each element must be an AssignmentEntry, because getView casts
     * without checking.
     */
    private List items = new ArrayList();

    private List students;

    private AssignmentInfo assignmentInfo;

    private Context context;

    /**
     * Mode "2" selects the two-icon scheme keyed on state 11; any other value selects the
     * three-state scheme keyed on states 8 and 10. Must be non-null, since getView calls equals on
     * it.
     */
    private String mode;
    
    private String remark;

    /**
     * Copies both lists, so later changes to the caller's lists do not show here until setData.
     * listData and studentList must be non-null, because addAll throws on null.
     */
    public QuestionChoiceAdapter(Context context, List listData, List studentList, AssignmentInfo assignmentInfo, String mode)
    {
        this.items.addAll(listData);
        this.students = new ArrayList();
        students.addAll(studentList);
        this.assignmentInfo = assignmentInfo;
        this.context = context;
        this.mode = mode;
        remark = "";
    }

    /**
     * Replaces rows and mode together, then redraws; switching mode between "2" and any other
     * value changes the state scheme of every row at once.
     */
    public final void setData(List listData, String mode)
    {
        this.items.clear();
        this.items.addAll(listData);
        this.mode = mode;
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
        // Ids are plain positions, so they shift whenever setData changes the list.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        QuestionChoiceHolder holder = null;
        // First use inflates the row and caches its five views in a holder; a recycled row takes
        // the holder back from its tag and skips the lookups.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(
                R.layout.view_item_question_choice, null);
            holder = new QuestionChoiceHolder();
            holder.noStartIcon = (ImageView)convertView.findViewById(R.id.iv_viqc_nostart);
            holder.doingIcon = (ImageView)convertView.findViewById(R.id.iv_viqc_doing);
            holder.finishIcon = (ImageView)convertView.findViewById(R.id.iv_viqc_finish);
            holder.nameText = (TextView)convertView.findViewById(R.id.tv_ql_name);
            holder.infoText = (TextView)convertView.findViewById(R.id.tv_ql_info);
            convertView.setTag(holder);
        }
        else
        {
            holder = (QuestionChoiceHolder)convertView.getTag();
        }

        AssignmentEntry entry = (AssignmentEntry)items.get(position);
        // Types "1", "2" and "3" get their own labels, and any other value, unknown ones included,
        // gets the subjective-question label; for example number 4 with type "2" reads "4.多选题".
        // getType must be non-null.
        holder.nameText.setText(entry.getNumber() + "." +
            (entry.getType().equals("1") ? "单选题" : entry.getType().equals("2") ? "多选题" : entry
            .getType().equals("3") ? "多单选题" : "主观题"));

        // In mode "2" the info text is always blank; only state 11 counts as finished, and every
        // other state shows the not-started icon.
        if (mode.equals("2"))
        {
            holder.infoText.setText("");

            if (entry.getState() == 11)
            {
                holder.noStartIcon.setVisibility(View.GONE);
                holder.doingIcon.setVisibility(View.GONE);
                holder.finishIcon.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.noStartIcon.setVisibility(View.VISIBLE);
                holder.doingIcon.setVisibility(View.GONE);
                holder.finishIcon.setVisibility(View.GONE);
            }
        }
        else
        {
            // Other modes: state 8 shows not-started with blank red text, state 10 shows finished
            // with the complete string in green, and any other state shows the doing icon with the
            // entry's own display text in yellow.
            if (entry.getState() == 8)
            {
                holder.infoText.setText("");

                holder.noStartIcon.setVisibility(View.VISIBLE);
                holder.doingIcon.setVisibility(View.GONE);
                holder.finishIcon.setVisibility(View.GONE);

                holder.infoText.setTextColor(context.getResources().getColor(R.color.ac_ques_icon_red));
            }
            else if (entry.getState() == 10)
            {
                holder.infoText.setText(context
                    .getString(R.string.show_state_ques_complete));

                holder.noStartIcon.setVisibility(View.GONE);
                holder.doingIcon.setVisibility(View.GONE);
                holder.finishIcon.setVisibility(View.VISIBLE);

                holder.infoText.setTextColor(context.getResources().getColor(R.color.ac_ques_icon_green));
            }
            else
            {
                holder.infoText.setText(entry.getDisplayText());

                holder.noStartIcon.setVisibility(View.GONE);
                holder.doingIcon.setVisibility(View.VISIBLE);
                holder.finishIcon.setVisibility(View.GONE);
                
                holder.infoText.setTextColor(context.getResources().getColor(R.color.ac_ques_icon_yellow));
            }
        }

        return convertView;
    }



}
