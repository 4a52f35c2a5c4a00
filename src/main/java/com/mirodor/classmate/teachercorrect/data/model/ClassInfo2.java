/*
 * Plain holder of a subject's id, its name and the teacher's id, all strings that default to the
 * empty string rather than null.
 */
package com.mirodor.classmate.teachercorrect.data.model;

/**
 * A subject the teacher teaches.
 */
public class ClassInfo2
{

    // subject id
    private String id = "";

    // subject name
    private String name = "";

    // teacher id
    private String userId = "";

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

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

}
