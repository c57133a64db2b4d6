/*
 * This validator adds a FatalError message for each entity whose businessstatus fails
 * EntryExitPoolStatusEnum.canBeTerminate. The enum alone decides which statuses may be terminated,
 * and this class only applies that decision to every entity in the operation.
 */
package kd.tdc.talp.opplugin.validator.entryexitpool;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.ErrorLevel;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.talp.common.enums.entryexitpool.EntryExitPoolStatusEnum;

/**
 * @Description 终止
 * <p>
 * 只有“入池中”、“出池中”状态的单据可以操作终止操作，
 * </p>
 */
public class TerminateOpValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dy = dataEntity.getDataEntity();
            String businessStatus = dy.getString("businessstatus");
            // Changing which statuses can be terminated means changing canBeTerminate, not this
            // loop.
            if (!EntryExitPoolStatusEnum.canBeTerminate(businessStatus)) {
                this.addMessage(dataEntity, ResManager.loadKDString("所选人员不是入池中或出池中的状态，请重新选择。", "TerminateOpValidator_01", "tdc-talp-opplugin"), ErrorLevel.FatalError);
            }
        }
    }
}
