package kd.tdc.tdcs.bussiness.queryhelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.tdcs.bussiness.TdcsEntities;

/**
 * Stand-in for the neighbouring module's talent pool queries, on the in-memory store.
 */
public class TalentPoolQueryHelper {

    /** The pool's in-pool count has reached its maximum (a maximum of 0 is no limit). */
    public static boolean poolIsFull(long poolId) {
        DynamicObject[] pools = new HRBaseServiceHelper(TdcsEntities.TALENT_POOL).query("innum,maxnum", new QFilter[]{new QFilter("id", "=", poolId)});
        return pools.length > 0 && pools[0].getLong("maxnum") > 0 && pools[0].getLong("innum") >= pools[0].getLong("maxnum");
    }

    public static boolean isExistsInPoolReserveTalent(long poolId, long employeeId) {
        QFilter filter = new QFilter("talentpool_id", "=", poolId).and(new QFilter("employee_id", "=", employeeId)).and(new QFilter("inpool", "=", true));
        return new HRBaseServiceHelper(TdcsEntities.RESERVE_TALENT).isExists(new QFilter[]{filter});
    }

    public static boolean reserveTalentIsOutPool(long reserveTalentId) {
        QFilter filter = new QFilter("id", "=", reserveTalentId).and(new QFilter("inpool", "=", false));
        return new HRBaseServiceHelper(TdcsEntities.RESERVE_TALENT).isExists(new QFilter[]{filter});
    }
}
