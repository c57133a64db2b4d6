/*
 * Rejects entry and ignore operations on recommended people whose handling status has changed
 * since the page was loaded. It reads the stored handlestatus of every selected record in one
 * query, keyed by id. It then checks each row's stored status and in-memory status against the
 * pending status. A mismatch adds a fatal message whose text depends on the operation key.
 */
package kd.tdc.talp.opplugin.validator.recommend;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.ErrorLevel;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.talp.business.servicehelper.RecommendQueryHelper;
import kd.tdc.talp.common.enums.recommend.HandleStatusEnum;

/**
 * description: 备选人员管理操作校验类
 */
public class PendingRecommendValidator extends HRDataBaseValidator {
    @Override
    public void validate() {
        super.validate();
        String operateKey = this.getOperateKey();
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        List<Long> pkIds = Arrays.stream(dataEntities).map(item -> item.getDataEntity().getLong("id")).collect(Collectors.toList());
        DynamicObject[] bills = RecommendQueryHelper.queryOriginalBeRecommendedByIds("id,handlestatus", pkIds);
        // Duplicate ids in the query result keep the first status, so toMap does not throw on
        // them.
        Map<Long, String> handleStatusMapping = Arrays.stream(bills).collect(Collectors.toMap(item -> item.getLong("id"),
                item -> item.getString("handlestatus"), (v1, v2) -> v1));

        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dy = dataEntity.getDataEntity();
            String status = handleStatusMapping.get(dy.getLong("id"));
            String handleStatus = dy.getString("handlestatus");
            // A row passes only when the stored status is BE_HANDLE and the page copy has the same
            // value; a record missing from the query gives a null status and fails. Operation keys
            // other than the four listed add no message even when the check fails.
            if (!(HandleStatusEnum.BE_HANDLE.getStatus().equals(status) && HRStringUtils.equals(status, handleStatus))) {
                if ("new_entry".equals(operateKey) || "batch_entry".equals(operateKey)) {
                    addMessage(dataEntity,
                            ResManager.loadKDString("所选人员处理状态发生变更，或已在目标储备池，请刷新页面。", "PendingRecommendValidator_0", "tdc-talp-opplugin"),
                            ErrorLevel.FatalError);
                }
                if ("ignore".equals(operateKey) || "batch_ignore".equals(operateKey)) {
                    addMessage(dataEntity,
                            ResManager.loadKDString("所选人员处理状态发生变更，或已被忽略，请刷新页面。", "PendingRecommendValidator_1", "tdc-talp-opplugin"),
                            ErrorLevel.FatalError);
                }
            }
        }
    }
}
