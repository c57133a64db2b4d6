/*
 * On save of an entry or exit pool bill, this loads the pool-related fields and registers the save
 * and common validators. After the transaction it marks every recommendation linked through the
 * bills' entryentity rows as initiated into the pool. No bill fields are changed here; the only
 * side effect is the batch status update on the recommendations.
 */
package kd.tdc.talp.opplugin.web.entryexitpool;

import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.talp.business.ServiceFactory;
import kd.tdc.talp.business.application.service.RecommendApplicationService;
import kd.tdc.talp.common.enums.recommend.HandleStatusEnum;
import kd.tdc.talp.opplugin.validator.entryexitpool.EntryExitPoolCommonValidator;
import kd.tdc.talp.opplugin.validator.entryexitpool.SaveOpValidator;

public class SaveOp extends HRDataBaseOp {
    /**
     * Looked up once at class load from the talp service factory and shared by all instances.
     */
    private static final RecommendApplicationService RECOMMEND_APPLICATION_SERVICE = (RecommendApplicationService) ServiceFactory.getService(RecommendApplicationService.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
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
        e.addValidator(new SaveOpValidator());
        e.addValidator(new EntryExitPoolCommonValidator());
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        // 推荐信息处理
        Set<Long> recommendIds = Sets.newHashSet();
        Arrays.stream(dataEntities).forEach(bill -> {
            DynamicObjectCollection entryEntity = bill.getDynamicObjectCollection("entryentity");
            // Bills with no entry rows add nothing.
            if (!CollectionUtils.isEmpty(entryEntity)) {
                entryEntity.forEach(item -> recommendIds.add(item.getLong("recommendid")));
            }
        });
        // The service is called once for the whole batch, and not at all when no bill has entry
        // rows.
        if (!CollectionUtils.isEmpty(recommendIds)) {
            RECOMMEND_APPLICATION_SERVICE.updateHandleStatus(recommendIds, HandleStatusEnum.INITIATED_INTO_POOL);
        }
    }
}
