/*
 * Submits entry or exit pool bills and makes them take effect in the same operation.
 * beginOperationTransaction stamps the submitter and submit time, sets billstatus to C on every
 * bill, and picks the business status from the apply type and effective date.
 * endOperationTransaction then reads that status to adjust talent pool counts and reserve talent,
 * and marks linked recommendations as initiated into the pool. Bills dated in the future get a
 * pending status and so skip the pool updates.
 */
package kd.tdc.talp.opplugin.web.entryexitpool;

import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.talp.business.application.service.EntryExitPoolApplicationService;
import kd.tdc.talp.business.application.service.RecommendApplicationService;
import kd.tdc.talp.common.constants.entryexitpool.EntryExitPoolConstant;
import kd.tdc.talp.common.enums.entryexitpool.EntryExitPoolStatusEnum;
import kd.tdc.talp.common.enums.recommend.HandleStatusEnum;
import kd.tdc.talp.opplugin.validator.entryexitpool.EntryExitPoolCommonValidator;
import kd.tdc.talp.opplugin.validator.entryexitpool.SubmitOpValidator;
import kd.tdc.tdcs.bussiness.ServiceFactory;
import kd.tdc.tdcs.bussiness.application.TalentPoolApplicationService;
import kd.tdc.tdcs.enums.talentpool.ApplyTypeEnum;

public class SubmitEffectOp extends HRDataBaseOp implements EntryExitPoolConstant {
    /**
     * All three service handles are resolved once at class load and shared. Only the talent pool
     * service comes from the tdcs factory.
     */
    private static final TalentPoolApplicationService TALENT_POOL_APPLICATION_SERVICE = (TalentPoolApplicationService) ServiceFactory.getServiceNoNeedRegister(TalentPoolApplicationService.class);
    private static final EntryExitPoolApplicationService ENTRY_EXIT_POOL_APPLICATION_SERVICE = (EntryExitPoolApplicationService) kd.tdc.talp.business.ServiceFactory.getService(EntryExitPoolApplicationService.class);
    private static final RecommendApplicationService RECOMMEND_APPLICATION_SERVICE = (RecommendApplicationService) kd.tdc.talp.business.ServiceFactory.getService(RecommendApplicationService.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        // Loads the fields read or written by the hooks below, including every recommend field on
        // the entryentity rows.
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
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        // The user id and time are read once, so all bills in one submit share the same submitter
        // and submit time.
        long currUserId = RequestContext.get().getCurrUserId();
        Date currDate = new Date();
        Arrays.stream(dataEntities).forEach(bill -> {
            bill.set("submitter", currUserId);
            bill.set("submittime", currDate);
            String applyType = bill.getString("applytype");
            // This is set apart from the apply type checks, so every bill in the batch ends with
            // billstatus C even if its apply type matches neither branch.
            bill.set("billstatus", "C");
            if (ApplyTypeEnum.IN_POOL_PAGE.getStatus().equals(applyType)) {
                Date intoPoolDate = bill.getDate("intopooldate");
                // A date at or before now makes the bill effective immediately. An intopooldate
                // earlier today yields IN_POOL, while one next week yields the pending INTO_POOL.
                if (intoPoolDate.compareTo(currDate) <= 0) {
                    bill.set("businessstatus", EntryExitPoolStatusEnum.IN_POOL.getStatus());
                } else {
                    bill.set("businessstatus", EntryExitPoolStatusEnum.INTO_POOL.getStatus());
                }
            }
            if (ApplyTypeEnum.OUT_POOL_PAGE.getStatus().equals(applyType)) {
                Date outOfPoolDate = bill.getDate("outofpooldate");
                // Exit bills follow the same rule: OUT_POOL for a date already reached and
                // OUT_TO_POOL for a future one.
                if (outOfPoolDate.compareTo(currDate) <= 0) {
                    bill.set("businessstatus", EntryExitPoolStatusEnum.OUT_POOL.getStatus());
                } else {
                    bill.set("businessstatus", EntryExitPoolStatusEnum.OUT_TO_POOL.getStatus());
                }
            }
        });
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        // 推荐信息处理
        Set<Long> recommendIds = Sets.newHashSet();
        // One pass does two jobs: it gathers recommendation ids across all bills, and it updates
        // the pool for each bill whose status became effective in beginOperationTransaction.
        Arrays.stream(dataEntities).forEach(bill -> {
            DynamicObjectCollection entryEntity = bill.getDynamicObjectCollection("entryentity");
            if (!CollectionUtils.isEmpty(entryEntity)) {
                entryEntity.forEach(item -> recommendIds.add(item.getLong("recommendid")));
            }
            String businessStatus = bill.getString("businessstatus");
            // Only the immediate statuses trigger pool changes; INTO_POOL and OUT_TO_POOL bills
            // match neither branch.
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
        // Recommendations are updated in a single call after the loop, which is skipped when no
        // bill has entry rows.
        if (!CollectionUtils.isEmpty(recommendIds)) {
            RECOMMEND_APPLICATION_SERVICE.updateHandleStatus(recommendIds, HandleStatusEnum.INITIATED_INTO_POOL);
        }
    }
}
