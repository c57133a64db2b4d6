/*
 * Plugin for submitting talent recommendations: it attaches SubmitRecommendValidator and lets the
 * caller cancel the submit through the isopcancel option. Inside the transaction it marks each
 * record as recommended and stamps the recommendation date. It also sets each record's receiving
 * organisation from the creating org of its pool.
 */
package kd.tdc.talp.opplugin.web.recommend;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.talp.common.constants.recommend.RecommendConstants;
import kd.tdc.talp.common.enums.recommend.RecommendStatusEnum;
import kd.tdc.talp.opplugin.validator.recommend.SubmitRecommendValidator;

public class SubmitRecommendOp extends HRDataBaseOp implements RecommendConstants {
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        List<String> fieldKeys = args.getFieldKeys();
        // recommendintopool is read and recommendstatus, recommenddate and receivingorg are
        // written in beginOperationTransaction.
        Collections.addAll(fieldKeys, "employee", "recommendemp", "recommendintopool", "recommendstatus", "recommenddate","receivingorg");
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        OperateOption option = getOption();
        // If isopcancel equals "1", the submit is cancelled before its transaction; any other
        // value lets it run.
        String isOpCancel = option.getVariableValue("isopcancel", null);
        if (HRStringUtils.equals(isOpCancel, "1")) {
            // 不执行事务
            e.setCancel(true);
        }
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        args.addValidator(new SubmitRecommendValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        // One timestamp is taken before the loop, so all records submitted together share the same
        // recommendation date.
        Date currDate = new Date();
        DynamicObject[] dataEntities = args.getDataEntities();
        for(DynamicObject dy : dataEntities){
            dy.set("recommendstatus",RecommendStatusEnum.RECOMMENDED.getStatus());
            dy.set("recommenddate",currDate);
            // The receiving org is derived again at submit time, so it matches the pool the record
            // points to now.
            dy.set("receivingorg",dy.getDynamicObject("recommendintopool").get("createorg"));
        }
    }
}
