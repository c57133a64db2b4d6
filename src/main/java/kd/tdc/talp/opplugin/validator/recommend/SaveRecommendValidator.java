/*
 * Checks on save that each record has both a talent management organization and a proposed pool
 * employee, adding one ordinary error for each missing field.
 */
package kd.tdc.talp.opplugin.validator.recommend;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.ErrorLevel;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

public class SaveRecommendValidator extends HRDataBaseValidator {
    @Override
    public void validate() {
        super.validate();

        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dy = dataEntity.getDataEntity();
            // The two checks run independently, so a row missing both fields gets two messages, at
            // Error level rather than FatalError.
            if(HRObjectUtils.isEmpty(dy.getDynamicObject("org"))) {
                String errMsg = ResManager.loadKDString("请填写“人才管理组织”。","SaveRecommendValidator_01","tdc-talp-opplugin");
                this.addMessage(dataEntity, errMsg, ErrorLevel.Error);
            }
            if(HRObjectUtils.isEmpty(dy.getDynamicObject("talentfile"))) {
                String errMsg = ResManager.loadKDString("请填写“拟入池员工”。","SaveRecommendValidator_02","tdc-talp-opplugin");
                this.addMessage(dataEntity, errMsg, ErrorLevel.Error);
            }
        }
    }
}
