/*
 * Holds one question of an assignment for the question grid: the question's id, the number shown,
 * a type code and full marks come from stored data, while state and displayText are in-memory
 * fields for how the grid shows the question. Every text field starts as the empty string rather
 * than null.
 */
package com.mirodor.classmate.teachercorrect.data.model;

/**
 * A question of an assignment.
 */
public class AssignmentEntry
{

    // question id
    private String id = "";

    // question number shown in the grid
    private String number = "";

    // "1" single choice, "2" multiple choice, "3" multiple single choice, else subjective
    private String type = "";

    // full marks
    private String score = "";

    // display state of the question grid, not stored
    private int state;

    // display text of the question grid, not stored
    private String displayText = "";

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getNumber()
    {
        return number;
    }

    public void setNumber(String number)
    {
        this.number = number;
    }

    /**
     * A new entry's type is the empty string, which falls under the subjective case of the code
     * list, the same as any code other than "1", "2" or "3".
     */
    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getScore()
    {
        return score;
    }

    public void setScore(String score)
    {
        this.score = score;
    }

    /**
     * Starts at 0 until set. Like displayText, it is never stored with the question.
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
