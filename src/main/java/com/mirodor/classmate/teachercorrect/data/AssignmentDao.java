package com.mirodor.classmate.teachercorrect.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mirodor.classmate.teachercorrect.data.model.Account;
import com.mirodor.classmate.teachercorrect.data.model.AnswerRecord;
import com.mirodor.classmate.teachercorrect.data.model.AssignmentEntry;
import com.mirodor.classmate.teachercorrect.data.model.AssignmentInfo;
import com.mirodor.classmate.teachercorrect.data.model.AssignmentItem;
import com.mirodor.classmate.teachercorrect.data.model.Chapter;
import com.mirodor.classmate.teachercorrect.data.model.ClassInfo;
import com.mirodor.classmate.teachercorrect.data.model.ClassInfo2;
import com.mirodor.classmate.teachercorrect.data.model.LanguageItem;
import com.mirodor.classmate.teachercorrect.data.model.QuestionItem;
import com.mirodor.classmate.teachercorrect.data.model.Section;
import com.mirodor.classmate.teachercorrect.data.model.StuAssignment;
import com.mirodor.classmate.teachercorrect.data.model.Textbook;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 本地数据库: one table per kind of data. "teacher_id" columns hold the teacher, "user_id" columns
 * of stu_assignment and answer_record hold the student. Every value goes in as a query argument.
 */
public final class AssignmentDao extends SQLiteOpenHelper
{

    private static final String DB_NAME = "teachercorrect.db";

    private static final int DB_VERSION = 1;

    private static final String T_ACCOUNT = "account";
    private static final String T_CLASS = "class_info";
    private static final String T_SUBJECT = "subject";
    private static final String T_TEXTBOOK = "textbook";
    private static final String T_CHAPTER = "chapter";
    private static final String T_SECTION = "section";
    private static final String T_STUDENT = "student";
    private static final String T_REMARK = "remark";
    private static final String T_ASSIGNMENT = "assignment";
    private static final String T_QUESTION = "question";
    private static final String T_ASM_ITEM = "asm_item";
    private static final String T_STU_ASSIGNMENT = "stu_assignment";
    private static final String T_ANSWER_RECORD = "answer_record";

    private static final String[][] TABLES = {
        {T_ACCOUNT, "account", "user_id", "password", "user_name"},
        {T_CLASS, "teacher_id", "class_id", "class_name", "school_id", "school_name", "selected"},
        {T_SUBJECT, "teacher_id", "subject_id", "subject_name"},
        {T_TEXTBOOK, "teacher_id", "textbook_id", "textbook_name", "subject_id", "school_id",
            "school_name"},
        {T_CHAPTER, "teacher_id", "chapter_id", "chapter_name", "textbook_id", "textbook_name"},
        {T_SECTION, "teacher_id", "section_id", "section_name", "chapter_id", "chapter_name"},
        {T_STUDENT, "teacher_id", "class_id", "student_id", "student_name", "gender", "class_name"},
        {T_REMARK, "teacher_id", "remark_id", "remark_text", "remark_lang"},
        {T_ASSIGNMENT, "teacher_id", "class_id", "assignment_id", "assignment_name", "status_id",
            "subject_id", "textbook_id", "chapter_id", "section_id", "assign_time", "create_time",
            "start_time", "finish_time", "remind_time", "limit_time", "schema_id", "score",
            "file_url", "assignment_type"},
        {T_QUESTION, "teacher_id", "assignment_id", "question_id", "number", "type", "score"},
        {T_ASM_ITEM, "assignment_id", "teacher_id", "class_id", "stu_id", "status_id",
            "cycle_count", "file_url", "assignment_name", "assign_time", "begin_answer_time",
            "end_answer_time", "begin_submit_time", "end_submit_time", "begin_sendback_time",
            "end_sendback_time"},
        {T_STU_ASSIGNMENT, "assignment_id", "user_id", "class_id", "status_id",
            "begin_sendback_time", "begin_answer_time", "textbook_id", "end_sendback_time",
            "from_user_id", "assignment_name", "creator_id", "chapter_id", "score",
            "end_answer_time", "begin_submit_time", "assign_time", "remind_time", "schema_id",
            "limit_time", "end_submit_time", "section_id", "subject_id", "assignment_type",
            "create_time", "start_time", "finish_time"},
        {T_ANSWER_RECORD, "question_id", "assignment_id", "user_id", "score", "student_score",
            "correct_flag", "need_correct", "original_need_correct", "obj_answer",
            "student_obj_answer", "question_type", "remark", "description", "question_num",
            "question_name", "student_subj_file", "sub_score", "answer_time", "options_num"},
    };

    public AssignmentDao(Context context)
    {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        for (String[] table : TABLES)
        {
            StringBuilder sql = new StringBuilder("CREATE TABLE ");
            sql.append(table[0]).append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (int i = 1; i < table.length; i++)
            {
                sql.append(", ").append(table[i]).append(" TEXT");
            }
            sql.append(")");
            db.execSQL(sql.toString());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        for (String[] table : TABLES)
        {
            db.execSQL("DROP TABLE IF EXISTS " + table[0]);
        }
        onCreate(db);
    }

    // ---------------------------------------------------------------- 账号

    public Account findAccount(String account)
    {
        Cursor c = getReadableDatabase().query(T_ACCOUNT, null, "account = ?",
            new String[] {account}, null, null, "_id");
        try
        {
            if (!c.moveToFirst())
            {
                return null;
            }
            Account item = new Account();
            item.setAccount(text(c, "account"));
            item.setUserId(text(c, "user_id"));
            item.setPassword(text(c, "password"));
            item.setUserName(text(c, "user_name"));
            return item;
        } finally
        {
            c.close();
        }
    }

    public void updateAccount(ContentValues values, String account)
    {
        getWritableDatabase().update(T_ACCOUNT, values, "account = ?", new String[] {account});
    }

    public void insertAccount(ContentValues values)
    {
        getWritableDatabase().insert(T_ACCOUNT, null, values);
    }

    // ---------------------------------------------------------------- 班级

    public List<ClassInfo> loadClasses(String teacherId)
    {
        List<ClassInfo> result = new ArrayList<ClassInfo>();
        Cursor c = queryByTeacher(T_CLASS, teacherId);
        try
        {
            while (c.moveToNext())
            {
                ClassInfo item = new ClassInfo();
                item.setTeacherId(text(c, "teacher_id"));
                item.setId(text(c, "class_id"));
                item.setName(text(c, "class_name"));
                item.setSchoolId(text(c, "school_id"));
                item.setSchoolName(text(c, "school_name"));
                item.setSelected("1".equals(text(c, "selected")));
                result.add(item);
            }
        } finally
        {
            c.close();
        }
        return result;
    }

    public void deleteClasses(String teacherId)
    {
        deleteByTeacher(T_CLASS, teacherId);
    }

    public void saveClasses(List<ClassInfo> classes)
    {
        List<ContentValues> rows = new ArrayList<ContentValues>();
        for (ClassInfo item : classes)
        {
            ContentValues values = new ContentValues();
            values.put("teacher_id", item.getTeacherId());
            values.put("class_id", item.getId());
            values.put("class_name", item.getName());
            values.put("school_id", item.getSchoolId());
            values.put("school_name", item.getSchoolName());
            values.put("selected", item.isSelected() ? "1" : "0");
            rows.add(values);
        }
        insertAll(T_CLASS, rows);
    }

    public void updateClassState(boolean selected, String teacherId, String classId)
    {
        ContentValues values = new ContentValues();
        values.put("selected", selected ? "1" : "0");
        getWritableDatabase().update(T_CLASS, values, "teacher_id = ? AND class_id = ?",
            new String[] {teacherId, classId});
    }

    // ---------------------------------------------------------------- 评语

    public void deleteRemarks(String teacherId)
    {
        deleteByTeacher(T_REMARK, teacherId);
    }

    public void saveRemarks(List<LanguageItem> remarks)
    {
        List<ContentValues> rows = new ArrayList<ContentValues>();
        for (LanguageItem item : remarks)
        {
            ContentValues values = new ContentValues();
            values.put("teacher_id", item.getUserId());
            values.put("remark_id", item.getId());
            values.put("remark_text", item.getContent());
            values.put("remark_lang", item.getLanguage());
            rows.add(values);
        }
        insertAll(T_REMARK, rows);
    }

    public List<LanguageItem> loadRemarks(String teacherId)
    {
        List<LanguageItem> result = new ArrayList<LanguageItem>();
        Cursor c = queryByTeacher(T_REMARK, teacherId);
        try
        {
            while (c.moveToNext())
            {
                LanguageItem item = new LanguageItem();
                item.setUserId(text(c, "teacher_id"));
                item.setId(text(c, "remark_id"));
                item.setContent(text(c, "remark_text"));
                item.setLanguage(text(c, "remark_lang"));
                result.add(item);
            }
        } finally
        {
            c.close();
        }
        return result;
    }

    // ---------------------------------------------------------------- 学科

    public void deleteSubjects(String teacherId)
    {
        deleteByTeacher(T_SUBJECT, teacherId);
    }

    public void saveSubjects(List<ClassInfo2> subjects)
    {
        List<ContentValues> rows = new ArrayList<ContentValues>();
        for (ClassInfo2 item : subjects)
        {
            ContentValues values = new ContentValues();
            values.put("teacher_id", item.getUserId());
            values.put("subject_id", item.getId());
            values.put("subject_name", item.getName());
            rows.add(values);
        }
        insertAll(T_SUBJECT, rows);
    }

    public List<ClassInfo2> loadSubjects(String teacherId)
    {
        List<ClassInfo2> result = new ArrayList<ClassInfo2>();
        Cursor c = queryByTeacher(T_SUBJECT, teacherId);
        try
        {
            while (c.moveToNext())
            {
                ClassInfo2 item = new ClassInfo2();
                item.setUserId(text(c, "teacher_id"));
                item.setId(text(c, "subject_id"));
                item.setName(text(c, "subject_name"));
                result.add(item);
            }
        } finally
        {
            c.close();
        }
        return result;
    }

    // ---------------------------------------------------------------- 教材

    public void deleteTextbooks(String teacherId)
    {
        deleteByTeacher(T_TEXTBOOK, teacherId);
    }

    public void saveTextbooks(List<Textbook> textbooks)
    {
        List<ContentValues> rows = new ArrayList<ContentValues>();
        for (Textbook item : textbooks)
        {
            ContentValues values = new ContentValues();
            values.put("teacher_id", item.getUserId());
            values.put("textbook_id", item.getId());
            values.put("textbook_name", item.getName());
            values.put("subject_id", item.getSubjectId());
            values.put("school_id", item.getSchoolId());
            values.put("school_name", item.getSchoolName());
            rows.add(values);
        }
        insertAll(T_TEXTBOOK, rows);
    }

    public List<Textbook> loadTextbooks(String teacherId)
    {
        List<Textbook> result = new ArrayList<Textbook>();
        Cursor c = queryByTeacher(T_TEXTBOOK, teacherId);
        try
        {
            while (c.moveToNext())
            {
                Textbook item = new Textbook();
                item.setUserId(text(c, "teacher_id"));
                item.setId(text(c, "textbook_id"));
                item.setName(text(c, "textbook_name"));
                item.setSubjectId(text(c, "subject_id"));
                item.setSchoolId(text(c, "school_id"));
                item.setSchoolName(text(c, "school_name"));
                result.add(item);
            }
        } finally
        {
            c.close();
        }
        return result;
    }

    // ---------------------------------------------------------------- 学生

    public void deleteStudents(String teacherId)
    {
        deleteByTeacher(T_STUDENT, teacherId);
    }

    public void saveStudents(List<QuestionItem> students)
    {
        List<ContentValues> rows = new ArrayList<ContentValues>();
        for (QuestionItem item : students)
        {
            ContentValues values = new ContentValues();
            values.put("teacher_id", item.getUserId());
            values.put("class_id", item.getClassId());
            values.put("student_id", item.getQuestionId());
            values.put("student_name", item.getName());
            values.put("gender", item.getGender());
            values.put("class_name", item.getClassName());
            rows.add(values);
        }
        insertAll(T_STUDENT, rows);
    }

    public List<QuestionItem> loadStudents(String teacherId)
    {
        List<QuestionItem> result = new ArrayList<QuestionItem>();
        Cursor c = queryByTeacher(T_STUDENT, teacherId);
        try
        {
            while (c.moveToNext())
            {
                QuestionItem item = new QuestionItem();
                item.setUserId(text(c, "teacher_id"));
                item.setClassId(text(c, "class_id"));
                item.setQuestionId(text(c, "student_id"));
                item.setName(text(c, "student_name"));
                item.setGender(text(c, "gender"));
                item.setClassName(text(c, "class_name"));
                result.add(item);
            }
        } finally
        {
            c.close();
        }
        return result;
    }

    // ---------------------------------------------------------------- 章

    public void deleteChapters(String teacherId)
    {
        deleteByTeacher(T_CHAPTER, teacherId);
    }

    public void saveChapters(List<Chapter> chapters)
    {
        List<ContentValues> rows = new ArrayList<ContentValues>();
        for (Chapter item : chapters)
        {
            ContentValues values = new ContentValues();
            values.put("teacher_id", item.getUserId());
            values.put("chapter_id", item.getId());
            values.put("chapter_name", item.getName());
            values.put("textbook_id", item.getTextbookId());
            values.put("textbook_name", item.getTextbookName());
            rows.add(values);
        }
        insertAll(T_CHAPTER, rows);
    }

    public List<Chapter> loadChapters(String teacherId)
    {
        List<Chapter> result = new ArrayList<Chapter>();
        Cursor c = queryByTeacher(T_CHAPTER, teacherId);
        try
        {
            while (c.moveToNext())
            {
                Chapter item = new Chapter();
                item.setUserId(text(c, "teacher_id"));
                item.setId(text(c, "chapter_id"));
                item.setName(text(c, "chapter_name"));
                item.setTextbookId(text(c, "textbook_id"));
                item.setTextbookName(text(c, "textbook_name"));
                result.add(item);
            }
        } finally
        {
            c.close();
        }
        return result;
    }

    // ---------------------------------------------------------------- 节

    public void deleteSections(String teacherId)
    {
        deleteByTeacher(T_SECTION, teacherId);
    }

    public void saveSections(List<Section> sections)
    {
        List<ContentValues> rows = new ArrayList<ContentValues>();
        for (Section item : sections)
        {
            ContentValues values = new ContentValues();
            values.put("teacher_id", item.getUserId());
            values.put("section_id", item.getId());
            values.put("section_name", item.getName());
            values.put("chapter_id", item.getChapterId());
            values.put("chapter_name", item.getChapterName());
            rows.add(values);
        }
        insertAll(T_SECTION, rows);
    }

    public List<Section> loadSections(String teacherId)
    {
        List<Section> result = new ArrayList<Section>();
        Cursor c = queryByTeacher(T_SECTION, teacherId);
        try
        {
            while (c.moveToNext())
            {
                Section item = new Section();
                item.setUserId(text(c, "teacher_id"));
                item.setId(text(c, "section_id"));
                item.setName(text(c, "section_name"));
                item.setChapterId(text(c, "chapter_id"));
                item.setChapterName(text(c, "chapter_name"));
                result.add(item);
            }
        } finally
        {
            c.close();
        }
        return result;
    }

    // ---------------------------------------------------------------- 作业

    /**
     * The teacher's assignments of one class, newest assignTime first.
     */
    public List<AssignmentInfo> loadAssignments(String teacherId, String classId)
    {
        List<AssignmentInfo> result = new ArrayList<AssignmentInfo>();
        Cursor c = getReadableDatabase().query(T_ASSIGNMENT, null,
            "teacher_id = ? AND class_id = ?", new String[] {teacherId, classId}, null, null,
            "CAST(assign_time AS INTEGER) DESC, _id");
        try
        {
            while (c.moveToNext())
            {
                result.add(readAssignmentInfo(c));
            }
        } finally
        {
            c.close();
        }
        return result;
    }

    public AssignmentInfo getAssignmentInfo(String assignmentId, String teacherId, String classId)
    {
        Cursor c = getReadableDatabase().query(T_ASSIGNMENT, null,
            "assignment_id = ? AND teacher_id = ? AND class_id = ?",
            new String[] {assignmentId, teacherId, classId}, null, null, "_id");
        try
        {
            return c.moveToFirst() ? readAssignmentInfo(c) : null;
        } finally
        {
            c.close();
        }
    }

    /**
     * Replaces the row of the same assignment, teacher and class.
     */
    public void saveAssignmentInfo(AssignmentInfo info)
    {
        ContentValues values = new ContentValues();
        values.put("teacher_id", info.getTeacherId());
        values.put("class_id", info.getClassId());
        values.put("assignment_id", info.getAssignmentId());
        values.put("assignment_name", info.getAssignmentName());
        values.put("status_id", info.getStatusId());
        values.put("subject_id", info.getSubjectId());
        values.put("textbook_id", info.getTextbookId());
        values.put("chapter_id", info.getChapterId());
        values.put("section_id", info.getSectionId());
        values.put("assign_time", info.getAssignTime());
        values.put("create_time", info.getCreateTime());
        values.put("start_time", info.getStartTime());
        values.put("finish_time", info.getFinishTime());
        values.put("remind_time", info.getRemindTime());
        values.put("limit_time", info.getLimitTime());
        values.put("schema_id", info.getSchemaId());
        values.put("score", info.getScore());
        values.put("file_url", info.getFileUrl());
        values.put("assignment_type", info.getAssignmentType());

        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try
        {
            db.delete(T_ASSIGNMENT, "assignment_id = ? AND teacher_id = ? AND class_id = ?",
                new String[] {info.getAssignmentId(), info.getTeacherId(), info.getClassId()});
            db.insert(T_ASSIGNMENT, null, values);
            db.setTransactionSuccessful();
        } finally
        {
            db.endTransaction();
        }
    }

    private static AssignmentInfo readAssignmentInfo(Cursor c)
    {
        AssignmentInfo item = new AssignmentInfo();
        item.setTeacherId(text(c, "teacher_id"));
        item.setClassId(text(c, "class_id"));
        item.setAssignmentId(text(c, "assignment_id"));
        item.setAssignmentName(text(c, "assignment_name"));
        item.setStatusId(text(c, "status_id"));
        item.setSubjectId(text(c, "subject_id"));
        item.setTextbookId(text(c, "textbook_id"));
        item.setChapterId(text(c, "chapter_id"));
        item.setSectionId(text(c, "section_id"));
        item.setAssignTime(text(c, "assign_time"));
        item.setCreateTime(text(c, "create_time"));
        item.setStartTime(text(c, "start_time"));
        item.setFinishTime(text(c, "finish_time"));
        item.setRemindTime(text(c, "remind_time"));
        item.setLimitTime(text(c, "limit_time"));
        item.setSchemaId(text(c, "schema_id"));
        item.setScore(text(c, "score"));
        item.setFileUrl(text(c, "file_url"));
        item.setAssignmentType(text(c, "assignment_type"));
        return item;
    }

    // ---------------------------------------------------------------- 题目

    /**
     * The questions of an assignment, by question number.
     */
    public List<AssignmentEntry> getAssignmentEntries(String assignmentId, String teacherId)
    {
        List<AssignmentEntry> result = new ArrayList<AssignmentEntry>();
        Cursor c = getReadableDatabase().query(T_QUESTION, null,
            "assignment_id = ? AND teacher_id = ?", new String[] {assignmentId, teacherId}, null,
            null, "CAST(number AS INTEGER), _id");
        try
        {
            while (c.moveToNext())
            {
                result.add(readAssignmentEntry(c));
            }
        } finally
        {
            c.close();
        }
        return result;
    }

    public AssignmentEntry getQuestion(String questionId, String assignmentId, String teacherId)
    {
        Cursor c = getReadableDatabase().query(T_QUESTION, null,
            "question_id = ? AND assignment_id = ? AND teacher_id = ?",
            new String[] {questionId, assignmentId, teacherId}, null, null, "_id");
        try
        {
            return c.moveToFirst() ? readAssignmentEntry(c) : null;
        } finally
        {
            c.close();
        }
    }

    /**
     * Replaces the questions of the assignment.
     */
    public void saveAssignmentEntries(List<AssignmentEntry> entries, String assignmentId,
        String teacherId)
    {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try
        {
            db.delete(T_QUESTION, "assignment_id = ? AND teacher_id = ?",
                new String[] {assignmentId, teacherId});
            for (AssignmentEntry entry : entries)
            {
                ContentValues values = new ContentValues();
                values.put("teacher_id", teacherId);
                values.put("assignment_id", assignmentId);
                values.put("question_id", entry.getId());
                values.put("number", entry.getNumber());
                values.put("type", entry.getType());
                values.put("score", entry.getScore());
                db.insert(T_QUESTION, null, values);
            }
            db.setTransactionSuccessful();
        } finally
        {
            db.endTransaction();
        }
    }

    private static AssignmentEntry readAssignmentEntry(Cursor c)
    {
        AssignmentEntry item = new AssignmentEntry();
        item.setId(text(c, "question_id"));
        item.setNumber(text(c, "number"));
        item.setType(text(c, "type"));
        item.setScore(text(c, "score"));
        return item;
    }

    // ---------------------------------------------------------------- 学生作业状态 (服务器)

    public AssignmentItem getAssignmentItem(String assignmentId, String teacherId,
        String classId, String stuId)
    {
        Cursor c = getReadableDatabase().query(T_ASM_ITEM, null,
            "assignment_id = ? AND teacher_id = ? AND class_id = ? AND stu_id = ?",
            new String[] {assignmentId, teacherId, classId, stuId}, null, null, "_id");
        try
        {
            if (!c.moveToFirst())
            {
                return null;
            }
            AssignmentItem item = new AssignmentItem();
            item.setAssignmentId(text(c, "assignment_id"));
            item.setTeacherId(text(c, "teacher_id"));
            item.setClassId(text(c, "class_id"));
            item.setStuId(text(c, "stu_id"));
            item.setStatusId(text(c, "status_id"));
            item.setCycleCount(text(c, "cycle_count"));
            item.setFileUrl(text(c, "file_url"));
            item.setAssignmentName(text(c, "assignment_name"));
            item.setAssignTime(text(c, "assign_time"));
            item.setBeginAnswerTime(text(c, "begin_answer_time"));
            item.setEndAnswerTime(text(c, "end_answer_time"));
            item.setBeginSubmitTime(text(c, "begin_submit_time"));
            item.setEndSubmitTime(text(c, "end_submit_time"));
            item.setBeginSendbackTime(text(c, "begin_sendback_time"));
            item.setEndSendbackTime(text(c, "end_sendback_time"));
            return item;
        } finally
        {
            c.close();
        }
    }

    public void clearAssignmentItems(String assignmentId, String teacherId, String classId)
    {
        getWritableDatabase().delete(T_ASM_ITEM,
            "assignment_id = ? AND teacher_id = ? AND class_id = ?",
            new String[] {assignmentId, teacherId, classId});
    }

    public void saveAssignmentItems(List<AssignmentItem> items)
    {
        List<ContentValues> rows = new ArrayList<ContentValues>();
        for (AssignmentItem item : items)
        {
            rows.add(item.toContentValues());
        }
        insertAll(T_ASM_ITEM, rows);
    }

    public void updateItem(ContentValues values, String assignmentId, String teacherId,
        String classId, String stuId)
    {
        getWritableDatabase().update(T_ASM_ITEM, values,
            "assignment_id = ? AND teacher_id = ? AND class_id = ? AND stu_id = ?",
            new String[] {assignmentId, teacherId, classId, stuId});
    }

    // ---------------------------------------------------------------- 学生作业 (本地)

    public StuAssignment getStuAssignment(String assignmentId, String stuId, String classId)
    {
        Cursor c = getReadableDatabase().query(T_STU_ASSIGNMENT, null,
            "assignment_id = ? AND user_id = ? AND class_id = ?",
            new String[] {assignmentId, stuId, classId}, null, null, "_id");
        try
        {
            if (!c.moveToFirst())
            {
                return null;
            }
            StuAssignment item = new StuAssignment();
            item.setAssignmentId(text(c, "assignment_id"));
            item.setUserId(text(c, "user_id"));
            item.setClassId(text(c, "class_id"));
            item.setStatusId(text(c, "status_id"));
            item.setBeginSendbackTime(text(c, "begin_sendback_time"));
            item.setBeginAnswerTime(text(c, "begin_answer_time"));
            item.setTextbookId(text(c, "textbook_id"));
            item.setEndSendbackTime(text(c, "end_sendback_time"));
            item.setFromUserId(text(c, "from_user_id"));
            item.setAssignmentName(text(c, "assignment_name"));
            item.setCreatorId(text(c, "creator_id"));
            item.setChapterId(text(c, "chapter_id"));
            item.setScore(text(c, "score"));
            item.setEndAnswerTime(text(c, "end_answer_time"));
            item.setBeginSubmitTime(text(c, "begin_submit_time"));
            item.setAssignTime(text(c, "assign_time"));
            item.setRemindTime(text(c, "remind_time"));
            item.setSchemaId(text(c, "schema_id"));
            item.setLimitTime(text(c, "limit_time"));
            item.setEndSubmitTime(text(c, "end_submit_time"));
            item.setSectionId(text(c, "section_id"));
            item.setSubjectId(text(c, "subject_id"));
            item.setAssignmentType(text(c, "assignment_type"));
            item.setCreateTime(text(c, "create_time"));
            item.setStartTime(text(c, "start_time"));
            item.setFinishTime(text(c, "finish_time"));
            return item;
        } finally
        {
            c.close();
        }
    }

    public void clearStuAssignment(String assignmentId, String stuId, String classId)
    {
        getWritableDatabase().delete(T_STU_ASSIGNMENT,
            "assignment_id = ? AND user_id = ? AND class_id = ?",
            new String[] {assignmentId, stuId, classId});
    }

    public void saveStuAssignment(StuAssignment stuAssignment)
    {
        getWritableDatabase().insert(T_STU_ASSIGNMENT, null, stuAssignment.toContentValues());
    }

    public void updateStuAssignment(ContentValues values, String assignmentId, String stuId,
        String classId)
    {
        getWritableDatabase().update(T_STU_ASSIGNMENT, values,
            "assignment_id = ? AND user_id = ? AND class_id = ?",
            new String[] {assignmentId, stuId, classId});
    }

    // ---------------------------------------------------------------- 答题记录

    /**
     * All records of one student for the assignment.
     */
    public List<AnswerRecord> getAnswerRecords(String assignmentId, String stuId)
    {
        return queryAnswerRecords("assignment_id = ? AND user_id = ?",
            new String[] {assignmentId, stuId});
    }

    public void clearAnswerRecords(String assignmentId, String stuId)
    {
        getWritableDatabase().delete(T_ANSWER_RECORD, "assignment_id = ? AND user_id = ?",
            new String[] {assignmentId, stuId});
    }

    public void saveAnswerRecords(List<AnswerRecord> records)
    {
        List<ContentValues> rows = new ArrayList<ContentValues>();
        for (AnswerRecord record : records)
        {
            rows.add(record.toContentValues());
        }
        insertAll(T_ANSWER_RECORD, rows);
    }

    public AnswerRecord getAnswerRecord(String questionId, String assignmentId, String stuId)
    {
        List<AnswerRecord> records = queryAnswerRecords(
            "question_id = ? AND assignment_id = ? AND user_id = ?",
            new String[] {questionId, assignmentId, stuId});
        return records.isEmpty() ? null : records.get(0);
    }

    public void updateAnswerRecord(String questionId, String assignmentId, String stuId,
        ContentValues values)
    {
        getWritableDatabase().update(T_ANSWER_RECORD, values,
            "question_id = ? AND assignment_id = ? AND user_id = ?",
            new String[] {questionId, assignmentId, stuId});
    }

    /**
     * Every student's records for the assignment, keyed userId + assignmentId + questionId.
     */
    public HashMap<String, AnswerRecord> getRecordMap(String assignmentId)
    {
        return toRecordMap(queryAnswerRecords("assignment_id = ?", new String[] {assignmentId}));
    }

    /**
     * One student's records, keyed as in getRecordMap.
     */
    public HashMap<String, AnswerRecord> getStuRecordMap(String assignmentId, String stuId)
    {
        return toRecordMap(getAnswerRecords(assignmentId, stuId));
    }

    /**
     * The student's records that needed correcting when downloaded (originalNeedCorrect "1"),
     * keyed as in getRecordMap.
     */
    public HashMap<String, AnswerRecord> getRectifyRecordMap(String assignmentId, String stuId)
    {
        return toRecordMap(queryAnswerRecords(
            "assignment_id = ? AND user_id = ? AND original_need_correct = ?",
            new String[] {assignmentId, stuId, "1"}));
    }

    private List<AnswerRecord> queryAnswerRecords(String selection, String[] selectionArgs)
    {
        List<AnswerRecord> result = new ArrayList<AnswerRecord>();
        Cursor c = getReadableDatabase().query(T_ANSWER_RECORD, null, selection, selectionArgs,
            null, null, "_id");
        try
        {
            while (c.moveToNext())
            {
                AnswerRecord item = new AnswerRecord();
                item.setQuestionId(text(c, "question_id"));
                item.setAssignmentId(text(c, "assignment_id"));
                item.setUserId(text(c, "user_id"));
                item.setScore(text(c, "score"));
                item.setStudentScore(text(c, "student_score"));
                item.setCorrectFlag(text(c, "correct_flag"));
                item.setNeedCorrect(text(c, "need_correct"));
                item.setOriginalNeedCorrect(text(c, "original_need_correct"));
                item.setObjAnswer(text(c, "obj_answer"));
                item.setStudentObjAnswer(text(c, "student_obj_answer"));
                item.setQuestionType(text(c, "question_type"));
                item.setRemark(text(c, "remark"));
                item.setDescription(text(c, "description"));
                item.setQuestionNum(text(c, "question_num"));
                item.setQuestionName(text(c, "question_name"));
                item.setStudentSubjFile(text(c, "student_subj_file"));
                item.setSubScore(text(c, "sub_score"));
                item.setAnswerTime(text(c, "answer_time"));
                item.setOptionsNum(text(c, "options_num"));
                result.add(item);
            }
        } finally
        {
            c.close();
        }
        return result;
    }

    private static HashMap<String, AnswerRecord> toRecordMap(List<AnswerRecord> records)
    {
        HashMap<String, AnswerRecord> map = new HashMap<String, AnswerRecord>();
        for (AnswerRecord record : records)
        {
            map.put(record.getUserId() + record.getAssignmentId() + record.getQuestionId(), record);
        }
        return map;
    }

    // ---------------------------------------------------------------- 公用

    private Cursor queryByTeacher(String table, String teacherId)
    {
        return getReadableDatabase().query(table, null, "teacher_id = ?",
            new String[] {teacherId}, null, null, "_id");
    }

    private void deleteByTeacher(String table, String teacherId)
    {
        getWritableDatabase().delete(table, "teacher_id = ?", new String[] {teacherId});
    }

    private void insertAll(String table, List<ContentValues> rows)
    {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try
        {
            for (ContentValues values : rows)
            {
                db.insert(table, null, values);
            }
            db.setTransactionSuccessful();
        } finally
        {
            db.endTransaction();
        }
    }

    /**
     * The column's text; a NULL column reads as "".
     */
    private static String text(Cursor c, String column)
    {
        String value = c.getString(c.getColumnIndexOrThrow(column));
        return value == null ? "" : value;
    }

}
