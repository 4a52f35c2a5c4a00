/*
 * Carries one student's answer to one question of one assignment as string fields, and maps each
 * field to one column of a ContentValues row for the answer record table. Every field starts as an
 * empty string, so a record built without any setter calls still yields a full row with no nulls.
 * Getters and setters only store and return values. No field is checked, parsed or derived from
 * another, so keeping fields such as needCorrect and originalNeedCorrect consistent is up to the
 * caller.
 */
package com.mirodor.classmate.teachercorrect.data.model;

import android.content.ContentValues;

/**
 * A student's answer to one question of an assignment.
 */
public class AnswerRecord
{

    /**
     * Together with assignmentId and userId this ties the record to one question, assignment and
     * student; nothing here requires the three to be non-empty.
     */
    private String questionId = "";

    private String assignmentId = "";

    // student id
    private String userId = "";

    // full marks
    private String score = "";

    // awarded score
    private String studentScore = "";

    // "0" while not yet corrected (json key "correctStatus")
    private String correctFlag = "";

    /**
     * Kept apart from originalNeedCorrect so the downloaded value survives when this one is
     * changed; no setter here copies one into the other.
     */
    private String needCorrect = "";

    // needCorrect as downloaded
    private String originalNeedCorrect = "";

    // standard answer
    private String objAnswer = "";

    // student's answer
    private String studentObjAnswer = "";

    private String questionType = "";

    private String remark = "";

    private String description = "";

    private String questionNum = "";

    private String questionName = "";

    /**
     * Stored as a plain string with no check of its content.
     */
    private String studentSubjFile = "";

    /**
     * Held separately from score and studentScore; none of the three is computed from the others
     * here.
     */
    private String subScore = "";

    private String answerTime = "";

    /**
     * Kept as text and written unchanged; no count is parsed or compared with objAnswer here.
     */
    private String optionsNum = "";

    public String getQuestionId()
    {
        return questionId;
    }

    public void setQuestionId(String questionId)
    {
        this.questionId = questionId;
    }

    public String getAssignmentId()
    {
        return assignmentId;
    }

    public void setAssignmentId(String assignmentId)
    {
        this.assignmentId = assignmentId;
    }

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public String getScore()
    {
        return score;
    }

    public void setScore(String score)
    {
        this.score = score;
    }

    public String getStudentScore()
    {
        return studentScore;
    }

    public void setStudentScore(String studentScore)
    {
        this.studentScore = studentScore;
    }

    public String getCorrectFlag()
    {
        return correctFlag;
    }

    /**
     * Any string is accepted; the "0" meaning noted on the field is not checked, so callers must
     * use the same encoding.
     */
    public void setCorrectFlag(String correctFlag)
    {
        this.correctFlag = correctFlag;
    }

    public String getNeedCorrect()
    {
        return needCorrect;
    }

    public void setNeedCorrect(String needCorrect)
    {
        this.needCorrect = needCorrect;
    }

    public String getOriginalNeedCorrect()
    {
        return originalNeedCorrect;
    }

    public void setOriginalNeedCorrect(String originalNeedCorrect)
    {
        this.originalNeedCorrect = originalNeedCorrect;
    }

    public String getObjAnswer()
    {
        return objAnswer;
    }

    public void setObjAnswer(String objAnswer)
    {
        this.objAnswer = objAnswer;
    }

    public String getStudentObjAnswer()
    {
        return studentObjAnswer;
    }

    public void setStudentObjAnswer(String studentObjAnswer)
    {
        this.studentObjAnswer = studentObjAnswer;
    }

    public String getQuestionType()
    {
        return questionType;
    }

    public void setQuestionType(String questionType)
    {
        this.questionType = questionType;
    }

    public String getRemark()
    {
        return remark;
    }

    public void setRemark(String remark)
    {
        this.remark = remark;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getQuestionNum()
    {
        return questionNum;
    }

    public void setQuestionNum(String questionNum)
    {
        this.questionNum = questionNum;
    }

    public String getQuestionName()
    {
        return questionName;
    }

    public void setQuestionName(String questionName)
    {
        this.questionName = questionName;
    }

    public String getStudentSubjFile()
    {
        return studentSubjFile;
    }

    public void setStudentSubjFile(String studentSubjFile)
    {
        this.studentSubjFile = studentSubjFile;
    }

    public String getSubScore()
    {
        return subScore;
    }

    public void setSubScore(String subScore)
    {
        this.subScore = subScore;
    }

    public String getAnswerTime()
    {
        return answerTime;
    }

    public void setAnswerTime(String answerTime)
    {
        this.answerTime = answerTime;
    }

    public String getOptionsNum()
    {
        return optionsNum;
    }

    public void setOptionsNum(String optionsNum)
    {
        this.optionsNum = optionsNum;
    }

    /**
     * Row values of the answer record table.
     */
    public ContentValues toContentValues()
    {
        // A new object is built on each call, so edits to the returned values do not touch this
        // record, and later changes to the record are not reflected in it.
        ContentValues values = new ContentValues();
        // Each key is the column name; the Java field name plays no part, so renaming a column
        // means changing only its key.
        values.put("question_id", questionId);
        values.put("assignment_id", assignmentId);
        values.put("user_id", userId);
        values.put("score", score);
        values.put("student_score", studentScore);
        values.put("correct_flag", correctFlag);
        values.put("need_correct", needCorrect);
        values.put("original_need_correct", originalNeedCorrect);
        values.put("obj_answer", objAnswer);
        values.put("student_obj_answer", studentObjAnswer);
        values.put("question_type", questionType);
        values.put("remark", remark);
        values.put("description", description);
        values.put("question_num", questionNum);
        values.put("question_name", questionName);
        values.put("student_subj_file", studentSubjFile);
        values.put("sub_score", subScore);
        values.put("answer_time", answerTime);
        // All nineteen fields are put, empty ones included, so writing this row sets every listed
        // column to the record's current values.
        values.put("options_num", optionsNum);
        return values;
    }

}
