/*
 * This validator checks the required references before save. Organisation is required for every
 * bill. For the in-pool apply type, the target talentpool and talentfile are also required. For
 * any other apply type, talentpool and reservetalent are required. Each missing field adds its own
 * Error-level message, and no check stops the others, so one entity can collect up to three
 * messages.
 */
package kd.tdc.talp.opplugin.validator.entryexitpool;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.ErrorLevel;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.tdcs.enums.talentpool.ApplyTypeEnum;

/**
 * @Description 校验保存
 */
public class SaveOpValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dy = dataEntity.getDataEntity();
            // This check runs whatever the apply type is.
            if (HRObjectUtils.isEmpty(dy.getDynamicObject("org"))) {
                String errMsg = ResManager.loadKDString("请填写\u201c人才管理组织\u201d。", "SaveOpValidator_01", "tdc-talp-opplugin");
                this.addMessage(dataEntity, errMsg, ErrorLevel.Error);
            }
            String applyType = dy.getString("applytype");
            // A null or unrecognised applytype makes this equals call false, so such bills take
            // the exit-pool branch below.
            if (ApplyTypeEnum.IN_POOL_PAGE.getStatus().equals(applyType)) {
                if (HRObjectUtils.isEmpty(dy.getDynamicObject("talentpool"))) {
                    String errMsg = ResManager.loadKDString("请填写\u201c拟入储备池\u201d。", "SaveOpValidator_02", "tdc-talp-opplugin");
                    this.addMessage(dataEntity, errMsg, ErrorLevel.Error);
                }
                if (HRObjectUtils.isEmpty(dy.getDynamicObject("talentfile"))) {
                    String errMsg = ResManager.loadKDString("请填写\u201c拟入池员工\u201d。", "SaveOpValidator_03", "tdc-talp-opplugin");
                    this.addMessage(dataEntity, errMsg, ErrorLevel.Error);
                }
            } else {
                // This is the same talentpool field as in the in-pool branch, but the message
                // labels it as the pool to leave.
                if (HRObjectUtils.isEmpty(dy.getDynamicObject("talentpool"))) {
                    String errMsg = ResManager.loadKDString("请填写\u201c拟出储备池\u201d。", "SaveOpValidator_04", "tdc-talp-opplugin");
                    this.addMessage(dataEntity, errMsg, ErrorLevel.Error);
                }
                // Exit bills need a reservetalent reference where entry bills need a talentfile.
                if (HRObjectUtils.isEmpty(dy.getDynamicObject("reservetalent"))) {
                    String errMsg = ResManager.loadKDString("请填写\u201c拟出池员工\u201d。", "SaveOpValidator_05", "tdc-talp-opplugin");
                    this.addMessage(dataEntity, errMsg, ErrorLevel.Error);
                }
            }
        }
    }

}
