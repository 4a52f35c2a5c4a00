/*
 * Holds one class the teacher teaches: its id, name, teacher, school and whether it is the current
 * class. A list of the class's students, each a QuestionItem, can be attached in memory. Text
 * fields start empty and selected starts false.
 */
package com.mirodor.classmate.teachercorrect.data.model;

import java.util.List;

/**
 * A class taught by the teacher.
 */
public class ClassInfo
{

    // class id
    private String id = "";

    // class name
    private String name = "";

    private String teacherId = "";

    // the class chosen as current, stored with the row
    private boolean selected;

    private String schoolId = "";

    private String schoolName = "";

    // students of the class, kept in memory only
    private List<QuestionItem> students;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getTeacherId()
    {
        return teacherId;
    }

    public void setTeacherId(String teacherId)
    {
        this.teacherId = teacherId;
    }

    /**
     * Defaults to false. Nothing here keeps more than one ClassInfo from being marked selected, so
     * holding a single current class is left to the code that sets it.
     */
    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    public String getSchoolId()
    {
        return schoolId;
    }

    public void setSchoolId(String schoolId)
    {
        this.schoolId = schoolId;
    }

    public String getSchoolName()
    {
        return schoolName;
    }

    public void setSchoolName(String schoolName)
    {
        this.schoolName = schoolName;
    }

    /**
     * Stores the given list reference with no copy and no getter. students stays null until this
     * is called.
     */
    public void setStudents(List<QuestionItem> students)
    {
        this.students = students;
    }

}
