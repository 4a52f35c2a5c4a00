/*
 * Binds assignment rows and runs their downloads. Each row shows name, time and status, plus
 * either a progress ring, a download button or an open button. A download click marks the
 * assignment in the shared progress map. A worker thread then fetches the zip, unpacks it, saves
 * the question entries and the assignment, and reports each step to the handler as message 5.
 * getView reads the same map, so rows drawn at any moment show the current download state. The
 * open button appears only once isDownloaded finds both the saved record and the unpacked folder,
 * and it starts ChooseActivity with the assignment id.
 */
package com.mirodor.classmate.teachercorrect.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mirodor.classmate.teachercorrect.AppSession;
import com.mirodor.classmate.teachercorrect.R;
import com.mirodor.classmate.teachercorrect.common.AppUtils;
import com.mirodor.classmate.teachercorrect.common.MyApplication;
import com.mirodor.classmate.teachercorrect.common.ZipUtils;
import com.mirodor.classmate.teachercorrect.data.AssignmentDao;
import com.mirodor.classmate.teachercorrect.data.model.AssignmentEntry;
import com.mirodor.classmate.teachercorrect.data.model.AssignmentInfo;
import com.mirodor.classmate.teachercorrect.ui.ChooseActivity;
import com.mirodor.classmate.teachercorrect.ui.widget.CircleProgress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 作业列表adapter，每行可下载题目文件或打开作业
 *
 */
public final class AssignmentAdapter extends BaseAdapter implements View.OnClickListener
{

    // 存放作业信息
    private List items;

    private Context context;

    // 下载进度通过消息5通知页面
    private Handler handler;

    // 正在下载的作业id及其进度，行被复用时据此显示进度
    private Map<String, Integer> downloading = new ConcurrentHashMap<String, Integer>();

    /**
     * Copies assignmentList: the caller refills its list on a worker thread.
     */
    public AssignmentAdapter(Context context, List assignmentList, Handler handler)
    {
        this.items = new ArrayList();
        items.addAll(assignmentList);
        this.context = context;
        this.handler = handler;
    }

    /**
     * Replaces all assignments and redraws.
     */
    public final void setData(List listData)
    {
        this.items.clear();
        this.items.addAll(listData);
        this.notifyDataSetChanged();
    }

    @Override
    public final int getCount()
    {
        return items.size();
    }

    @Override
    public final Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position)
    {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        // Rows are recycled, so a reused view still has the previous item's tags, listeners and
        // visibilities; every one of them is set again below, on both branches of each if.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_item_list_assignment, parent, false);
        }
        AssignmentInfo item = (AssignmentInfo)items.get(position);
        // The row is found again by its assignment id when download messages arrive.
        convertView.setTag(item.getAssignmentId());

        ((TextView)convertView.findViewById(R.id.tv_vila_name)).setText(item.getAssignmentName());
        // 布置时间以秒为单位
        ((TextView)convertView.findViewById(R.id.tv_vila_time)).setText(new SimpleDateFormat(
            "yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(item.getAssignTime() + "000"))));
        ((TextView)convertView.findViewById(R.id.tv_vila_status)).setText(item.getStatusId()
            .equals("10") ? R.string.status_finished : R.string.status_unfinished);

        CircleProgress progressView = (CircleProgress)convertView.findViewById(R.id.cp_vila_download);
        ImageButton downloadButton = (ImageButton)convertView.findViewById(R.id.ib_vila_download);
        ImageButton openButton = (ImageButton)convertView.findViewById(R.id.btn_vila_open);
        // The buttons carry the whole AssignmentInfo, which onClick reads back, while the row
        // itself carries only the id.
        downloadButton.setTag(item);
        openButton.setTag(item);
        downloadButton.setOnClickListener(this);
        openButton.setOnClickListener(this);

        // An entry in downloading takes precedence over the stored files: while a download runs,
        // both buttons are hidden and only the ring shows.
        Integer percent = downloading.get(item.getAssignmentId());
        progressView.setVisibility(percent != null ? View.VISIBLE : View.GONE);
        if (percent != null)
        {
            progressView.setProgress(percent);
            downloadButton.setVisibility(View.GONE);
            openButton.setVisibility(View.GONE);
        }
        else
        {
            // 题目文件已下载时显示打开按钮
            boolean downloaded = isDownloaded(item);
            downloadButton.setVisibility(downloaded ? View.GONE : View.VISIBLE);
            openButton.setVisibility(downloaded ? View.VISIBLE : View.GONE);
        }
        return convertView;
    }

    @Override
    public final void onClick(View v)
    {
        AssignmentInfo item = (AssignmentInfo)v.getTag();
        // Any click that is not the open button is treated as a download, since only these two
        // buttons get this listener.
        if (v.getId() == R.id.btn_vila_open)
        {
            Intent intent = new Intent(context, ChooseActivity.class);
            intent.putExtra("assignmentId", item.getAssignmentId());
            context.startActivity(intent);
        }
        else
        {
            // The 0 entry is put before the thread starts, so rows drawn from now on show the ring
            // and the hidden download button cannot be pressed twice.
            downloading.put(item.getAssignmentId(), 0);
            sendDownloadMessage(item.getAssignmentId(), 3, 0, null);
            new Thread(new DownloadRunnable(item)).start();
        }
    }

    /**
     * Requires both the AssignmentInfo saved through the DAO and the folder unpacked under the
     * homework directory; either one alone leaves the download button showing.
     */
    private boolean isDownloaded(AssignmentInfo item)
    {
        String teacherId = AppSession.getInstance().getUserId();
        String classId = AppSession.getInstance().getCurrentClass().getId();
        // new File(homeworkDir, assignmentId) is the same path as questionDir in DownloadRunnable,
        // so this checks the unpacked folder, not the zip.
        return MyApplication.getDao().getAssignmentInfo(item.getAssignmentId(), teacherId, classId) != null
            && new File(AppUtils.getHomeworkDir(teacherId, item.getAssignmentId(), classId), item
            .getAssignmentId()).exists();
    }

    /**
     * what 5 with the assignment id as "tag": arg1 3 = started, 0 = progress ("mainProgress"),
     * 1 = done, 2 = failed ("info").
     */
    private void sendDownloadMessage(String assignmentId, int state, int percent, String info)
    {
        Message msg = new Message();
        msg.what = 5;
        msg.arg1 = state;
        Bundle data = new Bundle();
        data.putString("tag", assignmentId);
        data.putInt("mainProgress", percent);
        data.putString("info", info);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * 下载题目文件，解压并保存题目和作业信息
     */
    private final class DownloadRunnable implements Runnable
    {
        private final AssignmentInfo item;

        DownloadRunnable(AssignmentInfo item)
        {
            this.item = item;
        }

        @Override
        public final void run()
        {
            String assignmentId = item.getAssignmentId();
            String teacherId = AppSession.getInstance().getUserId();
            // Teacher and class are read on the worker thread when the download begins, so the
            // files land under the class that is current at that moment.
            String homeworkDir = AppUtils.getHomeworkDir(teacherId, assignmentId, AppSession.getInstance()
                .getCurrentClass().getId());
            File zipFile = new File(homeworkDir, assignmentId + ".zip");
            HttpURLConnection conn = null;
            try
            {
                // Creates the homework directory before the zip is written into it; a false result
                // from mkdirs, as when it already exists, is ignored.
                zipFile.getParentFile().mkdirs();
                conn = (HttpURLConnection)new URL(item.getFileUrl()).openConnection();
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(30000);
                // Content length from the response header; it is the divisor for every percent
                // computed below.
                int fileLength = conn.getContentLength();
                InputStream is = conn.getInputStream();
                FileOutputStream fos = new FileOutputStream(zipFile);
                byte[] buffer = new byte[4096];
                int sublength;
                long totalLength = 0;
                while ((sublength = is.read(buffer)) != -1)
                {
                    fos.write(buffer, 0, sublength);
                    totalLength += sublength;
                    // The long total is multiplied before dividing, so integer precision holds,
                    // e.g. 2048 of 8192 bytes gives 2048*100/8192 = 25.
                    int percent = (int)(totalLength * 100 / fileLength);
                    // Updated on every read of up to 4096 bytes, so the handler can receive many
                    // messages carrying the same percent.
                    downloading.put(assignmentId, percent);
                    sendDownloadMessage(assignmentId, 0, percent, null);
                }
                fos.close();
                is.close();

                // 解压到<homeworkDir>/<assignmentId>/，根目录的json.ini列出各题
                String questionDir = homeworkDir + File.separator + assignmentId;
                ZipUtils.unzip(zipFile, questionDir);
                // json.ini must hold an answerList array whose objects all carry questionId,
                // questionNum, questionType and score; a missing key throws, and the whole
                // download is reported as failed.
                JSONArray answerList = new JSONObject(AppUtils.readText(questionDir + File.separator
                    + "json.ini")).getJSONArray("answerList");
                List<AssignmentEntry> entries = new ArrayList<AssignmentEntry>();
                for (int i = 0; i < answerList.length(); i++)
                {
                    JSONObject answer = answerList.getJSONObject(i);
                    AssignmentEntry entry = new AssignmentEntry();
                    entry.setId(answer.getString("questionId"));
                    entry.setNumber(answer.getString("questionNum"));
                    entry.setType(answer.getString("questionType"));
                    entry.setScore(answer.getString("score"));
                    entries.add(entry);
                }
                AssignmentDao dao = MyApplication.getDao();
                // Entries are saved before the AssignmentInfo that isDownloaded looks for, so a
                // failure between the two leaves the row showing the download button.
                dao.saveAssignmentEntries(entries, assignmentId, teacherId);
                dao.saveAssignmentInfo(item);
                // The map entry is removed before the done message, so rows redrawn afterwards
                // fall back to isDownloaded and show the open button.
                downloading.remove(assignmentId);
                sendDownloadMessage(assignmentId, 1, 100, null);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                downloading.remove(assignmentId);
                sendDownloadMessage(assignmentId, 2, 0, context.getString(R.string.load_fail));
            }
            finally
            {
                // Runs after both success and failure; conn is still null only when opening the
                // URL threw.
                if (conn != null)
                {
                    conn.disconnect();
                }
            }
        }
    }

}
