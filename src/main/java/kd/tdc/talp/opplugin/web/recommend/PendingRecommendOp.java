/*
 * Handles operations on pending talent recommendations. It loads the handling fields and attaches
 * PendingRecommendValidator. For the ignore and batch_ignore keys, it marks each record inside the
 * transaction as ignored by the current user at the current time. After the transaction, each
 * ignored record that has a recommender sends a template message to that recommender. Only the
 * batch_ignore and batch_entry keys can be cancelled in advance through the isopcancel option; a
 * single ignore cannot.
 */
package kd.tdc.talp.opplugin.web.recommend;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.talp.common.enums.recommend.HandleStatusEnum;
import kd.tdc.talp.opplugin.validator.recommend.PendingRecommendValidator;
import kd.tdc.tdcs.bussiness.ServiceFactory;
import kd.tdc.tdcs.bussiness.application.external.MessageService;

public class PendingRecommendOp extends HRDataBaseOp {

    /**
     * Resolved once when the class loads and shared by every instance of this plugin.
     */
    private static final MessageService MESSAGE_SERVICE = (MessageService) ServiceFactory.getServiceNoNeedRegister(MessageService.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        List<String> fieldKeys = args.getFieldKeys();
        // handlestatus, handler and handletime are written when ignoring, and recommendemp is read
        // afterwards to address the message.
        Collections.addAll(fieldKeys, "handlestatus","talentfile", "recommendemp", "handler", "handletime","recommendintopool");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        args.addValidator(new PendingRecommendValidator());
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs args){
        OperateOption option = getOption();
        // The variable is read for every key, but it only cancels batch_ignore and batch_entry, so
        // a single ignore with isopcancel set to "1" still runs.
        String isOpCancel = option.getVariableValue("isopcancel", null);

        String operationKey = args.getOperationKey();
        if ("batch_ignore".equals(operationKey) || "batch_entry".equals(operationKey)) {
            if(HRStringUtils.equals(isOpCancel, "1")){
                // 不执行事务
                args.setCancel(true);
            }
        }
    }


    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        String operationKey = args.getOperationKey();
        DynamicObject[] dataEntities = args.getDataEntities();
        long currUserId = RequestContext.get().getCurrUserId();
        // One timestamp is taken before the loop, so every record in a batch gets the same
        // handling time.
        Date currDate = new Date();
        // Other keys, including batch_entry, change no fields at this step.
        if("ignore".equals(operationKey) || "batch_ignore".equals(operationKey)) {
            for (DynamicObject dataEntity : dataEntities) {
                dataEntity.set("handlestatus", HandleStatusEnum.IGNORED.getStatus());
                dataEntity.set("handler", currUserId);
                dataEntity.set("handletime", currDate);
            }
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs args) {
        // Messages go out only after the transaction step, so they follow the status change
        // written in beginOperationTransaction.
        super.afterExecuteOperationTransaction(args);
        String operationKey = args.getOperationKey();
        if("ignore".equals(operationKey) || "batch_ignore".equals(operationKey)) {
            DynamicObject[] dataEntities = args.getDataEntities();
            for (DynamicObject dataEntity : dataEntities) {
                long id = dataEntity.getLong("id");
                DynamicObject recommendEmp = dataEntity.getDynamicObject("recommendemp");
                // Records with no recommender are skipped and no message is sent for them.
                if (!Objects.isNull(recommendEmp)) {
                    long recommendEmpId = recommendEmp.getLong("id");
                    // The record id and the recommender id are passed with the entity key
                    // talp_talentrecommend and the template key talp_ignorerecommend.
                    MESSAGE_SERVICE.sendTemplateMessageNoBtn(id, recommendEmpId, "talp_talentrecommend", "talp_ignorerecommend");
                }
            }
        }
    }
}
