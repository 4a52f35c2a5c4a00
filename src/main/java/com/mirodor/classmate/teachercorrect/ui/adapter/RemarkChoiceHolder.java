/*
 * Caches a remark row's text view for reuse.
 */
package com.mirodor.classmate.teachercorrect.ui.adapter;

import android.widget.TextView;

final class RemarkChoiceHolder
{
    TextView nameText;
}
