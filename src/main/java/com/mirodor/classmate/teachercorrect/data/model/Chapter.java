/*
 * Holds one chapter of a textbook: its id and name, the owning textbook's id and name, and the
 * teacher's id, all strings that start empty. A list of Section objects can be attached for use in
 * memory.
 */
package com.mirodor.classmate.teachercorrect.data.model;

import java.util.List;

/**
 * A chapter of a textbook.
 */
public class Chapter
{

    // chapter id
    private String id = "";

    // chapter name
    private String name = "";

    private String textbookId = "";

    private String textbookName = "";

    // teacher id
    private String userId = "";

    // sections of the chapter, kept in memory only
    private List<Section> sections;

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

    public String getTextbookId()
    {
        return textbookId;
    }

    public void setTextbookId(String textbookId)
    {
        this.textbookId = textbookId;
    }

    public String getTextbookName()
    {
        return textbookName;
    }

    public void setTextbookName(String textbookName)
    {
        this.textbookName = textbookName;
    }

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    /**
     * Keeps the caller's list reference itself, so later changes to that list show through here.
     * There is no getter, and sections stays null until this is called.
     */
    public void setSections(List<Section> sections)
    {
        this.sections = sections;
    }

}
