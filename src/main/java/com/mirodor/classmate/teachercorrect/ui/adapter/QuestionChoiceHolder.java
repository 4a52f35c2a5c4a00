/*
 * Caches one question row's three status icons and two text views for reuse.
 */
package com.mirodor.classmate.teachercorrect.ui.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class QuestionChoiceHolder
{
    ImageView noStartIcon;

    ImageView doingIcon;

    ImageView finishIcon;

    TextView nameText;

    TextView infoText;
}
