package kd.tdc.tdcs.bussiness.application;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.tdcs.bussiness.TdcsEntities;

/**
 * Stand-in for the neighbouring module's talent pool service: keeps pool counts and reserve
 * talents in the in-memory store.
 */
public class TalentPoolApplicationService {
    private final HRBaseServiceHelper poolHelper = new HRBaseServiceHelper(TdcsEntities.TALENT_POOL);
    private final HRBaseServiceHelper reserveTalentHelper = new HRBaseServiceHelper(TdcsEntities.RESERVE_TALENT);

    public void checkAndAddInPoolNum(long poolId) {
        changeInPoolNum(poolId, 1);
    }

    public void checkAndSubtractInPoolNum(long poolId) {
        changeInPoolNum(poolId, -1);
    }

    /** Makes an in-pool reserve talent of each bill's pool, employee, person and talent file. */
    public void generateReserveTalentColl(DynamicObject[] bills) {
        DynamicObject[] reserveTalents = Arrays.stream(bills).map(bill -> new DynamicObject()
                .set("talentpool", bill.getDynamicObject("talentpool"))
                .set("employee", bill.getDynamicObject("employee"))
                .set("person", bill.getDynamicObject("person"))
                .set("talentfile", bill.getDynamicObject("talentfile"))
                .set("inpool", true)).toArray(DynamicObject[]::new);
        reserveTalentHelper.save(reserveTalents);
    }

    /** Sets each bill's reserve talent out of the pool. */
    public void updateReserveTalentColl(DynamicObject[] bills) {
        Object[] ids = Arrays.stream(bills).map(bill -> bill.get("reservetalent_id")).toArray();
        DynamicObject[] reserveTalents = reserveTalentHelper.query("id,inpool", new QFilter[]{new QFilter("id", "in", Arrays.asList(ids))});
        Arrays.stream(reserveTalents).forEach(reserveTalent -> reserveTalent.set("inpool", false));
        reserveTalentHelper.save(reserveTalents);
    }

    private void changeInPoolNum(long poolId, int change) {
        DynamicObject[] pools = poolHelper.query("id,innum", new QFilter[]{new QFilter("id", "=", poolId)});
        for (DynamicObject pool : pools) {
            pool.set("innum", Math.max(0L, pool.getLong("innum") + change));
        }
        poolHelper.save(pools);
    }
}
