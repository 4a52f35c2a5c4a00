/*
 * Holds one student of the teacher's classes, despite the class name. questionId carries the
 * student id and userId the teacher's id, beside the student's name, class, class name and gender.
 * state and displayText are in-memory fields for how the student grid shows this student. Text
 * fields start empty and state starts at 0. ClassInfo keeps its students as a list of these.
 */
package com.mirodor.classmate.teachercorrect.data.model;

/**
 * A student of one of the teacher's classes.
 * questionId holds the student id; userId holds the teacher id.
 */
public class QuestionItem
{

    // student id
    private String questionId = "";

    // student name
    private String name = "";

    // teacher id
    private String userId = "";

    private String classId = "";

    private String className = "";

    private String gender = "";

    // display state of the student grid, not stored
    private int state;

    // display text of the student grid, not stored
    private String displayText = "";

    /**
     * Returns the student id, not a question id. Code that reads this for a student must use this
     * getter, as there is no field named for the student.
     */
    public String getQuestionId()
    {
        return questionId;
    }

    public void setQuestionId(String questionId)
    {
        this.questionId = questionId;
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

    public String getClassId()
    {
        return classId;
    }

    public void setClassId(String classId)
    {
        this.classId = classId;
    }

    public String getClassName()
    {
        return className;
    }

    public void setClassName(String className)
    {
        this.className = className;
    }

    public String getGender()
    {
        return gender;
    }

    public void setGender(String gender)
    {
        this.gender = gender;
    }

    /**
     * Starts at 0, like the state of AssignmentEntry. It is never stored with the student.
     */
    public int getState()
    {
        return state;
    }

    public void setState(int state)
    {
        this.state = state;
    }

    public String getDisplayText()
    {
        return displayText;
    }

    public void setDisplayText(String displayText)
    {
        this.displayText = displayText;
    }

}
