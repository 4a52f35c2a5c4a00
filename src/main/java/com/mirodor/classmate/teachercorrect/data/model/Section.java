/*
 * Holds one section of a chapter: its id and name, the owning chapter's id and name, and the
 * teacher's id. All are strings that start empty, and nothing links a Section back to a Chapter
 * object except chapterId.
 */
package com.mirodor.classmate.teachercorrect.data.model;

/**
 * A section of a chapter.
 */
public class Section
{

    // section id
    private String id = "";

    // section name
    private String name = "";

    private String chapterId = "";

    private String chapterName = "";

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

    public String getChapterId()
    {
        return chapterId;
    }

    public void setChapterId(String chapterId)
    {
        this.chapterId = chapterId;
    }

    public String getChapterName()
    {
        return chapterName;
    }

    public void setChapterName(String chapterName)
    {
        this.chapterName = chapterName;
    }

    /**
     * The teacher's id, the same meaning userId has in Chapter and Textbook. It is empty until
     * set.
     */
    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

}
