/*
 * Plain submit of entry or exit pool bills. It records who submitted and when, moves each bill to
 * a pending into-pool or out-of-pool business status, and after the transaction marks linked
 * recommendations as initiated into the pool. It never compares effective dates, leaves billstatus
 * alone, and does not touch talent pool counts or reserve talent.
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
import kd.tdc.talp.business.ServiceFactory;
import kd.tdc.talp.business.application.service.RecommendApplicationService;
import kd.tdc.talp.common.enums.entryexitpool.EntryExitPoolStatusEnum;
import kd.tdc.talp.common.enums.recommend.HandleStatusEnum;
import kd.tdc.talp.opplugin.validator.entryexitpool.EntryExitPoolCommonValidator;
import kd.tdc.talp.opplugin.validator.entryexitpool.SubmitOpValidator;
import kd.tdc.tdcs.enums.talentpool.ApplyTypeEnum;

public class SubmitOp extends HRDataBaseOp {
    /**
     * Resolved once at class load from the talp factory and shared by every instance.
     */
    private static final RecommendApplicationService RECOMMEND_APPLICATION_SERVICE = (RecommendApplicationService) ServiceFactory.getService(RecommendApplicationService.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        // submitter, submittime and the recommendid column of entryentity are loaded so the hooks
        // below can write and read them.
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
                "reservetalent",
                "submitter",
                "submittime",
                "entryentity",
                "entryentity.recommendid");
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
        // The current user and time are taken once, so the whole batch gets identical submit
        // stamps.
        long currUserId = RequestContext.get().getCurrUserId();
        Date currDate = new Date();
        Arrays.stream(dataEntities).forEach(bill -> {
            bill.set("submitter", currUserId);
            bill.set("submittime", currDate);
            String applyType = bill.getString("applytype");
            // The status depends only on apply type: IN_POOL_PAGE gives INTO_POOL and
            // OUT_POOL_PAGE gives OUT_TO_POOL whatever the dates. Any other apply type keeps its
            // business status.
            if (ApplyTypeEnum.IN_POOL_PAGE.getStatus().equals(applyType)) {
                bill.set("businessstatus", EntryExitPoolStatusEnum.INTO_POOL.getStatus());
            }
            if (ApplyTypeEnum.OUT_POOL_PAGE.getStatus().equals(applyType)) {
                bill.set("businessstatus", EntryExitPoolStatusEnum.OUT_TO_POOL.getStatus());
            }
        });
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        // 推荐信息处理
        Set<Long> recommendIds = Sets.newHashSet();
        // Ids from all rows of all bills are merged into one set, so duplicates collapse before
        // the single service call.
        Arrays.stream(dataEntities).forEach(bill -> {
            DynamicObjectCollection entryEntity = bill.getDynamicObjectCollection("entryentity");
            if (!CollectionUtils.isEmpty(entryEntity)) {
                entryEntity.forEach(item -> recommendIds.add(item.getLong("recommendid")));
            }
        });
        // No service call is made when the batch has no entry rows.
        if (!CollectionUtils.isEmpty(recommendIds)) {
            RECOMMEND_APPLICATION_SERVICE.updateHandleStatus(recommendIds, HandleStatusEnum.INITIATED_INTO_POOL);
        }
    }
}
