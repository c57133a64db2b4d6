package kd.tdc.talp.business.application.service;

import java.util.Arrays;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.talp.common.constants.recommend.RecommendConstants;
import kd.tdc.talp.common.enums.recommend.HandleStatusEnum;

/**
 * Application service of the talent recommendation.
 */
public class RecommendApplicationService {
    private final HRBaseServiceHelper helper = new HRBaseServiceHelper(RecommendConstants.TALP_TALENTRECOMMEND);

    /** Sets the handle status of the recommendations with these ids and stores them. */
    public void updateHandleStatus(Set<Long> ids, HandleStatusEnum handleStatus) {
        // Only id and handlestatus are loaded; ids with no stored recommendation are simply not
        // found and not saved.
        DynamicObject[] recommends = helper.query("id,handlestatus", new QFilter[]{new QFilter("id", "in", ids)});
        // Every recommendation found gets the same status.
        Arrays.stream(recommends).forEach(recommend -> recommend.set("handlestatus", handleStatus.getStatus()));
        helper.save(recommends);
    }
}
