package com.mirodor.classmate.teachercorrect;

import com.mirodor.classmate.teachercorrect.data.model.AnswerRecord;
import com.mirodor.classmate.teachercorrect.data.model.AssignmentEntry;
import com.mirodor.classmate.teachercorrect.data.model.AssignmentInfo;
import com.mirodor.classmate.teachercorrect.data.model.Chapter;
import com.mirodor.classmate.teachercorrect.data.model.ClassInfo;
import com.mirodor.classmate.teachercorrect.data.model.ClassInfo2;
import com.mirodor.classmate.teachercorrect.data.model.LanguageItem;
import com.mirodor.classmate.teachercorrect.data.model.QuestionItem;
import com.mirodor.classmate.teachercorrect.data.model.Section;
import com.mirodor.classmate.teachercorrect.data.model.Textbook;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in teacher's data shared by all screens, and the values the choose screen hands over
 * to the correct screen.
 * The teacher's lists are created once and filled in place, so a list fetched once stays live.
 */
public final class AppSession
{

    private static AppSession instance;

    // 教师信息
    private String userId = "";

    private String userName = "";

    private String tokenId = "";

    private String schoolId = "";

    private String schoolName = "";

    // true after an offline (local) login
    private boolean offline;

    private ClassInfo currentClass;

    private final List<ClassInfo> classList = new ArrayList<ClassInfo>();

    private final List<LanguageItem> remarkList = new ArrayList<LanguageItem>();

    private final List<ClassInfo2> subjectList = new ArrayList<ClassInfo2>();

    private final List<Textbook> textbookList = new ArrayList<Textbook>();

    // all students of the teacher, every class
    private final List<QuestionItem> studentList = new ArrayList<QuestionItem>();

    private final List<Chapter> chapterList = new ArrayList<Chapter>();

    private final List<Section> sectionList = new ArrayList<Section>();

    // 交给批改界面的数据
    private AssignmentInfo homework;

    // students of the current class in the choose screen's order
    private List<QuestionItem> correctStudents = new ArrayList<QuestionItem>();

    // questions of the assignment
    private List<AssignmentEntry> questionList = new ArrayList<AssignmentEntry>();

    // the student's records that need rectifying
    private List<AnswerRecord> rectifyList = new ArrayList<AnswerRecord>();

    private String studentId = "";

    private String questionId = "";

    // 0 = walk one student's questions
    private int viewMode;

    private int studentIndex;

    private int questionIndex;

    // "0", "1" (rectify) or "2"
    private String correctMode = "";

    private AppSession()
    {
    }

    public static synchronized AppSession getInstance()
    {
        if (instance == null)
        {
            instance = new AppSession();
        }
        return instance;
    }

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public String getTokenId()
    {
        return tokenId;
    }

    public void setTokenId(String tokenId)
    {
        this.tokenId = tokenId;
    }

    public void setSchoolId(String schoolId)
    {
        this.schoolId = schoolId;
    }

    public void setSchoolName(String schoolName)
    {
        this.schoolName = schoolName;
    }

    public boolean isOffline()
    {
        return offline;
    }

    public void setOffline(boolean offline)
    {
        this.offline = offline;
    }

    public ClassInfo getCurrentClass()
    {
        return currentClass;
    }

    public void setCurrentClass(ClassInfo currentClass)
    {
        this.currentClass = currentClass;
    }

    public List<ClassInfo> getClassList()
    {
        return classList;
    }

    public List<LanguageItem> getRemarkList()
    {
        return remarkList;
    }

    public List<ClassInfo2> getSubjectList()
    {
        return subjectList;
    }

    public List<Textbook> getTextbookList()
    {
        return textbookList;
    }

    public List<QuestionItem> getStudentList()
    {
        return studentList;
    }

    public List<Chapter> getChapterList()
    {
        return chapterList;
    }

    public List<Section> getSectionList()
    {
        return sectionList;
    }

    public AssignmentInfo getHomework()
    {
        return homework;
    }

    public void setHomework(AssignmentInfo homework)
    {
        this.homework = homework;
    }

    public List<QuestionItem> getCorrectStudents()
    {
        return correctStudents;
    }

    public void setCorrectStudents(List<QuestionItem> correctStudents)
    {
        this.correctStudents = correctStudents;
    }

    public List<AssignmentEntry> getQuestionList()
    {
        return questionList;
    }

    public void setQuestionList(List<AssignmentEntry> questionList)
    {
        this.questionList = questionList;
    }

    public List<AnswerRecord> getRectifyList()
    {
        return rectifyList;
    }

    public void setRectifyList(List<AnswerRecord> rectifyList)
    {
        this.rectifyList = rectifyList;
    }

    public String getStudentId()
    {
        return studentId;
    }

    public void setStudentId(String studentId)
    {
        this.studentId = studentId;
    }

    public String getQuestionId()
    {
        return questionId;
    }

    public void setQuestionId(String questionId)
    {
        this.questionId = questionId;
    }

    public int getViewMode()
    {
        return viewMode;
    }

    public void setViewMode(int viewMode)
    {
        this.viewMode = viewMode;
    }

    public int getStudentIndex()
    {
        return studentIndex;
    }

    public void setStudentIndex(int studentIndex)
    {
        this.studentIndex = studentIndex;
    }

    public int getQuestionIndex()
    {
        return questionIndex;
    }

    public void setQuestionIndex(int questionIndex)
    {
        this.questionIndex = questionIndex;
    }

    public String getCorrectMode()
    {
        return correctMode;
    }

    public void setCorrectMode(String correctMode)
    {
        this.correctMode = correctMode;
    }

}
