/*
 * Holds one textbook of a subject: its id and name, the subject's id, the teacher's id, and a
 * school id and name. All are strings that start empty. A list of Chapter objects can be attached
 * for use in memory, completing the textbook, chapter and section tree with Chapter's own section
 * list.
 */
package com.mirodor.classmate.teachercorrect.data.model;

import java.util.List;

/**
 * A textbook of a subject.
 */
public class Textbook
{

    // textbook id
    private String id = "";

    // textbook name
    private String name = "";

    private String subjectId = "";

    // teacher id
    private String userId = "";

    private String schoolId = "";

    private String schoolName = "";

    // chapters of the textbook, kept in memory only
    private List<Chapter> chapters;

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

    public String getSubjectId()
    {
        return subjectId;
    }

    public void setSubjectId(String subjectId)
    {
        this.subjectId = subjectId;
    }

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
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
     * Keeps the caller's list reference, so later changes to it show through here. There is no
     * getter, and chapters stays null until this is called.
     */
    public void setChapters(List<Chapter> chapters)
    {
        this.chapters = chapters;
    }

}
