/*
 * Renders QuestionItem rows with a name plus one of five status icons and a matching info text and
 * color. getView reads each item's state, maps it to a display state and hands that to showState,
 * which sets all five icons and the text in one place. The item list and the mode string come from
 * the constructor and are replaced together by setData. Rows are recycled through a
 * StudentChoiceHolder kept as the view tag.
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
import com.mirodor.classmate.teachercorrect.data.model.AssignmentInfo;
import com.mirodor.classmate.teachercorrect.data.model.QuestionItem;

import java.util.ArrayList;
import java.util.List;

public final class StudentChoiceAdapter extends BaseAdapter
{

    /**
     * Each element must be a QuestionItem; getView casts without a check.
     */
    private List items = new ArrayList();

    private AssignmentInfo assignmentInfo;

    private Context context;

    private String lastMode;

    /**
     * Only consulted for item state 2, where "0" and "1" draw the row and any other value leaves
     * the row untouched.
     */
    private String mode;

    public StudentChoiceAdapter(Context context, List listData, AssignmentInfo assignmentInfo, String mode)
    {
        this.items.addAll(listData);
        this.assignmentInfo = assignmentInfo;
        this.context = context;
        this.mode = mode;
        this.lastMode = "0";
    }

    /**
     * Takes a display state, not an item state. Each handled branch sets every icon because
     * recycled rows keep the previous row's visibility; a value outside 0 to 7 changes nothing, so
     * the row keeps whatever it showed last.
     */
    private void showState(int state, StudentChoiceHolder holder)
    {
        if (state == 0)
        {
            holder.newIcon.setVisibility(View.VISIBLE);
            holder.waitIcon.setVisibility(View.GONE);
            holder.doingIcon.setVisibility(View.GONE);
            holder.finishIcon.setVisibility(View.GONE);
            holder.emptyIcon.setVisibility(View.GONE);

            holder.infoText.setText(context.getResources().getText(
                R.string.show_state_new_come));
            holder.infoText.setTextColor(context.getResources().getColor(
                R.color.ac_body_red));
        }
        else if (state == 1)
        {
            holder.newIcon.setVisibility(View.GONE);
            holder.waitIcon.setVisibility(View.VISIBLE);
            holder.doingIcon.setVisibility(View.GONE);
            holder.finishIcon.setVisibility(View.GONE);
            holder.emptyIcon.setVisibility(View.GONE);

            holder.infoText.setText(context.getResources().getText(
                R.string.show_state_wait_send_back));
            holder.infoText.setTextColor(context.getResources().getColor(
                R.color.ac_body_green));
        }
        else if (state == 2)
        {
            // State 2 sets only the icons and the yellow color; its text comes from the caller,
            // which sets the display text before calling here.
            holder.newIcon.setVisibility(View.GONE);
            holder.waitIcon.setVisibility(View.GONE);
            holder.doingIcon.setVisibility(View.VISIBLE);
            holder.finishIcon.setVisibility(View.GONE);
            holder.emptyIcon.setVisibility(View.GONE);

            holder.infoText.setTextColor(context.getResources().getColor(
                R.color.ac_body_yellow));
        }
        else if (state == 3)
        {
            // States 3 and 4 share the finish icon and grey color and differ only in the string
            // shown.
            holder.newIcon.setVisibility(View.GONE);
            holder.waitIcon.setVisibility(View.GONE);
            holder.doingIcon.setVisibility(View.GONE);
            holder.finishIcon.setVisibility(View.VISIBLE);
            holder.emptyIcon.setVisibility(View.GONE);

            holder.infoText.setText(context.getResources().getText(
                R.string.show_state_send_back));
            holder.infoText.setTextColor(context.getResources().getColor(
                R.color.ac_body_grey));
        }
        else if (state == 4)
        {
            holder.newIcon.setVisibility(View.GONE);
            holder.waitIcon.setVisibility(View.GONE);
            holder.doingIcon.setVisibility(View.GONE);
            holder.finishIcon.setVisibility(View.VISIBLE);
            holder.emptyIcon.setVisibility(View.GONE);

            holder.infoText.setText(context.getResources().getText(
                R.string.show_state_ques_complete));
            holder.infoText.setTextColor(context.getResources().getColor(
                R.color.ac_body_grey));
        }
        else if (state == 5)
        {
            // State 5 shows the empty icon and blanks the text but leaves the text color as it
            // was.
            holder.newIcon.setVisibility(View.GONE);
            holder.waitIcon.setVisibility(View.GONE);
            holder.doingIcon.setVisibility(View.GONE);
            holder.finishIcon.setVisibility(View.GONE);
            holder.emptyIcon.setVisibility(View.VISIBLE);

            holder.infoText.setText("");
        }
        else if (state == 6)
        {
            // State 6 reuses the wait icon and green color of state 1 with a different string.
            holder.newIcon.setVisibility(View.GONE);
            holder.waitIcon.setVisibility(View.VISIBLE);
            holder.doingIcon.setVisibility(View.GONE);
            holder.finishIcon.setVisibility(View.GONE);
            holder.emptyIcon.setVisibility(View.GONE);

            holder.infoText.setText(context.getResources().getText(
                R.string.show_state_can_check));
            holder.infoText.setTextColor(context.getResources().getColor(
                R.color.ac_body_green));
        }
        else if (state == 7)
        {
            // State 7 reuses the finish icon and grey color of states 3 and 4 with the
            // can-download string.
            holder.newIcon.setVisibility(View.GONE);
            holder.waitIcon.setVisibility(View.GONE);
            holder.doingIcon.setVisibility(View.GONE);
            holder.finishIcon.setVisibility(View.VISIBLE);
            holder.emptyIcon.setVisibility(View.GONE);

            holder.infoText.setText(context.getResources().getText(
                R.string.show_state_can_download));
            holder.infoText.setTextColor(context.getResources().getColor(
                R.color.ac_body_grey));
        }
    }


    /**
     * Replaces rows and mode together and redraws; the list is copied into the adapter's own list,
     * so the caller may reuse listData.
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
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        StudentChoiceHolder holder = null;
        // First use inflates the row and looks up all seven views once; recycled rows take them
        // back from the tag.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(
                R.layout.view_item_student_choice, null);
            holder = new StudentChoiceHolder();

            holder.newIcon = (ImageView)convertView
                .findViewById(R.id.iv_visc_bodynew);
            holder.waitIcon = (ImageView)convertView
                .findViewById(R.id.iv_visc_bodywait);
            holder.doingIcon = (ImageView)convertView
                .findViewById(R.id.iv_visc_bodydoing);
            holder.finishIcon = (ImageView)convertView
                .findViewById(R.id.iv_visc_bodyfinish);
            holder.emptyIcon = (ImageView)convertView
                .findViewById(R.id.iv_visc_bodyempty);

            holder.nameText = (TextView)convertView.findViewById(R.id.tv_sl_name);
            holder.infoText = (TextView)convertView.findViewById(R.id.tv_sl_info);

            convertView.setTag(holder);
        }
        else
        {
            holder = (StudentChoiceHolder)convertView.getTag();
        }

        QuestionItem item = (QuestionItem)items.get(position);

        // The name is set for every row, whatever its state.
        holder.nameText.setText(item.getName());

        // Item states 0, 1, 3, 4 and 5 pass straight through as display states, while state 2
        // depends on mode.
        if (item.getState() == 0)
        {
            showState(0, holder);
        }
        else if (item.getState() == 1)
        {
            showState(1, holder);
        }
        else if (item.getState() == 2)
        {
            // Both mode branches do the same thing: put the item's own display text in place, then
            // show the doing icon in yellow. mode must be non-null here.
            if (mode.equals("1"))
            {
                holder.infoText.setText(item.getDisplayText());
                showState(2, holder);
            }
            else if (mode.equals("0"))
            {
                holder.infoText.setText(item.getDisplayText());
                showState(2, holder);
            }
        }
        else if (item.getState() == 3)
        {
            showState(3, holder);
        }
        else if (item.getState() == 4)
        {
            showState(4, holder);
        }
        else if (item.getState() == 5)
        {
            showState(5, holder);
        }
        // item states 7 and 6 map to display states 6 and 7
        else if (item.getState() == 7)
        {
            // For example an item in state 7 gets the wait icon, the can-check string and green
            // text.
            showState(6, holder);
        }
        else if (item.getState() == 6)
        {
            // An item in state 6 gets the finish icon, the can-download string and grey text.
            showState(7, holder);
        }

        return convertView;
    }

}
