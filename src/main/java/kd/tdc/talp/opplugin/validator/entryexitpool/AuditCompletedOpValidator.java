/*
 * For each entity in the operation whose billstatus is "C" and whose applytype equals the in-pool
 * apply type, this validator asks TalentPoolQueryHelper whether the chosen talent pool is full.
 * When the pool is full, it records a FatalError message for that entity. Entities with any other
 * bill status or apply type are not checked.
 */
package kd.tdc.talp.opplugin.validator.entryexitpool;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.ErrorLevel;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.tdcs.bussiness.queryhelper.TalentPoolQueryHelper;
import kd.tdc.tdcs.enums.talentpool.ApplyTypeEnum;

/**
 * @Description 单据审核
 * <p> 校验当前拟入池个数是否未达到人才库最大人数限制 </p>
 */
public class AuditCompletedOpValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dy = dataEntity.getDataEntity();
            String applyType = dy.getString("applytype");
            // Both conditions must hold before the pool is queried, so exit applications and bills
            // in other statuses never cause a lookup.
            if ("C".equals(dy.getString("billstatus")) && ApplyTypeEnum.IN_POOL_PAGE.getStatus().equals(applyType)) {
                boolean poolIsFull = TalentPoolQueryHelper.poolIsFull(dy.getLong("talentpool_id"));
                if (poolIsFull) {
                    this.addMessage(dataEntity, ResManager.loadKDString("已到达储备池人数限制，无法提交入池申请。", "AuditOpValidator_01", "tdc-talp-opplugin"), ErrorLevel.FatalError);
                }
            }
        }
    }

}
