/*
 * These are the submit checks for entry and exit bills, run per entity and stopped at the first
 * failure by continue. First, HrpiService must report the employee as in service. Then an in-pool
 * bill must have no matching entry bill for the same pool and employee, the employee must not
 * already be a reserve talent in that pool, and the pool must not be full. Any other apply type
 * must have no matching exit bill, and its reserve talent must not already be out of the pool.
 */
package kd.tdc.talp.opplugin.validator.entryexitpool;

import com.google.common.collect.Lists;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.ErrorLevel;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.talp.business.servicehelper.EntryExitPoolQueryHelper;
import kd.tdc.tdcs.bussiness.ServiceFactory;
import kd.tdc.tdcs.bussiness.application.external.HrpiService;
import kd.tdc.tdcs.bussiness.queryhelper.TalentPoolQueryHelper;
import kd.tdc.tdcs.enums.talentpool.ApplyTypeEnum;

public class SubmitOpValidator extends HRDataBaseValidator {

    /**
     * The service is looked up once when the class loads and is shared by every validation run.
     */
    private static final HrpiService HRPI_SERVICE = (HrpiService) ServiceFactory.getServiceNoNeedRegister(HrpiService.class);

    @Override
    public void validate() {
        super.validate();
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dy = dataEntity.getDataEntity();
            Object empId = dy.get("employee_id");
            // The service is called once per entity with a one-element list holding this entity's
            // employee id.
            Map<Object, Object> employeeStatusMap = HRPI_SERVICE.checkEmployeeStatus(Lists.newArrayList(empId));
            // An id missing from the returned map defaults to FALSE, so an unknown employee is
            // treated as not in service.
            Boolean isInCompany = (Boolean) employeeStatusMap.getOrDefault(empId, Boolean.FALSE);
            if (!isInCompany) {
                this.addMessage(dataEntity, ResManager.loadKDString("该员工当前为非在职状态，无法提交。", "SubmitOpValidator_06", "tdc-talp-opplugin"), ErrorLevel.FatalError);
                // An employee who is not in service skips every remaining check for this entity.
                continue;
            }
            long talentPoolId = dy.getLong("talentpool_id");
            long employeeId = dy.getLong("employee_id");
            String applyType = dy.getString("applytype");
            if (ApplyTypeEnum.IN_POOL_PAGE.getStatus().equals(applyType)) {
                // The bill's own id is passed along with the pool and employee ids.
                boolean isExistsEntryPoolBill = EntryExitPoolQueryHelper.isExistsEntryPoolBill(dy.getLong("id"), talentPoolId, employeeId);
                if (isExistsEntryPoolBill) {
                    this.addMessage(dataEntity, ResManager.loadKDString("已存在相同的入池流程，请勿重复发起。", "SubmitOpValidator_01", "tdc-talp-opplugin"), ErrorLevel.FatalError);
                    continue;
                }
                boolean isExistsInPoolReserveTalent = TalentPoolQueryHelper.isExistsInPoolReserveTalent(talentPoolId, employeeId);
                if (isExistsInPoolReserveTalent) {
                    String perName = dy.getString("person.name");
                    String talentPoolName = dy.getString("talentpool.name");
                    // Placeholder {0} takes the person's name and {1} takes the pool name.
                    this.addMessage(dataEntity, ResManager.loadKDString("{0}已在{1}中，请勿重复发起", "SubmitOpValidator_02", "tdc-talp-opplugin", perName, talentPoolName), ErrorLevel.FatalError);
                    continue;
                }
                // The capacity check runs only after both duplicate checks pass, so a bill fails
                // on duplication before it fails on a full pool.
                boolean poolIsFull = TalentPoolQueryHelper.poolIsFull(dy.getLong("talentpool_id"));
                if (poolIsFull) {
                    this.addMessage(dataEntity, ResManager.loadKDString("已到达储备池人数限制，无法提交入池申请。", "SubmitOpValidator_03", "tdc-talp-opplugin"), ErrorLevel.FatalError);
                }
            } else {
                // The reserve talent id is read here because the out-of-pool check below looks up
                // by this id rather than by pool and employee.
                long reserveTalentId = dy.getLong("reservetalent.id");
                boolean isExistsExitPoolBill = EntryExitPoolQueryHelper.isExistsExitPoolBill(dy.getLong("id"), talentPoolId, employeeId);
                if (isExistsExitPoolBill) {
                    this.addMessage(dataEntity, ResManager.loadKDString("当前拟出池员工已存在相同的人才出池申请，请调整后再尝试。", "SubmitOpValidator_04", "tdc-talp-opplugin"), ErrorLevel.FatalError);
                    continue;
                }
                boolean reserveTalentIsOutPool = TalentPoolQueryHelper.reserveTalentIsOutPool(reserveTalentId);
                if (reserveTalentIsOutPool) {
                    String perName = dy.getString("person.name");
                    String talentPoolName = dy.getString("talentpool.name");
                    this.addMessage(dataEntity, ResManager.loadKDString("{0}在{1}是已出池状态，请勿重复发起。", "SubmitOpValidator_05", "tdc-talp-opplugin", perName, talentPoolName), ErrorLevel.FatalError);
                }
            }
        }
    }
}
