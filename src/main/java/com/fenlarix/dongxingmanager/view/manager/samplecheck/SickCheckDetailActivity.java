/*
 * Reuses the sample review screen for patient-escort tasks. The same "data" extra is read as a
 * SickListEntry.DataBean, shown with the phone passed through Utils.hidePhone4Number, and approved
 * with checkSickTask. onCreate is inherited, so the parent's hidden sections stay hidden here too.
 */
package com.fenlarix.dongxingmanager.view.manager.samplecheck;

import com.fenlarix.dongxingmanager.entry.SickListEntry;
import com.fenlarix.dongxingmanager.utils.Utils;

/**
 * 病人陪护任务审核: 查看任务, 指派陪护人员
 */
public class SickCheckDetailActivity extends SampleCheckDetailActivity {

    @Override
    protected String taskText() {
        SickListEntry.DataBean data = (SickListEntry.DataBean) getIntent().getSerializableExtra("data");
        return "被陪护人:" + data.getPatient() + "\n病房:" + data.getInpatientWard() + "\n手机号:"
                + Utils.hidePhone4Number(data.getPatientPhone());
    }

    //审核通过并指派陪护人员
    @Override
    protected void confirm() {
        SickListEntry.DataBean data = (SickListEntry.DataBean) getIntent().getSerializableExtra("data");
        submit(mService.checkSickTask(data.getId(), "1", mPersonId));
    }
}
