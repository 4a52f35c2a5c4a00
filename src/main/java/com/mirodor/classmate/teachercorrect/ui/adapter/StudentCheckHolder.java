/*
 * Caches a student row's checkable name view for reuse.
 */
package com.mirodor.classmate.teachercorrect.ui.adapter;

import android.widget.CheckedTextView;

final class StudentCheckHolder
{
    CheckedTextView nameView;

}
