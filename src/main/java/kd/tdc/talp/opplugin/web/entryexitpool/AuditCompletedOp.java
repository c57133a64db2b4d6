/*
 * Runs when an entry or exit pool bill completes audit. It moves each bill into its in-pool or
 * out-of-pool business status once the bill's effective date has arrived, then updates the talent
 * pool. onPreparePropertys loads the fields the later hooks read, and onAddValidators registers
 * three validators. beginOperationTransaction sets businessstatus on the bills in memory, and
 * endOperationTransaction reads that status back to adjust pool counts and reserve talent before
 * it hands all bills to the entry exit pool service. The status written in the first transaction
 * hook decides which branch runs in the second.
 */
package kd.tdc.talp.opplugin.web.entryexitpool;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.talp.business.application.service.EntryExitPoolApplicationService;
import kd.tdc.talp.common.constants.entryexitpool.EntryExitPoolConstant;
import kd.tdc.talp.common.enums.entryexitpool.EntryExitPoolStatusEnum;
import kd.tdc.talp.opplugin.validator.entryexitpool.AuditCompletedOpValidator;
import kd.tdc.talp.opplugin.validator.entryexitpool.EntryExitPoolCommonValidator;
import kd.tdc.talp.opplugin.validator.entryexitpool.SubmitOpValidator;
import kd.tdc.tdcs.bussiness.ServiceFactory;
import kd.tdc.tdcs.bussiness.application.TalentPoolApplicationService;
import kd.tdc.tdcs.enums.talentpool.ApplyTypeEnum;

public class AuditCompletedOp extends HRDataBaseOp implements EntryExitPoolConstant {
    /**
     * Both service handles are looked up once when the class loads and are shared by every
     * instance. The talent pool service comes from the tdcs factory without registration, and the
     * entry exit pool service comes from the talp factory.
     */
    private static final TalentPoolApplicationService TALENT_POOL_APPLICATION_SERVICE = (TalentPoolApplicationService) ServiceFactory.getServiceNoNeedRegister(TalentPoolApplicationService.class);
    private static final EntryExitPoolApplicationService ENTRY_EXIT_POOL_APPLICATION_SERVICE = (EntryExitPoolApplicationService) kd.tdc.talp.business.ServiceFactory.getService(EntryExitPoolApplicationService.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Adds these properties, including the entryentity rows and their recommend fields, to the
        // framework's field list so they are loaded on the bills passed to the later hooks. A
        // field left off here could not be read there.
        List<String> fieldKeys = e.getFieldKeys();
        Collections.addAll(fieldKeys,
                "businessstatus",
                "intopooldate",
                "org",
                "outofpooldate",
                "outofpooltype",
                "outofpoolreason",
                "applytype",
                "person",
                "employee",
                "talentpool",
                "talentfile",
                "reservetalent",
                "billstatus",
                "org",
                "adminorg",
                "position",
                "stdposition",
                "job",
                "intopooltype",
                "intopoolreason",
                "billno",
                "targetcompetency",
                "currmatchdegree",
                "supervisor",
                "entryentity",
                "entryentity.recommendid",
                "entryentity.recommendsource",
                "entryentity.recommendintopool",
                "entryentity.recommendemp",
                "entryentity.recommenddate",
                "entryentity.recommendreason");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new EntryExitPoolCommonValidator());
        e.addValidator(new SubmitOpValidator());
        e.addValidator(new AuditCompletedOpValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        // One timestamp is taken before the loop, so every bill in the batch is compared against
        // the same instant.
        Date currDate = new Date();
        Arrays.stream(dataEntities).forEach(bill -> {
            // Only bills whose billstatus is the literal C are considered; every other bill keeps
            // its business status unchanged.
            if ("C".equals(bill.getString("billstatus"))) {
                String applyType = bill.getString("applytype");
                if (ApplyTypeEnum.IN_POOL_PAGE.getStatus().equals(applyType)) {
                    Date intoPoolDate = bill.getDate("intopooldate");
                    // A date at or before now makes the bill effective at once. An intopooldate of
                    // yesterday gives IN_POOL, while one of tomorrow leaves the status as it was,
                    // so the bill is not counted in endOperationTransaction.
                    if (intoPoolDate.compareTo(currDate) <= 0) {
                        bill.set("businessstatus", EntryExitPoolStatusEnum.IN_POOL.getStatus());
                    }
                }
                if (ApplyTypeEnum.OUT_POOL_PAGE.getStatus().equals(applyType)) {
                    Date outOfPoolDate = bill.getDate("outofpooldate");
                    // Exit bills follow the same date rule: an outofpooldate up to and including
                    // now sets OUT_POOL, and a later date changes nothing.
                    if (outOfPoolDate.compareTo(currDate) <= 0) {
                        bill.set("businessstatus", EntryExitPoolStatusEnum.OUT_POOL.getStatus());
                    }
                }
            }
        });
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        Arrays.stream(dataEntities).forEach(bill -> {
            String businessStatus = bill.getString("businessstatus");
            // Branches on the status written in beginOperationTransaction, so a bill still waiting
            // for its date matches neither branch and touches no pool data.
            if (EntryExitPoolStatusEnum.IN_POOL.getStatus().equals(businessStatus)) {
                // 在池状态，维护人才库在池人数和储备人才
                TALENT_POOL_APPLICATION_SERVICE.checkAndAddInPoolNum(bill.getLong("talentpool_id"));
                TALENT_POOL_APPLICATION_SERVICE.generateReserveTalentColl(new DynamicObject[]{bill});
            }
            if (EntryExitPoolStatusEnum.OUT_POOL.getStatus().equals(businessStatus)) {
                // 出池状态，维护人才库在池人数和储备人才
                TALENT_POOL_APPLICATION_SERVICE.checkAndSubtractInPoolNum(bill.getLong("talentpool_id"));
                TALENT_POOL_APPLICATION_SERVICE.updateReserveTalentColl(new DynamicObject[]{bill});
            }
        });
        // 更新入转出池单据
        ENTRY_EXIT_POOL_APPLICATION_SERVICE.updateEntryExitPoolBills(dataEntities);
    }
}
