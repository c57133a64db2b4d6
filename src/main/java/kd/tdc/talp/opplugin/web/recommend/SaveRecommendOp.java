/*
 * Plugin for saving talent recommendations: it attaches SaveRecommendValidator and lets the caller
 * cancel the save through the isopcancel option. Inside the transaction it marks each record as to
 * be recommended. It also derives each record's receiving organisation from the pool the record is
 * recommended into.
 */
package kd.tdc.talp.opplugin.web.recommend;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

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
import kd.tdc.talp.opplugin.validator.recommend.SaveRecommendValidator;

public class SaveRecommendOp extends HRDataBaseOp implements RecommendConstants {
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        List<String> fieldKeys = args.getFieldKeys();
        // recommendintopool is read and the other two fields are written in
        // beginOperationTransaction.
        Collections.addAll(fieldKeys, "recommendstatus", "recommendintopool", "receivingorg");
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        OperateOption option = getOption();
        // If isopcancel equals "1", the save is cancelled before its transaction; otherwise it
        // continues.
        String isOpCancel = option.getVariableValue("isopcancel", null);
        if (HRStringUtils.equals(isOpCancel, "1")) {
            // 不执行事务
            e.setCancel(true);
        }
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        args.addValidator(new SaveRecommendValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        DynamicObject[] dataEntities = args.getDataEntities();
        for(DynamicObject dy : dataEntities){
            // Every saved record is set to BE_RECOMMEND, whatever status it held before.
            dy.set("recommendstatus", RecommendStatusEnum.BE_RECOMMEND.getStatus());
            DynamicObject poolDy = dy.getDynamicObject("recommendintopool");
            // The receiving org follows the pool's creating org. A record with no pool gets 0, so
            // it does not keep an org left over from an earlier pool.
            if(!Objects.isNull(poolDy)){
                dy.set("receivingorg", poolDy.get("createorg"));
            }else{
                dy.set("receivingorg",0L);
            }
        }
    }
}
