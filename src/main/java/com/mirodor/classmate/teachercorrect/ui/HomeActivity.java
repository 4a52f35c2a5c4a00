/*
 * Home screen for a teacher: it shows the current class's assignments and lets them be narrowed by
 * subject, textbook, chapter, section, status and date through popup pickers. onCreate reads the
 * class, subject, textbook, chapter and section lists from the shared AppSession, starts every
 * filter id at "0" (meaning all), and builds the popups and dialogs, each listener given a
 * reference to this activity. Each onResume reloads the list: offline from the local DAO, online
 * on a new HomeRefreshRunnable thread. loadRemoteAssignments and parseAssignments fill
 * assignmentList under a lock on that list and report to the Handler with message codes 10, 2 or
 * 13. filterAssignments derives the shown subset from the filter fields and the date range.
 */
package com.mirodor.classmate.teachercorrect.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mirodor.classmate.teachercorrect.AppSession;
import com.mirodor.classmate.teachercorrect.R;
import com.mirodor.classmate.teachercorrect.SysApplication;
import com.mirodor.classmate.teachercorrect.data.AssignmentDao;
import com.mirodor.classmate.teachercorrect.data.model.AssignmentInfo;
import com.mirodor.classmate.teachercorrect.data.model.Chapter;
import com.mirodor.classmate.teachercorrect.data.model.ClassInfo;
import com.mirodor.classmate.teachercorrect.data.model.ClassInfo2;
import com.mirodor.classmate.teachercorrect.data.model.Section;
import com.mirodor.classmate.teachercorrect.data.model.Textbook;
import com.mirodor.classmate.teachercorrect.helper.StartupHelper;
import com.mirodor.classmate.teachercorrect.common.AppUtils;
import com.mirodor.classmate.teachercorrect.common.MyApplication;
import com.mirodor.classmate.teachercorrect.ui.adapter.AssignmentAdapter;
import com.mirodor.classmate.teachercorrect.ui.adapter.ChapterAdapter;
import com.mirodor.classmate.teachercorrect.ui.adapter.ClassListAdapter;
import com.mirodor.classmate.teachercorrect.ui.adapter.SectionAdapter;
import com.mirodor.classmate.teachercorrect.ui.adapter.SubjectAdapter;
import com.mirodor.classmate.teachercorrect.ui.adapter.TextbookAdapter;
import com.mirodor.classmate.teachercorrect.ui.settings.SettingsPrefActivity;
import com.mirodor.classmate.teachercorrect.ui.webview.WebViewActivity;
import com.mirodor.classmate.teachercorrect.ui.widget.CustomDialogBuilder;
import com.mirodor.classmate.teachercorrect.ui.widget.MyListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends Activity {

	/**
	 * Log tag, which resolves to "TEAASM-HomeActivity"; filterAssignments uses it for its verbose
	 * log of the current ids.
	 */
	static final String TAG = "TEAASM-" + HomeActivity.class.getSimpleName();

	// 消息处理
	Handler handler = new HomeHandler(this);

	/**
	 * Backs the subject popup, whose items are an "all subjects" entry with id "0" followed by the
	 * session's subject list.
	 */
	private SubjectAdapter subjectAdapter;

	/**
	 * "0" means no subject filter; refreshTextbookChoices and filterAssignments compare against
	 * it, so it must be set (onCreate sets "0") before either runs.
	 */
	String currentSubjectId;

	ClassInfo2 currentSubject;

	/**
	 * Status filter read by filterAssignments: "0" keeps every assignment, "2" keeps those whose
	 * statusId is not "10", and "10" keeps only those whose statusId is "10".
	 */
	String currentStatusId;

	// 用以查询作业列表，日期默认为当前日
	long selectedDate;
	/**
	 * Millisecond bounds of the date filter, both inclusive, compared against each assignment's
	 * assign time.
	 */
	long rangeStart;
	long rangeEnd;
	/**
	 * Length of the date window; each month is counted as 30 days when rangeStart is derived.
	 */
	int rangeMonths;

	TextView chapterView;
	ChapterAdapter chapterAdapter;
	PopupWindow chapterPopup;

	TextView sectionView;
	SectionAdapter sectionAdapter;
	PopupWindow sectionPopup;

	// 版本可供选择
	List textbookChoices;

	/**
	 * Rebuilt by refreshChapterChoices and resetChapterChoices, which both put an "all chapters"
	 * entry with id "0" first.
	 */
	List chapterChoices;
	/**
	 * Rebuilt by refreshSectionChoices and resetSectionChoices, which both put an "all sections"
	 * entry with id "0" first.
	 */
	List sectionChoices;

	private List pendingList;

	private Dialog leftMenuDialog;

	AppSession session;

	AssignmentDao dataStore;

	List<ClassInfo> classList;
	List textbookList;
	List chapterList;
	List sectionList;
	private List subjectList;

 	/**
 	 * Starts as the "all textbooks" entry with id "0"; resetCurrentTextbook replaces it with a new
 	 * such entry.
 	 */
 	Textbook currentTextbook;

	private String currentClassId;

	/**
	 * Each id uses "0" for "all"; filterAssignments reads them as a hierarchy, so a chapter or
	 * section id only matters while every id above it is not "0".
	 */
	String currentTextbookId;
	String currentChapterId;
	String currentSectionId;

	MyListView assignmentListView;
	/**
	 * The same list object is handed to assignmentAdapter and serves as the lock in
	 * refreshAssignments and loadRemoteAssignments, so it is only ever cleared and refilled, never
	 * replaced.
	 */
	List assignmentList;
	AssignmentAdapter assignmentAdapter;

	TextbookAdapter textbookAdapter;
	TextView textbookView;
	PopupWindow textbookPopup;

	private Button classChoiceButton;
	Dialog classChoiceDialog;

	/** 教师姓名文本框 */
	private TextView userNameView;

	PopupWindow statusPopup;

	PopupWindow subjectPopup;

	PopupWindow calendarPopup;

	TextView subjectView;


	/**
	 * 按当前学科重建可选教材列表
	 */
	void refreshTextbookChoices() {
		// Cleared first so repeated calls rebuild the list instead of appending to it.
		textbookChoices.clear();
		Textbook allTextbook = new Textbook();
		allTextbook.setId("0");
		allTextbook.setName(getResources().getString(R.string.all_textbook));
		textbookChoices.add(allTextbook);
		// With all subjects selected, the textbook, chapter and section ids fall back to "0" and
		// every textbook is offered; otherwise only textbooks whose subjectId equals the current
		// one, e.g. subject "3" keeps only textbooks of subject "3".
		if (currentSubjectId.equals("0")) {
			currentTextbookId = "0";
			currentChapterId = "0";
			currentSectionId = "0";
			textbookChoices.addAll(textbookList);
		} else {
			for (Textbook textbook : (List<Textbook>) textbookList) {
				if (textbook.getSubjectId().equals(currentSubjectId)) {
					textbookChoices.add(textbook);
				}
			}
		}
	}

	/**
	 * 当前教材重置为“全部教材”
	 */
	void resetCurrentTextbook() {
		// A new object each call, so earlier references to currentTextbook are left untouched.
		Textbook allTextbook = new Textbook();
		allTextbook.setId("0");
		allTextbook.setName(getResources().getString(R.string.all_textbook));
		currentTextbook = allTextbook;
	}

	/**
	 * 可选章节只保留“全部章节”
	 */
	void resetChapterChoices() {
		chapterChoices.clear();
		Chapter allChapter = new Chapter();
		allChapter.setId("0");
		allChapter.setName(getResources().getString(R.string.all_chapter2));
		chapterChoices.add(allChapter);
	}

	/**
	 * 从服务器获取作业列表
	 */
	void loadRemoteAssignments() {
		// The query parameter has an empty value; the token and class id travel as posted
		// parameters instead.
		String url = MyApplication.getServerUrl() + "/cloudmate/mobile/TeacherAssignment.action?getTeaAsmList=";
		Map params = new HashMap();
		params.put("tokenId", AppSession.getInstance().getTokenId());
		params.put("classId", AppSession.getInstance().getCurrentClass().getId());
		try {
			// Blocks until postRequest returns; the two 10000 values are passed straight to it as
			// its limits.
			String response = AppUtils.postRequest(url, params, 10000, 10000);
			// The response is parsed here only for errorCode, and again by parseAssignments for
			// the list itself.
			int errorCode = new JSONObject(response).getInt("errorCode");
			if (errorCode == 0) {
				// 解析时锁住列表，界面筛选时列表不会被清空或填到一半
				synchronized (assignmentList) {
					parseAssignments(response);
				}
			} else if (errorCode == 10005) {
				Message message = new Message();
				message.what = 13;
				handler.sendMessage(message);
			} else {
				Message message = new Message();
				message.what = 2;
				handler.sendMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message message = new Message();
			message.what = 2;
			handler.sendMessage(message);
		}
	}

	/**
	 * 刷新头页面的数据，包含老师姓名和班级信息
	 */
	final void refreshHeader() {
		// Reads the session's current class, so after the class changes this also moves
		// currentClassId, which the offline load in refreshAssignments uses.
		userNameView.setText(session.getUserName());
		classChoiceButton.setText(session.getCurrentClass().getName());
		currentClassId = session.getCurrentClass().getId();
	}

	/**
	 * 解析作业列表
	 * <p>
	 *
	 * @param json 服务器返回的作业列表
	 */
	final void parseAssignments(String json) {
		try {
			// The class id and teacher id come from the session, not the JSON, so every parsed
			// item is stamped with the class and user current at parse time.
			String classId = AppSession.getInstance().getCurrentClass().getId();

			JSONArray assignmentJsonArray = new JSONObject(json).getJSONArray("assignList");

			// Cleared only after "assignList" was found; a response without that key throws before
			// this line and leaves the previous list in place.
			assignmentList.clear();
			JSONObject assignmentJsonObject = null;
			AssignmentInfo assignmentInfo = null;
			// getString throws JSONException when a key is absent. One incomplete item stops the
			// loop: the list keeps only the items parsed before it, and message 2 is sent instead of 10.
			for (int i = 0; i < assignmentJsonArray.length(); i++) {
				assignmentJsonObject = assignmentJsonArray.getJSONObject(i);
				assignmentInfo = new AssignmentInfo();
				assignmentInfo.setClassId(classId);
				assignmentInfo.setTeacherId(AppSession.getInstance().getUserId());
				assignmentInfo.setCreateTime(assignmentJsonObject.getString("createTime"));
				assignmentInfo.setAssignTime(assignmentJsonObject.getString("assignTime"));
				assignmentInfo.setSchemaId(assignmentJsonObject.getString("schemaId"));
				assignmentInfo.setScore(assignmentJsonObject.getString("score"));
				assignmentInfo.setAssignmentId(assignmentJsonObject.getString("assignmentId"));
				assignmentInfo.setFileUrl(assignmentJsonObject.getString("fileUrl"));
				assignmentInfo.setStartTime(assignmentJsonObject.getString("startTime"));
				assignmentInfo.setStatusId(assignmentJsonObject.getString("statusId"));
				assignmentInfo.setSectionId(assignmentJsonObject.getString("sectionId"));
				assignmentInfo.setChapterId(assignmentJsonObject.getString("chapterId"));
				assignmentInfo.setRemindTime(assignmentJsonObject.getString("remindTime"));
				assignmentInfo.setAssignmentType(assignmentJsonObject.getString("assignmentType"));
				assignmentInfo.setSubjectId(assignmentJsonObject.getString("subjectId"));
				assignmentInfo.setTextbookId(assignmentJsonObject.getString("textbookId"));
				assignmentInfo.setLimitTime(assignmentJsonObject.getString("limitTime"));
				assignmentInfo.setFinishTime(assignmentJsonObject.getString("finishTime"));
				assignmentInfo.setAssignmentName(assignmentJsonObject.getString("assignmentName"));

				assignmentList.add(assignmentInfo);
				// Sorting uses AssignmentInfo's own ordering, so the list ends sorted whatever
				// order the server sent.
				Collections.sort(assignmentList);
			}

			// Reached only when the whole array parsed, so message 10 always means a complete
			// list.
			Message message = new Message();
			message.what = 10;
			handler.sendMessage(message);

		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(2);
		}
	}

	/**
	 * 按教材、章节、小节、学科、状态和日期范围筛选作业
	 */
	List filterAssignments() {
		Log.v(TAG, "currentTextbookId:" + currentTextbookId + ",currentChapterId:" + currentChapterId
				+ ",currentSectionId:" + currentSectionId);
		// Four stages, each narrowing the previous result: textbook/chapter/section, then subject,
		// then status, then date.
		List textbookMatches = new ArrayList();
		for (AssignmentInfo info : (List<AssignmentInfo>) assignmentList) {
			// Example: textbook "5", chapter "0" keeps every item of textbook 5 whatever its
			// chapter; textbook "5", chapter "7", section "0" also requires chapter 7.
			if (currentTextbookId.equals("0")) {
				textbookMatches.add(info);
				continue;
			}
			if (currentChapterId.equals("0")) {
				if (info.getTextbookId().equals(currentTextbookId)) {
					textbookMatches.add(info);
				}
				continue;
			}
			if (currentSectionId.equals("0")) {
				if (info.getTextbookId().equals(currentTextbookId) && info.getChapterId().equals(currentChapterId)) {
					textbookMatches.add(info);
				}
				continue;
			}
			if (info.getTextbookId().equals(currentTextbookId) && info.getChapterId().equals(currentChapterId)
					&& info.getSectionId().equals(currentSectionId)) {
				textbookMatches.add(info);
			}
		}
		List subjectMatches = new ArrayList();
		// Applied after the textbook stage, so both must match; subject "0" passes everything
		// through.
		if (!currentSubjectId.equals("0")) {
			for (AssignmentInfo info : (List<AssignmentInfo>) textbookMatches) {
				if (info.getSubjectId().equals(currentSubjectId)) {
					subjectMatches.add(info);
				}
			}
		} else {
			subjectMatches.addAll(textbookMatches);
		}
		List statusMatches = new ArrayList();
		for (AssignmentInfo info : (List<AssignmentInfo>) subjectMatches) {
			if (currentStatusId.equals("0")) {
				statusMatches.add(info);
				continue;
			}
			// A status id outside "0", "2" and "10", including "1", adds nothing at this stage.
			if (!currentStatusId.equals("1")) {
				if (currentStatusId.equals("2")) {
					if (!info.getStatusId().equals("10")) {
						statusMatches.add(info);
					}
					continue;
				}
				if (currentStatusId.equals("10") && info.getStatusId().equals("10")) {
					statusMatches.add(info);
				}
			}
		}
		List dateMatches = new ArrayList();
		for (AssignmentInfo info : (List<AssignmentInfo>) statusMatches) {
			// 布置时间以秒为单位，补成毫秒
			long assignTime = Long.parseLong(info.getAssignTime() + "000");
			// Both ends inclusive, so an assignment at exactly rangeEnd is kept.
			if (assignTime >= rangeStart && assignTime <= rangeEnd) {
				dateMatches.add(info);
			}
		}
		// Returns a new list; assignmentList itself is never changed by filtering.
		return dateMatches;
	}

	/**
	 * 刷新作业
	 * <p>
	 */
	final void refreshAssignments() {
		// The lock is on assignmentList itself. In online mode it covers starting the thread here,
		// and the thread takes it again while it refills the list.
		synchronized (assignmentList) {

			// 离线模式
			if (AppSession.getInstance().isOffline()) {
				// Loads by the current user and currentClassId, then sends message 10 right away
				// on this thread, within the lock.
				List assignmentInfos = MyApplication.getDao().loadAssignments(session.getUserId(), currentClassId);

				assignmentList.clear();
				assignmentList.addAll(assignmentInfos);
				Message message = new Message();
				message.what = 10;
				handler.sendMessage(message);

				// 线上模式
			} else {
				// Returns as soon as the thread starts; the list is filled later and the Handler
				// is told by message.
				Thread thread = new Thread(new HomeRefreshRunnable(this));
				thread.start();
			}
		}
	}

	/**
	 * 按当前章节重建可选小节列表
	 */
	void refreshSectionChoices() {
		sectionChoices.clear();
		Section allSection = new Section();
		allSection.setId("0");
		allSection.setName(getResources().getString(R.string.all_section));
		sectionChoices.add(allSection);
		// With all chapters selected, the section id falls back to "0" and only the "all sections"
		// entry is offered; otherwise sections whose chapterId matches are added.
		if (currentChapterId.equals("0")) {
			currentSectionId = "0";
		} else {
			for (Section section : (List<Section>) sectionList) {
				if (section.getChapterId().equals(currentChapterId)) {
					sectionChoices.add(section);
				}
			}
		}
	}

	/**
	 * 按当前教材重建可选章节列表
	 */
	void refreshChapterChoices() {
		chapterChoices.clear();
		Chapter allChapter = new Chapter();
		allChapter.setId("0");
		allChapter.setName(getResources().getString(R.string.all_chapter2));
		chapterChoices.add(allChapter);
		// With all textbooks selected, the chapter and section ids both fall back to "0" and only
		// "all chapters" is offered; otherwise chapters of the current textbook are added.
		if (currentTextbookId.equals("0")) {
			currentChapterId = "0";
			currentSectionId = "0";
		} else {
			for (Chapter chapter : (List<Chapter>) chapterList) {
				if (chapter.getTextbookId().equals(currentTextbookId)) {
					chapterChoices.add(chapter);
				}
			}
		}
	}

	/**
	 * 可选小节只保留“全部小节”
	 */
	void resetSectionChoices() {
		sectionChoices.clear();
		Section allSection = new Section();
		allSection.setId("0");
		allSection.setName(getResources().getString(R.string.all_section));
		sectionChoices.add(allSection);
	}

	/**
	 * 点击屏幕tap事件
	 * 
	 * @param view
	 */
	public void doBtnAction(View view) {
		// Dispatches on the id of the tapped view; ids not listed fall through with no action.
		switch (view.getId()) {
		case R.id.iv_ah_xmft_switch:
			// A click too soon after the last one is ignored by the menu, logout and settings actions.
			if (!AppUtils.isFastDoubleClick()) {
				leftMenuDialog.show();
			}
			break;
		case R.id.btn_ah_classChoice:
			classChoiceDialog.show();
			break;
		case R.id.btn_ah_create_ssignment:

			// The session token is sent as a query parameter and the page opens in WebViewActivity
			// through the "url" extra.
			String url = MyApplication.getServerUrl() + "/cloudmate/teachercreateassignmentaction?tokenId=" + session.getTokenId();

			Intent intent = new Intent();
			intent.setClass(this, WebViewActivity.class);
			intent.putExtra("url", url);
			startActivity(intent);

			break;
		// 退出登录
		case R.id.ln_ah_logout:
			if (!AppUtils.isFastDoubleClick()) {
				// Blanks the saved password in the default shared preferences; commit writes
				// synchronously, so the value is stored before LoginActivity starts.
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("defaultPassword", "");
				editor.commit();
				startActivity(new Intent(this, LoginActivity.class));
				// Finishing removes the home screen so Back from the login screen does not return
				// here.
				finish();
			}
			break;
		// 设置
		case R.id.ln_ah_settings:
			if (!AppUtils.isFastDoubleClick()) {
				startActivity(new Intent(this, SettingsPrefActivity.class));
			}
			break;
		// 打开学科选择对话框
		case R.id.ln_ah_subject:
			// Each picker opens anchored under the tapped view.
			subjectPopup.showAsDropDown(view);
			break;
		// 打开作业状态选择对话框
		case R.id.ln_ah_status:
			statusPopup.showAsDropDown(view);
			break;
		case R.id.ln_ah_textbook:
			textbookPopup.showAsDropDown(view);
			break;
		case R.id.ln_ah_chapter:
			chapterPopup.showAsDropDown(view);
			break;
		case R.id.ln_ah_section:
			sectionPopup.showAsDropDown(view);
			break;
		case R.id.btn_ah_calendar:
			// Shifts the calendar 250dp left and 3dp up from its anchor.
			calendarPopup.showAsDropDown(view, -AppUtils.dpToPx(this, 250), -AppUtils.dpToPx(
					this, 3));
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The helper may finish the activity; if so setup stops here and no layout or popup is
		// built.
		new StartupHelper(this).run();
		if (isFinishing()) {
			return;
		}

		// 注册到SysApplication
		SysApplication.getInstance().addActivity(this);

		// 默认查询近三个月的作业
		rangeMonths = 3;

		// Session and DAO are fetched once here and kept in fields for the life of the activity.
		session = AppSession.getInstance();
		dataStore = MyApplication.getDao();

		classList = session.getClassList();
		textbookList = session.getTextbookList();

		chapterList = session.getChapterList();
		sectionList = session.getSectionList();

		subjectList = session.getSubjectList();

		// Needs the session to already have a current class, since getId is called on it directly.
		currentClassId = session.getCurrentClass().getId();
		currentTextbookId = "0";

		currentChapterId = "0";
		currentSectionId = "0";
		currentSubjectId = "0";
		currentStatusId = "0";

		// Created before the adapter at the next step so the adapter and the loaders share this
		// one list.
		assignmentList = new ArrayList<AssignmentInfo>();

		pendingList = new ArrayList();

		textbookChoices = new ArrayList();

		chapterChoices = new ArrayList();
		sectionChoices = new ArrayList();

		// Must precede every findViewById on the activity below, which would otherwise return
		// null.
		setContentView(R.layout.activity_home);

		// 老师姓名
		userNameView = (TextView) findViewById(R.id.tv_ah_userName);

		// 班级选择按钮
		classChoiceButton = (Button) findViewById(R.id.btn_ah_classChoice);

		// 作业列表视图
		assignmentListView = (MyListView) findViewById(R.id.lv_ah_assignment);
		assignmentAdapter = new AssignmentAdapter(this, assignmentList, handler);
		assignmentListView.setAdapter(assignmentAdapter);
		// Pull-to-refresh on the list is handled by HomeDialogCallback, built with this activity.
		assignmentListView.setOnRefreshListener(new HomeDialogCallback(this));

		View textbookPopupListView = LayoutInflater.from(this).inflate(R.layout.view_popup_list, null);
		textbookView = (TextView) findViewById(R.id.tv_ah_textbook);
		ListView textbookListView = (ListView) textbookPopupListView.findViewById(R.id.lv_vpl_itemList);
		List textbookItems = new ArrayList();
		Textbook textbook = new Textbook();
		textbook.setId("0");
		textbook.setName(getResources().getString(R.string.all_textbook));

		textbookItems.add(textbook);
		textbookItems.addAll(session.getTextbookList());
		// Starts on the "all textbooks" entry, so currentTextbookId is "0".
		currentTextbook = (Textbook) textbookItems.get(0);
		currentTextbookId = currentTextbook.getId();
		textbookAdapter = new TextbookAdapter(textbookItems, this);
		textbookListView.setAdapter(textbookAdapter);
		textbookListView.setOnItemClickListener(new TextbookSelectListener(this));

		textbookPopup = new PopupWindow(textbookPopupListView, (int) getResources().getDimension(
				R.dimen.home_subject_and_term_pop_width), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		textbookPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_white_edging2));

		// 班级选择对话框
		View classPopupListView = LayoutInflater.from(this).inflate(R.layout.view_dialog_class_choice, null);
		ListView classListView = (ListView) classPopupListView.findViewById(R.id.lv_vdcc_class);
		classListView.setAdapter(new ClassListAdapter(this));
		classListView.setOnItemClickListener(new ClassSelectListener(this));
		classChoiceDialog = new Dialog(this, R.style.dialog);
		classChoiceDialog.setContentView(classPopupListView);
		Window classChoiceWindow = classChoiceDialog.getWindow();
		android.view.WindowManager.LayoutParams classWindowParams;
		classWindowParams = classChoiceWindow.getAttributes();
		// The class dialog is 400dp wide, with its height taken from a dimension resource.
		classWindowParams.width = AppUtils.dpToPx(this, 400);
		classWindowParams.height = classWindowParams.height = (int) getResources()
				.getDimension(R.dimen.home_dialog_height);

		// 学科选择器
		View subjectPopupListView = LayoutInflater.from(this).inflate(R.layout.view_popup_list,
				null);
		subjectView = (TextView) findViewById(R.id.tv_ah_subject);
		ListView subjectListView = (ListView) subjectPopupListView.findViewById(R.id.lv_vpl_itemList);
		List subjectItems = new ArrayList();
		ClassInfo2 allSubjectInfo = new ClassInfo2();
		allSubjectInfo.setId("0");
		allSubjectInfo.setName(getResources().getString(R.string.all_subject));
		subjectItems.add(allSubjectInfo);
		subjectItems.addAll(subjectList);
		subjectAdapter = new SubjectAdapter(subjectItems, this);
		subjectListView.setAdapter(subjectAdapter);
		// Subject taps go to EditionSelectListener, built with this activity.
		subjectListView.setOnItemClickListener(new EditionSelectListener(this));

		subjectPopup = new PopupWindow(subjectPopupListView, AppUtils.dpToPx(this, 120),
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		subjectPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_white_edging2));

		// 作业状态选择器，顺序与StatusSelectListener的状态值一致
		View statusPopupListView = LayoutInflater.from(this).inflate(R.layout.view_popup_list, null);
		ListView statusListView = (ListView) statusPopupListView.findViewById(R.id.lv_vpl_itemList);
		statusListView.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, new String[] {
				getString(R.string.all_status), getString(R.string.status_unfinished), getString(R.string.status_finished) }));
		statusListView.setOnItemClickListener(new StatusSelectListener(this));
		statusPopup = new PopupWindow(statusPopupListView, AppUtils.dpToPx(this, 120),
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		statusPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_white_edging2));

		// 日期选择器
		View datePopupListView = LayoutInflater.from(this).inflate(R.layout.view_popup_date_pick,
				null);
		CalendarView datePicker = (CalendarView) datePopupListView
				.findViewById(R.id.cv_vpdp_datePick);
		// The calendar's current date in milliseconds; rangeEnd adds one day (86,400,000 ms) so
		// the picked day is included, and with rangeMonths 3 rangeStart lies 3*30*86,400,000 =
		// 7,776,000,000 ms before rangeEnd; the long suffix on the last factor makes the final
		// product long.
		selectedDate = datePicker.getDate();
		rangeEnd = selectedDate + 24 * 60 * 60 * 1000;
		rangeStart = rangeEnd - rangeMonths * 30 * 24 * 60 * 60 * 1000l;

		datePicker.setOnDateChangeListener(new DateChangeListener(this));

		calendarPopup = new PopupWindow(datePopupListView, (int) getResources().getDimension(
				R.dimen.home_date_pick_width), (int) getResources().getDimension(
				R.dimen.home_date_pick_height), true);
		calendarPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_blue_edging));

		// 章节
		View chapterPopupListView = LayoutInflater.from(this).inflate(R.layout.view_popup_list, null);
		chapterView = (TextView) findViewById(R.id.tv_ah_chapter);
		ListView chapterListView = (ListView) chapterPopupListView.findViewById(R.id.lv_vpl_itemList);
		List chapterItems = new ArrayList();
		Chapter allChapter = new Chapter();
		allChapter.setId("0");
		allChapter.setName(getResources().getString(R.string.all_chapter2));
		chapterItems.add(allChapter);
		// chapterChoices is still empty here, so the chapter popup starts with only the "all
		// chapters" entry.
		chapterItems.addAll(chapterChoices);

		// Sets the chapter id to "0", the id of the first entry.
		currentChapterId = ((Chapter) chapterItems.get(0)).getId();

		chapterAdapter = new ChapterAdapter(chapterItems, this);
		chapterListView.setAdapter(chapterAdapter);
		chapterListView.setOnItemClickListener(new ChapterSelectListener(this));

		chapterPopup = new PopupWindow(chapterPopupListView, (int) getResources().getDimension(
				R.dimen.home_subject_and_term_pop_width), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		chapterPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_white_edging2));


		// 小节
		View sectionPopupListView = LayoutInflater.from(this).inflate(R.layout.view_popup_list, null);
		sectionView = (TextView) findViewById(R.id.tv_ah_section);
		ListView sectionListView = (ListView) sectionPopupListView.findViewById(R.id.lv_vpl_itemList);
		List sectionItems = new ArrayList();
		Section section = new Section();
		section.setId("0");
		section.setName(getResources().getString(R.string.all_section));
		sectionItems.add(section);
		// sectionChoices is also still empty, so only "all sections" is shown and currentSectionId
		// becomes "0".
		sectionItems.addAll(sectionChoices);

		currentSectionId = ((Section) sectionItems.get(0)).getId();

		sectionAdapter = new SectionAdapter(sectionItems, this);
		sectionListView.setAdapter(sectionAdapter);
		sectionListView.setOnItemClickListener(new SectionSelectListener(this));

		sectionPopup = new PopupWindow(sectionPopupListView, (int) getResources().getDimension(
				R.dimen.home_subject_and_term_pop_width), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		sectionPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_white_edging2));

		View leftMenuContentView = LayoutInflater.from(this).inflate(R.layout.left_menu, null);
		View xmft100 = leftMenuContentView.findViewById(R.id.btn_lm_xmft100);

		leftMenuDialog = new Dialog(this, R.style.MyDialogStyleLeft);
		leftMenuDialog.setContentView(leftMenuContentView);
		Window leftMenuWindow = leftMenuDialog.getWindow();
		android.view.WindowManager.LayoutParams lp = leftMenuWindow.getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(
				dm);
		// Example: a 1280-pixel-wide screen gives a 256-pixel menu, pinned to the left edge at
		// full height.
		lp.width = (int) (dm.widthPixels * 0.2); // 宽度设置为屏幕的0.2
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		leftMenuWindow.setGravity(Gravity.LEFT);
		// The one button in the left menu is handled by OpenOtherAppClickListener, built with this
		// activity.
		xmft100.setOnClickListener(new OpenOtherAppClickListener(this));

		// 刷新头
		refreshHeader();
	}

	// 返回按钮退出
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens a confirmation dialog and consumes the key, so only the confirm button leaves.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) { //判断是否是“返回键”

			// A fresh dialog is built on each Back press.
			CustomDialogBuilder dialog = new CustomDialogBuilder(
					this);

	           dialog.setTitle(getString(R.string.prompt));

	           dialog.setMessage(getString(R.string.exit_info));

	           dialog.setPositiveButton(getString(R.string.confirm), new ExitConfirmListener(this));

	           dialog.setNegativeButton(getString(R.string.cancel2), new DismissDialogListener(this));
	           dialog.create().show();
	           return true;
		}
		// Every other key keeps its default handling.
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onResume() {
		super.onResume();
		//刷新设置
		AppUtils.applyScreenSettings(this);
		// Runs on the first resume after onCreate as well as on each return, so the list loads
		// when the screen opens.
		refreshAssignments();
	}
}
