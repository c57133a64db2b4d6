/*
 * Terminates entry or exit pool bills. beforeExecuteOperationTransaction can cancel the whole
 * operation through an option variable. beginOperationTransaction stamps each bill as TERMINATED
 * with the current user and time, and chooses billstatus and the termination text from the
 * terminate option. It then passes all bills to the entry exit pool service within the same
 * transaction.
 */
package kd.tdc.talp.opplugin.web.entryexitpool;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.talp.business.ServiceFactory;
import kd.tdc.talp.business.application.service.EntryExitPoolApplicationService;
import kd.tdc.talp.common.enums.entryexitpool.EntryExitPoolStatusEnum;
import kd.tdc.talp.opplugin.validator.entryexitpool.EntryExitPoolCommonValidator;
import kd.tdc.talp.opplugin.validator.entryexitpool.TerminateOpValidator;

public class TerminationOp extends HRDataBaseOp {
    /**
     * Resolved once at class load and shared by all instances.
     */
    private static final EntryExitPoolApplicationService ENTRY_EXIT_POOL_SERVICE = (EntryExitPoolApplicationService) ServiceFactory.getService(EntryExitPoolApplicationService.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        Collections.addAll(fieldKeys
                ,"businessstatus"
                ,"intopooldate"
                ,"org"
                ,"outofpooldate"
                ,"applytype"
                ,"person"
                ,"employee"
                ,"terminationidea"
                ,"terminater"
                ,"terminatedate"
                ,"billstatus"
                ,"talentpool"
                ,"talentfile");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new EntryExitPoolCommonValidator());
        e.addValidator(new TerminateOpValidator());
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs args) {
        OperateOption option = this.getOption();
        // isopcancel defaults to null when the caller did not set it.
        String isOpCancel = option.getVariableValue("isopcancel",null);
        String operationKey = args.getOperationKey();
        // Cancels only when the operation key is terminate and the caller passed isopcancel as 1;
        // any other key or value lets the operation proceed.
        if ("terminate".equals(operationKey) && HRStringUtils.equals(isOpCancel,"1")) {
            args.setCancel(true);
        }
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        DynamicObject[] dataEntities = args.getDataEntities();
        // Both options are read once for the batch. A missing terminationidea gives a single
        // space, and a missing terminate flag gives false.
        String terminationReason = getOption().getVariableValue("terminationidea", " ");
        String isOpTerminate = getOption().getVariableValue("terminate", "false");
        long currUserId = RequestContext.get().getCurrUserId();
        Date currDate = new Date();
        for (DynamicObject dataEntity : dataEntities) {
            dataEntity.set("businessstatus", EntryExitPoolStatusEnum.TERMINATED.getStatus());
            dataEntity.set("terminater", currUserId);
            dataEntity.set("terminatedate", currDate);

            // Only the exact string true takes this branch, which stores billstatus F with the
            // caller's reason. Any other value, such as the default false, stores billstatus E
            // with a fixed localized text loaded by resource key TerminationOp_0.
            if ("true".equals(isOpTerminate)) {
                dataEntity.set("billstatus", "F");
                dataEntity.set("terminationidea", terminationReason);
            } else {
                dataEntity.set("billstatus", "E");
                dataEntity.set("terminationidea", ResManager.loadKDString("审批不同意并终止。","TerminationOp_0","tdc-talp-opplugin"));
            }
        }
        ENTRY_EXIT_POOL_SERVICE.updateEntryExitPoolBills(dataEntities);
    }
}
