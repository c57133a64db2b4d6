package kd.tdc.talp.business.application.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.talp.common.constants.entryexitpool.EntryExitPoolConstant;

/**
 * Application service of the entry/exit pool bill.
 */
public class EntryExitPoolApplicationService {
    private final HRBaseServiceHelper helper = new HRBaseServiceHelper(EntryExitPoolConstant.TALP_ENTRYEXITPOOL);

    /** Stores the bills as they now are. */
    public void updateEntryExitPoolBills(DynamicObject[] bills) {
        // All bills are saved in one call with whatever field values they hold at that moment.
        helper.save(bills);
    }
}
