/*
 * Answers whether another stored entry/exit pool bill blocks an application, and also offers a
 * plain lookup by ids, all through one shared helper for the bill entity. The in-pool and out-pool
 * checks share one filter and differ only in the apply type and the in-approval business status
 * they match.
 */
package kd.tdc.talp.business.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.talp.common.constants.entryexitpool.EntryExitPoolConstant;
import kd.tdc.talp.common.enums.entryexitpool.EntryExitPoolStatusEnum;
import kd.tdc.tdcs.enums.talentpool.ApplyTypeEnum;

/**
 * Queries of the stored entry/exit pool bills.
 */
public class EntryExitPoolQueryHelper {
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper(EntryExitPoolConstant.TALP_ENTRYEXITPOOL);

    public static DynamicObject[] queryByIds(String fields, List<Long> ids) {
        return HELPER.query(fields, new QFilter[]{new QFilter("id", "in", ids)});
    }

    /** Another in-pool bill of that pool and employee is in approval. */
    public static boolean isExistsEntryPoolBill(long billId, long poolId, long employeeId) {
        return isExistsBillInApproval(billId, poolId, employeeId, ApplyTypeEnum.IN_POOL_PAGE, EntryExitPoolStatusEnum.INTO_POOL);
    }

    /** Another out-pool bill of that pool and employee is in approval. */
    public static boolean isExistsExitPoolBill(long billId, long poolId, long employeeId) {
        return isExistsBillInApproval(billId, poolId, employeeId, ApplyTypeEnum.OUT_POOL_PAGE, EntryExitPoolStatusEnum.OUT_TO_POOL);
    }

    private static boolean isExistsBillInApproval(long billId, long poolId, long employeeId, ApplyTypeEnum applyType, EntryExitPoolStatusEnum status) {
        // All five conditions must hold. The bill's own id is excluded so that a bill already
        // stored in approval does not block itself. For example, for bill 7 of pool 3 and employee
        // 5, a bill 9 of that pool and employee with the in-pool apply type and status "2" counts,
        // while one still at "1" does not.
        QFilter filter = new QFilter("id", "!=", billId)
                .and(new QFilter("talentpool_id", "=", poolId))
                .and(new QFilter("employee_id", "=", employeeId))
                .and(new QFilter("applytype", "=", applyType.getStatus()))
                .and(new QFilter("businessstatus", "=", status.getStatus()));
        return HELPER.isExists(new QFilter[]{filter});
    }
}
