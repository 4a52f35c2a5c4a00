/*
 * Holds one student's copy of an assignment as kept on the device, with 26 string fields. The
 * fields are ids for the assignment, student, class, textbook, chapter, section, subject, schema,
 * creator and sending user, a local status, score and type, and time stamps for assigning,
 * reminding, answering, submitting, sending back, creating, starting and finishing. Values arrive
 * through setters and leave as a database row through toContentValues, which writes every field.
 * Unlike AssignmentItem, which records the server's status of a copy, this object's statusId is
 * the status on the device. Every field starts as the empty string, never null.
 */
package com.mirodor.classmate.teachercorrect.data.model;

import android.content.ContentValues;

/**
 * One student's copy of an assignment kept on the device (json.ini).
 */
public class StuAssignment
{

    /**
     * Times, score and ids are kept as text. Nothing in this class parses or checks them, so any
     * format rule lies with the code that fills them.
     */
    private String assignmentId = "";

    // student id
    private String userId = "";

    private String classId = "";

    // local status
    private String statusId = "";

    private String beginSendbackTime = "";

    private String beginAnswerTime = "";

    private String textbookId = "";

    private String endSendbackTime = "";

    /**
     * Kept apart from creatorId and written to its own column. The two may hold different ids.
     */
    private String fromUserId = "";

    private String assignmentName = "";

    private String creatorId = "";

    private String chapterId = "";

    private String score = "";

    private String endAnswerTime = "";

    private String beginSubmitTime = "";

    private String assignTime = "";

    private String remindTime = "";

    private String schemaId = "";

    private String limitTime = "";

    private String endSubmitTime = "";

    private String sectionId = "";

    private String subjectId = "";

    private String assignmentType = "";

    private String createTime = "";

    private String startTime = "";

    private String finishTime = "";

    public String getAssignmentId()
    {
        return assignmentId;
    }

    public void setAssignmentId(String assignmentId)
    {
        this.assignmentId = assignmentId;
    }

    /**
     * The student's id, unlike Chapter, Section and Textbook, where userId is the teacher's.
     */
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

    /**
     * The status on the device, which can differ from the server's status that AssignmentItem
     * carries for the same copy.
     */
    public String getStatusId()
    {
        return statusId;
    }

    public void setStatusId(String statusId)
    {
        this.statusId = statusId;
    }

    public String getBeginSendbackTime()
    {
        return beginSendbackTime;
    }

    public void setBeginSendbackTime(String beginSendbackTime)
    {
        this.beginSendbackTime = beginSendbackTime;
    }

    public String getBeginAnswerTime()
    {
        return beginAnswerTime;
    }

    public void setBeginAnswerTime(String beginAnswerTime)
    {
        this.beginAnswerTime = beginAnswerTime;
    }

    public String getTextbookId()
    {
        return textbookId;
    }

    public void setTextbookId(String textbookId)
    {
        this.textbookId = textbookId;
    }

    public String getEndSendbackTime()
    {
        return endSendbackTime;
    }

    public void setEndSendbackTime(String endSendbackTime)
    {
        this.endSendbackTime = endSendbackTime;
    }

    public String getFromUserId()
    {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId)
    {
        this.fromUserId = fromUserId;
    }

    public String getAssignmentName()
    {
        return assignmentName;
    }

    public void setAssignmentName(String assignmentName)
    {
        this.assignmentName = assignmentName;
    }

    public String getCreatorId()
    {
        return creatorId;
    }

    public void setCreatorId(String creatorId)
    {
        this.creatorId = creatorId;
    }

    public String getChapterId()
    {
        return chapterId;
    }

    public void setChapterId(String chapterId)
    {
        this.chapterId = chapterId;
    }

    public String getScore()
    {
        return score;
    }

    public void setScore(String score)
    {
        this.score = score;
    }

    public String getEndAnswerTime()
    {
        return endAnswerTime;
    }

    public void setEndAnswerTime(String endAnswerTime)
    {
        this.endAnswerTime = endAnswerTime;
    }

    public String getBeginSubmitTime()
    {
        return beginSubmitTime;
    }

    public void setBeginSubmitTime(String beginSubmitTime)
    {
        this.beginSubmitTime = beginSubmitTime;
    }

    /**
     * Kept as text and never parsed here. AssignmentInfo parses its own assignTime as seconds when
     * sorting, so a value copied over must stay a whole number for that sort to work.
     */
    public String getAssignTime()
    {
        return assignTime;
    }

    public void setAssignTime(String assignTime)
    {
        this.assignTime = assignTime;
    }

    public String getRemindTime()
    {
        return remindTime;
    }

    public void setRemindTime(String remindTime)
    {
        this.remindTime = remindTime;
    }

    public String getSchemaId()
    {
        return schemaId;
    }

    public void setSchemaId(String schemaId)
    {
        this.schemaId = schemaId;
    }

    public String getLimitTime()
    {
        return limitTime;
    }

    public void setLimitTime(String limitTime)
    {
        this.limitTime = limitTime;
    }

    public String getEndSubmitTime()
    {
        return endSubmitTime;
    }

    public void setEndSubmitTime(String endSubmitTime)
    {
        this.endSubmitTime = endSubmitTime;
    }

    public String getSectionId()
    {
        return sectionId;
    }

    public void setSectionId(String sectionId)
    {
        this.sectionId = sectionId;
    }

    public String getSubjectId()
    {
        return subjectId;
    }

    public void setSubjectId(String subjectId)
    {
        this.subjectId = subjectId;
    }

    public String getAssignmentType()
    {
        return assignmentType;
    }

    public void setAssignmentType(String assignmentType)
    {
        this.assignmentType = assignmentType;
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

    /**
     * Row values of the student assignment table.
     */
    public ContentValues toContentValues()
    {
        // A new map is built on every call, so changes to the returned values do not reach this
        // object.
        ContentValues values = new ContentValues();
        // Columns are put in the same order as the fields are declared. Keys are the snake_case
        // forms of the field names, and all 26 are always present, so an insert or update with
        // this map sets every column, with "" for unset fields.
        values.put("assignment_id", assignmentId);
        // The student id goes into user_id here, while AssignmentItem writes the same kind of id
        // under stu_id.
        values.put("user_id", userId);
        values.put("class_id", classId);
        // Holds the local status. AssignmentItem writes the server's status under the same column
        // name, so the two tables' status_id values mean different things.
        values.put("status_id", statusId);
        values.put("begin_sendback_time", beginSendbackTime);
        values.put("begin_answer_time", beginAnswerTime);
        values.put("textbook_id", textbookId);
        values.put("end_sendback_time", endSendbackTime);
        values.put("from_user_id", fromUserId);
        values.put("assignment_name", assignmentName);
        values.put("creator_id", creatorId);
        values.put("chapter_id", chapterId);
        // Written as a string like every other value, so the full score keeps exactly the text it
        // was set with.
        values.put("score", score);
        values.put("end_answer_time", endAnswerTime);
        values.put("begin_submit_time", beginSubmitTime);
        values.put("assign_time", assignTime);
        values.put("remind_time", remindTime);
        values.put("schema_id", schemaId);
        values.put("limit_time", limitTime);
        values.put("end_submit_time", endSubmitTime);
        values.put("section_id", sectionId);
        values.put("subject_id", subjectId);
        values.put("assignment_type", assignmentType);
        values.put("create_time", createTime);
        values.put("start_time", startTime);
        values.put("finish_time", finishTime);
        return values;
    }

}
