/*
 * Holds one assignment given to a class as plain strings. Ids link it to the teacher, class,
 * status, subject, textbook, chapter, section and schema, beside a set of time stamps, full score,
 * file address and type. Every field starts as the empty string, so an unset value reads as ""
 * rather than null. compareTo gives the natural order, newest assignTime first, so
 * Collections.sort on a list of these yields newest-first without a separate comparator.
 */
package com.mirodor.classmate.teachercorrect.data.model;

/**
 * An assignment the teacher gave to a class.
 */
public class AssignmentInfo implements Comparable<AssignmentInfo>
{

    /**
     * Numeric-looking values such as ids, score and times are kept as text. Any arithmetic needs a
     * parse, as compareTo does for assignTime.
     */
    private String assignmentId = "";

    private String assignmentName = "";

    private String teacherId = "";

    private String classId = "";

    private String statusId = "";

    private String subjectId = "";

    private String textbookId = "";

    private String chapterId = "";

    private String sectionId = "";

    // seconds since 1970
    private String assignTime = "";

    private String createTime = "";

    private String startTime = "";

    private String finishTime = "";

    private String remindTime = "";

    private String limitTime = "";

    private String schemaId = "";

    /**
     * Kept as text. Nothing here checks that it is a number.
     */
    private String score = "";

    private String fileUrl = "";

    private String assignmentType = "";

    public String getAssignmentId()
    {
        return assignmentId;
    }

    public void setAssignmentId(String assignmentId)
    {
        this.assignmentId = assignmentId;
    }

    public String getAssignmentName()
    {
        return assignmentName;
    }

    public void setAssignmentName(String assignmentName)
    {
        this.assignmentName = assignmentName;
    }

    public String getTeacherId()
    {
        return teacherId;
    }

    public void setTeacherId(String teacherId)
    {
        this.teacherId = teacherId;
    }

    public String getClassId()
    {
        return classId;
    }

    public void setClassId(String classId)
    {
        this.classId = classId;
    }

    public String getStatusId()
    {
        return statusId;
    }

    public void setStatusId(String statusId)
    {
        this.statusId = statusId;
    }

    public String getSubjectId()
    {
        return subjectId;
    }

    public void setSubjectId(String subjectId)
    {
        this.subjectId = subjectId;
    }

    public String getTextbookId()
    {
        return textbookId;
    }

    public void setTextbookId(String textbookId)
    {
        this.textbookId = textbookId;
    }

    public String getChapterId()
    {
        return chapterId;
    }

    public void setChapterId(String chapterId)
    {
        this.chapterId = chapterId;
    }

    public String getSectionId()
    {
        return sectionId;
    }

    public void setSectionId(String sectionId)
    {
        this.sectionId = sectionId;
    }

    /**
     * compareTo parses this same text as a long, so a value set here that is not a whole-number
     * string makes sorting fail.
     */
    public String getAssignTime()
    {
        return assignTime;
    }

    public void setAssignTime(String assignTime)
    {
        this.assignTime = assignTime;
    }

    public String getCreateTime()
    {
        return createTime;
    }

    public void setCreateTime(String createTime)
    {
        this.createTime = createTime;
    }

    public String getStartTime()
    {
        return startTime;
    }

    public void setStartTime(String startTime)
    {
        this.startTime = startTime;
    }

    public String getFinishTime()
    {
        return finishTime;
    }

    public void setFinishTime(String finishTime)
    {
        this.finishTime = finishTime;
    }

    public String getRemindTime()
    {
        return remindTime;
    }

    public void setRemindTime(String remindTime)
    {
        this.remindTime = remindTime;
    }

    public String getLimitTime()
    {
        return limitTime;
    }

    public void setLimitTime(String limitTime)
    {
        this.limitTime = limitTime;
    }

    public String getSchemaId()
    {
        return schemaId;
    }

    public void setSchemaId(String schemaId)
    {
        this.schemaId = schemaId;
    }

    public String getScore()
    {
        return score;
    }

    public void setScore(String score)
    {
        this.score = score;
    }

    public String getFileUrl()
    {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl)
    {
        this.fileUrl = fileUrl;
    }

    public String getAssignmentType()
    {
        return assignmentType;
    }

    public void setAssignmentType(String assignmentType)
    {
        this.assignmentType = assignmentType;
    }

    /**
     * Newest assignTime first.
     */
    @Override
    public int compareTo(AssignmentInfo other)
    {
        // Both sides must hold a whole number. The empty default or any non-digit text makes
        // Long.parseLong throw NumberFormatException, which leaves compareTo and aborts the sort
        // in progress.
        long mine = Long.parseLong(assignTime);
        long theirs = Long.parseLong(other.assignTime);
        // The comparison is reversed. For mine 200 and theirs 100 it returns -1, so this item
        // sorts ahead of the older one, and equal times give 0. Using conditionals instead of
        // returning a difference keeps two large longs from overflowing the int result.
        return mine > theirs ? -1 : (mine < theirs ? 1 : 0);
    }

}
