/*
 * This validator catches bills whose status was changed elsewhere after the page loaded. It
 * reloads the stored businessstatus of every entity in one query by id, then compares it with the
 * entity's in-memory businessstatus. Any mismatch adds a FatalError message asking the user to
 * reload the page.
 */
package kd.tdc.talp.opplugin.validator.entryexitpool;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.ErrorLevel;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.talp.business.servicehelper.EntryExitPoolQueryHelper;

public class EntryExitPoolCommonValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        // All ids are collected first, so one query serves the whole batch instead of one query
        // per entity.
        List<Long> pkIds = Arrays.stream(dataEntities).map(item -> item.getDataEntity().getLong("id")).collect(Collectors.toList());
        DynamicObject[] bills = EntryExitPoolQueryHelper.queryByIds("id,businessstatus", pkIds);
        // If the same id appears twice, the merge function keeps the first value, so toMap does
        // not throw IllegalStateException.
        Map<Long, String> idStatusMapping = Arrays.stream(bills).collect(Collectors.toMap(item -> item.getLong("id"), item -> item.getString("businessstatus"), (v1, v2) -> v1));
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dy = dataEntity.getDataEntity();
            String status = idStatusMapping.get(dy.getLong("id"));
            String businessStatus = dy.getString("businessstatus");
            // A null stored status means no row was found for this id, and that entity is skipped
            // rather than flagged.
            if (!Objects.isNull(status) && !HRStringUtils.equals(status, businessStatus)) {
                this.addMessage(dataEntity, ResManager.loadKDString("单据状态已改变，请重新加载页面。", "EntryExitPoolCommonValidator_01", "tdc-talp-opplugin"), ErrorLevel.FatalError);
            }
        }
    }
}
