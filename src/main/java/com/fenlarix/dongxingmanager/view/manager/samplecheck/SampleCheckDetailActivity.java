/*
 * Approval screen for a sample-delivery task, built on AssignActivity. It hides the time and line
 * sections, renders the task from the intent's serialized "data" extra as text, and on confirm
 * passes checkSampleTask with the task id, status "1" and mPersonId to submit.
 */
package com.fenlarix.dongxingmanager.view.manager.samplecheck;

import android.os.Bundle;
import android.view.View;

import com.fenlarix.dongxingmanager.R;
import com.fenlarix.dongxingmanager.entry.SampleListEntry;
import com.fenlarix.dongxingmanager.view.manager.AssignActivity;

/**
 * 标本配送任务审核: 查看任务, 指派配送人员
 */
public class SampleCheckDetailActivity extends AssignActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAssign("1");
        // These lookups run after super.onCreate and initAssign. An id missing from the current
        // layout makes findViewById return null, and the setVisibility call then throws.
        findViewById(R.id.select_time_layout).setVisibility(View.GONE);
        findViewById(R.id.line_layout).setVisibility(View.GONE);
    }

    @Override
    protected String taskText() {
        SampleListEntry.DataBean data = (SampleListEntry.DataBean) getIntent().getSerializableExtra("data");
        // Each field goes on its own line. An urgency of "0" gives the normal-task label; any
        // other value, null included, gives the urgent label.
        return "标本名称:" + data.getSpecimen() + "\n科室名称:" + data.getKsname() + "\n取货应到时间:" + data.getYjwcTime()
                + "\n" + ("0".equals(data.getUrgency()) ? "普通任务" : "紧急任务");
    }

    //审核通过并指派配送人员
    @Override
    protected void confirm() {
        SampleListEntry.DataBean data = (SampleListEntry.DataBean) getIntent().getSerializableExtra("data");
        submit(mService.checkSampleTask(data.getId(), "1", mPersonId));
    }
}
