/*
 * Carries the server's status row for one student's copy of an assignment. It holds which
 * assignment, teacher, class and student it belongs to, the server status, the count of rectify
 * rounds, the copy's address, and begin and end times for answering, submitting and sending back.
 * Values come in through setters and leave as a database row through toContentValues. Every field
 * starts as the empty string, so an unset value is written as "" rather than null.
 */
package com.mirodor.classmate.teachercorrect.data.model;

import android.content.ContentValues;

/**
 * The server's status row of one student's copy of an assignment.
 */
public class AssignmentItem
{

    private String assignmentId = "";

    private String teacherId = "";

    private String classId = "";

    // student id
    private String stuId = "";

    // status on the server
    private String statusId = "";

    // number of rectify rounds
    private String cycleCount = "";

    // address of the student's copy
    private String fileUrl = "";

    private String assignmentName = "";

    private String assignTime = "";

    private String beginAnswerTime = "";

    private String endAnswerTime = "";

    private String beginSubmitTime = "";

    private String endSubmitTime = "";

    private String beginSendbackTime = "";

    private String endSendbackTime = "";

    public String getAssignmentId()
    {
        return assignmentId;
    }

    public void setAssignmentId(String assignmentId)
    {
        this.assignmentId = assignmentId;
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

    /**
     * The student's id, written to the stu_id column. StuAssignment keeps the same kind of id
     * under userId.
     */
    public String getStuId()
    {
        return stuId;
    }

    public void setStuId(String stuId)
    {
        this.stuId = stuId;
    }

    public String getStatusId()
    {
        return statusId;
    }

    public void setStatusId(String statusId)
    {
        this.statusId = statusId;
    }

    public String getCycleCount()
    {
        return cycleCount;
    }

    public void setCycleCount(String cycleCount)
    {
        this.cycleCount = cycleCount;
    }

    public String getFileUrl()
    {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl)
    {
        this.fileUrl = fileUrl;
    }

    /**
     * assignmentName and the time fields below have setters only. Their values leave the object
     * only through toContentValues.
     */
    public void setAssignmentName(String assignmentName)
    {
        this.assignmentName = assignmentName;
    }

    public void setAssignTime(String assignTime)
    {
        this.assignTime = assignTime;
    }

    public void setBeginAnswerTime(String beginAnswerTime)
    {
        this.beginAnswerTime = beginAnswerTime;
    }

    public void setEndAnswerTime(String endAnswerTime)
    {
        this.endAnswerTime = endAnswerTime;
    }

    public void setBeginSubmitTime(String beginSubmitTime)
    {
        this.beginSubmitTime = beginSubmitTime;
    }

    public void setEndSubmitTime(String endSubmitTime)
    {
        this.endSubmitTime = endSubmitTime;
    }

    public void setBeginSendbackTime(String beginSendbackTime)
    {
        this.beginSendbackTime = beginSendbackTime;
    }

    public void setEndSendbackTime(String endSendbackTime)
    {
        this.endSendbackTime = endSendbackTime;
    }

    /**
     * Row values of the assignment item table.
     */
    public ContentValues toContentValues()
    {
        // A fresh ContentValues is built on every call, so putting into or removing from the
        // returned map does not change this object.
        ContentValues values = new ContentValues();
        // Keys are the table's snake_case column names. All fifteen fields are always written, so
        // an insert or update with this map sets every column, and unset fields go in as empty
        // strings rather than being left out.
        values.put("assignment_id", assignmentId);
        values.put("teacher_id", teacherId);
        values.put("class_id", classId);
        values.put("stu_id", stuId);
        values.put("status_id", statusId);
        values.put("cycle_count", cycleCount);
        values.put("file_url", fileUrl);
        values.put("assignment_name", assignmentName);
        values.put("assign_time", assignTime);
        values.put("begin_answer_time", beginAnswerTime);
        values.put("end_answer_time", endAnswerTime);
        values.put("begin_submit_time", beginSubmitTime);
        values.put("end_submit_time", endSubmitTime);
        values.put("begin_sendback_time", beginSendbackTime);
        values.put("end_sendback_time", endSendbackTime);
        return values;
    }

}
