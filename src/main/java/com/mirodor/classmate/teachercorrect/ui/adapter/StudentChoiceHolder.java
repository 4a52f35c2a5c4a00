/*
 * Caches a student row's five status icons plus name and info text views for reuse.
 */
package com.mirodor.classmate.teachercorrect.ui.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class StudentChoiceHolder
{
    ImageView newIcon;

    ImageView waitIcon;

    ImageView doingIcon;

    ImageView finishIcon;

    ImageView emptyIcon;

    TextView nameText;

    TextView infoText;

}
