package kd.tdc.talp.business.servicehelper;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.ThreeTuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.talp.common.constants.entryexitpool.EntryExitPoolConstant;
import kd.tdc.talp.common.constants.recommend.RecommendConstants;
import kd.tdc.talp.common.enums.entryexitpool.EntryExitPoolStatusEnum;
import kd.tdc.talp.common.enums.recommend.RecommendStatusEnum;

/**
 * Queries of the stored talent recommendations.
 */
public class RecommendQueryHelper {
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper(RecommendConstants.TALP_TALENTRECOMMEND);

    public static DynamicObject[] queryOriginalBeRecommendedByIds(String fields, List<Long> ids) {
        return HELPER.query(fields, new QFilter[]{new QFilter("id", "in", ids)});
    }

    /**
     * For each key of queryDataMap, whose value holds "employee", "recommendintopool" and "recommendemp"
     * ids (recommender 0 = none): item1, key -> {"id", "handlestatus"} of the latest recommended
     * recommendation of those three; item2 and item3, recommendation id -> id of an entry bill
     * holding it in an entry row, that bill waiting to be submitted into the pool (item2) or
     * entering it (item3).
     */
    public static ThreeTuple<Map<String, Map<String, Object>>, Map<Long, Long>, Map<Long, Long>> buildSubmitRecommendInfo(Map<String, Map<String, Object>> queryDataMap) {
        // Keys with no matching recommended recommendation get no entry in this map.
        Map<String, Map<String, Object>> recommendInfos = new HashMap<>();
        queryDataMap.forEach((key, values) -> {
            // The ids are taken from the map as given; a recommender of 0 matches only
            // recommendations stored with recommender 0.
            QFilter filter = new QFilter("employee_id", "=", values.get("employee"))
                    .and(new QFilter("recommendintopool_id", "=", values.get("recommendintopool")))
                    .and(new QFilter("recommendemp_id", "=", values.get("recommendemp")))
                    .and(new QFilter("recommendstatus", "=", RecommendStatusEnum.RECOMMENDED.getStatus()));
            // When several match, the one with the latest recommenddate wins; on equal dates,
            // Stream.max keeps the first one found.
            Arrays.stream(HELPER.query("id,handlestatus,recommenddate", new QFilter[]{filter}))
                    .max(Comparator.comparing((DynamicObject recommend) -> recommend.getDate("recommenddate")))
                    .ifPresent(latest -> {
                        Map<String, Object> info = new HashMap<>();
                        info.put("id", latest.getLong("id"));
                        info.put("handlestatus", latest.getString("handlestatus"));
                        recommendInfos.put(key, info);
                    });
        });
        // Unlike item1, the two bill maps ignore queryDataMap; they cover every stored bill with
        // the given status.
        return new ThreeTuple<>(recommendInfos,
                queryEntryBillIdsByRecommend(EntryExitPoolStatusEnum.BE_SUBMIT_INTO_POOL),
                queryEntryBillIdsByRecommend(EntryExitPoolStatusEnum.INTO_POOL));
    }

    /** Recommendation id -> id of an entry bill of this business status holding it in an entry row. */
    private static Map<Long, Long> queryEntryBillIdsByRecommend(EntryExitPoolStatusEnum status) {
        // If two bills of the same status hold the same recommendation, the bill read last wins.
        Map<Long, Long> billIds = new HashMap<>();
        DynamicObject[] bills = new HRBaseServiceHelper(EntryExitPoolConstant.TALP_ENTRYEXITPOOL)
                .query("id,entryentity.recommendid", new QFilter[]{new QFilter("businessstatus", "=", status.getStatus())});
        for (DynamicObject bill : bills) {
            // Every entry row of a bill maps its recommendation id to that same bill id.
            bill.getDynamicObjectCollection("entryentity").forEach(row -> billIds.put(row.getLong("recommendid"), bill.getLong("id")));
        }
        return billIds;
    }
}
