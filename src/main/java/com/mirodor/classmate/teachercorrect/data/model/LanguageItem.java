/*
 * Holds one remark the teacher can attach to a corrected answer: its id, its text, a language code
 * and the teacher's id. Each starts as the empty string.
 */
package com.mirodor.classmate.teachercorrect.data.model;

/**
 * A remark the teacher can attach to a corrected answer.
 */
public class LanguageItem
{

    // remark id
    private String id = "";

    // remark text
    private String content = "";

    // "zh-cn" for Chinese remarks
    private String language = "";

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

    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    /**
     * Compared as text. The empty default differs from "zh-cn", so an unset item does not count as
     * a Chinese remark.
     */
    public String getLanguage()
    {
        return language;
    }

    public void setLanguage(String language)
    {
        this.language = language;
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
