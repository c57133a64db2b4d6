/*
 * Withdraws submitted entry or exit pool bills by resetting their business status to the matching
 * to-be-submitted value, with only the common validator registered.
 */
package kd.tdc.talp.opplugin.web.entryexitpool;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.talp.common.enums.entryexitpool.EntryExitPoolStatusEnum;
import kd.tdc.talp.opplugin.validator.entryexitpool.EntryExitPoolCommonValidator;
import kd.tdc.tdcs.enums.talentpool.ApplyTypeEnum;

public class UnSubmitOp extends HRDataBaseOp {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        // Loads applytype, which decides the new status, along with the other pool fields.
        Collections.addAll(fieldKeys,
                "businessstatus",
                "intopooldate",
                "org",
                "outofpooldate",
                "applytype",
                "person",
                "employee",
                "talentpool",
                "talentfile",
                "reservetalent");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new EntryExitPoolCommonValidator());
    }

    /**
     * Runs inside the operation's transaction before the bills are saved, so the reset status is
     * stored with them.
     */
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        // In-pool apply types return to BE_SUBMIT_INTO_POOL and out-pool ones to
        // BE_SUBMIT_OUT_TO_POOL. Bills of any other apply type keep their status, and submitter,
        // submittime and billstatus are not changed here.
        Arrays.stream(dataEntities).forEach(bill -> {
            String applyType = bill.getString("applytype");
            if (ApplyTypeEnum.IN_POOL_PAGE.getStatus().equals(applyType)) {
                bill.set("businessstatus", EntryExitPoolStatusEnum.BE_SUBMIT_INTO_POOL.getStatus());
            }
            if (ApplyTypeEnum.OUT_POOL_PAGE.getStatus().equals(applyType)) {
                bill.set("businessstatus", EntryExitPoolStatusEnum.BE_SUBMIT_OUT_TO_POOL.getStatus());
            }
        });
    }
}
