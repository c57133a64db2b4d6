/*
 * Validates submission of talent pool recommendations in three passes over the selected rows. The
 * first keeps rows whose stored recommendstatus is absent or BE_RECOMMEND, requires an employee
 * who is in service according to the HRPI service, and collects rows with both employee and target
 * pool into otherCheckData. The second groups those rows by an employee+pool+recommender key to
 * flag duplicates within the batch, filling queryDataMap as it goes. The third sends queryDataMap
 * to RecommendQueryHelper once and flags rows matching an existing recommendation that is still
 * being handled or was initiated into a pool.
 */
package kd.tdc.talp.opplugin.validator.recommend;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.ThreeTuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.talp.business.servicehelper.RecommendQueryHelper;
import kd.tdc.talp.common.enums.recommend.HandleStatusEnum;
import kd.tdc.talp.common.enums.recommend.RecommendStatusEnum;
import kd.tdc.tdcs.bussiness.ServiceFactory;
import kd.tdc.tdcs.bussiness.application.external.HrpiService;

public class SubmitRecommendValidator extends HRDataBaseValidator {
    /**
     * Looked up once when the class loads and shared by every validation run.
     */
    private static final HrpiService HRPI_SERVICE = (HrpiService) ServiceFactory.getServiceNoNeedRegister(HrpiService.class);

    @Override
    public void validate() {
        super.validate();
        List<Long> pkIds = Arrays.stream(dataEntities).map(item -> item.getDataEntity().getLong("id")).collect(Collectors.toList());

        // The stored status, not the page copy, decides which rows the first pass checks; a
        // duplicate id keeps its first value.
        DynamicObject[] bills = RecommendQueryHelper.queryOriginalBeRecommendedByIds("id,recommendstatus", pkIds);
        Map<Long, String> idStatusMapping = Arrays.stream(bills).collect(Collectors.toMap(item -> item.getLong("id"),
                item -> item.getString("recommendstatus"), (v1, v2) -> v1));

        List<Object> empIds = Arrays.stream(dataEntities).map(item -> item.getDataEntity().get("employee_id")).collect(Collectors.toList());
        // One batched call covers all rows; the result is later read using the raw employee_id
        // values as keys.
        Map<Object, Object> employeeStatusMap = HRPI_SERVICE.checkEmployeeStatus(Lists.newArrayList(empIds));

        List<ExtendedDataEntity> otherCheckData = Lists.newArrayList();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dy = dataEntity.getDataEntity();
            long id = dy.getLong("id");
            String status = idStatusMapping.get(id);
            // A row with no stored record is checked like a BE_RECOMMEND one; rows in any other
            // stored status are never added to otherCheckData and get none of the checks below.
            if (Objects.isNull(status) || RecommendStatusEnum.BE_RECOMMEND.getStatus().equals(status)) {
                Object empId = dy.get("employee_id");
                // employee_id is parsed from its string form, so both null and 0 mean no employee
                // was chosen and give the fill-in error.
                if (!Objects.isNull(empId) && Long.parseLong(empId.toString()) != 0) {
                    // An employee absent from the service's answer is treated as not in service.
                    Boolean isInCompany = (Boolean) employeeStatusMap.getOrDefault(empId, Boolean.FALSE);
                    if (!isInCompany) {
                        this.addMessage(dataEntity,
                                ResManager.loadKDString("该员工当前为非在职状态，无法提交。", "SubmitRecommendValidator_02","tdc-talp-opplugin"),
                                ErrorLevel.FatalError);
                    } else {
                        DynamicObject empDy = dy.getDynamicObject("employee");
                        DynamicObject recommendIntoPoolDy = dy.getDynamicObject("recommendintopool");
                        // Rows lacking the employee or target pool object cannot form a key and
                        // are left out of the duplicate and existing-record checks.
                        if (!Objects.isNull(empDy) && !Objects.isNull(recommendIntoPoolDy)) {
                            otherCheckData.add(dataEntity);
                        }
                    }
                } else {
                    String errMsg = ResManager.loadKDString("请填写“拟入池员工”。","SubmitRecommendValidator_01","tdc-talp-opplugin");
                    this.addMessage(dataEntity, errMsg, ErrorLevel.Error);
                }
            }
        }

        Map<String, Map<String, Object>> queryDataMap = Maps.newHashMap();
        // Grouping by key also fills queryDataMap as a side effect, so the later query only covers rows
        // in BE_RECOMMEND status; other rows share the empty key.
        Map<String, List<ExtendedDataEntity>> groupByUniqueKey = otherCheckData.stream().collect(Collectors.groupingBy((item) -> {
            DynamicObject dy = item.getDataEntity();
            String currStatus = dy.getString("recommendstatus");
            if (RecommendStatusEnum.BE_RECOMMEND.getStatus().equals(currStatus)) {
                return this.buildUniqueKey(queryDataMap, dy);
            } else {
                return "";
            }
        }));
        String repeatErrMsg = ResManager.loadKDString("存在重复数据，请检查后重新提交。", "SubmitRecommendValidator_03","tdc-talp-opplugin");
        groupByUniqueKey.forEach((uniqueKey, dyList) -> {
            // The empty key collects rows not in BE_RECOMMEND status, so it is never reported; any
            // other key shared by two or more rows marks all of them, e.g. two rows both keyed
            // 101+202+0 each get the repeat message.
            if (HRStringUtils.isNotEmpty(uniqueKey) && dyList.size() > 1) {
                dyList.forEach(item -> this.addMessage(item, repeatErrMsg, ErrorLevel.FatalError));
            }
        });

        // If no BE_RECOMMEND row produced a key there is nothing to look up, so the query is
        // skipped.
        if (!CollectionUtils.isEmpty(queryDataMap)) {
            ThreeTuple<Map<String, Map<String, Object>>, Map<Long, Long>, Map<Long, Long>> threeTuple = RecommendQueryHelper.buildSubmitRecommendInfo(queryDataMap);
            Map<String, Map<String, Object>> recommendInfoMap = threeTuple.item1;
            Map<Long, Long> beSubmitIntoPoolBillIds = threeTuple.item2;
            Map<Long, Long> intoPoolBillIds = threeTuple.item3;

            for (ExtendedDataEntity dataEntity : otherCheckData) {
                DynamicObject dy = dataEntity.getDataEntity();
                // Calling buildUniqueKey again only recomputes the key; queryDataMap already holds it and
                // is not changed.
                String mapKey = this.buildUniqueKey(queryDataMap, dy);
                if (HRStringUtils.isEmpty(mapKey)) {
                    continue;
                }

                // recommendInfoMap is read with the same key strings used in queryDataMap; a key
                // with no existing recommendation needs no further check.
                Map<String, Object> recommendInfo = recommendInfoMap.get(mapKey);
                if (CollectionUtils.isEmpty(recommendInfo)) {
                    continue;
                }
                String handleStatus = (String) recommendInfo.get("handlestatus");
                if (HandleStatusEnum.BE_HANDLE.getStatus().equals(handleStatus)) {
                    String errMsg = ResManager.loadKDString("您已推荐过该员工到该人才储备池，正在处理中，请勿重复提交。", "SubmitRecommendValidator_04","tdc-talp-opplugin");
                    this.addMessage(dataEntity, errMsg, ErrorLevel.FatalError);
                } else if (HandleStatusEnum.INITIATED_INTO_POOL.getStatus().equals(handleStatus)) {
                    // An initiated recommendation blocks resubmission only while its id appears in
                    // at least one of the two bill-id maps returned with it; otherwise the row
                    // passes.
                    long id = (Long) recommendInfo.get("id");
                    if (Objects.isNull(beSubmitIntoPoolBillIds.get(id)) && Objects.isNull(intoPoolBillIds.get(id))) {
                        continue;
                    }
                    String errMsg = ResManager.loadKDString("您已推荐过该员工到该人才储备池，正在处理中，请勿重复提交。", "SubmitRecommendValidator_04","tdc-talp-opplugin");
                    this.addMessage(dataEntity, errMsg, ErrorLevel.FatalError);
                }
            }
        }
    }

    /**
     * Builds the key "employee+pool+recommender" and registers its query values in queryDataMap if absent.
     */
    private String buildUniqueKey(Map<String, Map<String, Object>> queryDataMap, DynamicObject dy) {
        DynamicObject empDy = dy.getDynamicObject("employee");
        DynamicObject recommendIntoPoolDy = dy.getDynamicObject("recommendintopool");
        if (!Objects.isNull(empDy) && !Objects.isNull(recommendIntoPoolDy)) {
            long empId = empDy.getLong("id");
            long poolId = recommendIntoPoolDy.getLong("id");
            DynamicObject recommendEmpDy = dy.getDynamicObject("recommendemp");
            // A missing recommender becomes 0, so every row without one ends its key with +0.
            long recommendEmpId = Objects.isNull(recommendEmpDy) ? 0L : (Long) recommendEmpDy.getPkValue();
            String mapKey = empId + "+" + poolId + "+" + recommendEmpId;
            Map<String, Object> queryData = Maps.newHashMap();
            queryData.put("employee", empId);
            queryData.put("recommendintopool", poolId);
            queryData.put("recommendemp", recommendEmpId);
            // The first row to produce a key keeps its query values; later rows with the same key
            // leave them unchanged.
            if (Objects.isNull(queryDataMap.get(mapKey))) {
                queryDataMap.put(mapKey, queryData);
            }

            return mapKey;
        }
        // The empty string means no key; callers use it to skip grouping and lookup.
        return "";
    }
}
