/*
 * Plugin for the talent recommendation delete operation: it loads the recommendation fields and
 * can stop the delete before its transaction starts.
 */
package kd.tdc.talp.opplugin.web.recommend;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

/**
 * 删除人才推荐数据
 */
public class DeleteRecommendOp extends HRDataBaseOp {
    /**
     * Adds these fields to the ones loaded for the operation's records, so they are present on the
     * data entities the operation works with.
     */
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        List<String> fieldKeys = args.getFieldKeys();
        Collections.addAll(fieldKeys, "employee", "recommendemp", "recommendintopool", "recommendstatus", "recommenddate");
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        // When the caller passes the option variable isopcancel as "1", the delete is cancelled
        // before its transaction runs; any other value lets it proceed.
        OperateOption option = getOption();
        String isOpCancel = option.getVariableValue("isopcancel", null);
        if (HRStringUtils.equals(isOpCancel, "1")) {
            // 不执行事务
            e.setCancel(true);
        }
    }

}
