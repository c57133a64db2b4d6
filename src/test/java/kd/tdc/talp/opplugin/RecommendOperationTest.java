/*
 * Runs the talent recommendation operations (save, submit, delete, batch_ignore, ignore,
 * new_entry, batch_entry) through the run helper of OperationTestSupport and checks the stored
 * records, the messages each record got and any record written to the message entity. Each test
 * builds recommendations with the factories below, stores the records that must already exist,
 * runs one operation on a batch and then rereads the stored records by id. The submit tests also
 * store earlier recommendations of the same talent file and pool, some with an entry/exit pool
 * bill pointing at them, to show which earlier states block a new submission.
 */
package kd.tdc.talp.opplugin;

import static kd.tdc.talp.common.enums.recommend.HandleStatusEnum.BE_HANDLE;
import static kd.tdc.talp.common.enums.recommend.HandleStatusEnum.IGNORED;
import static kd.tdc.talp.common.enums.recommend.HandleStatusEnum.INITIATED_INTO_POOL;
import static kd.tdc.talp.common.enums.recommend.RecommendStatusEnum.BE_RECOMMEND;
import static kd.tdc.talp.common.enums.recommend.RecommendStatusEnum.RECOMMENDED;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.tdc.talp.common.enums.entryexitpool.EntryExitPoolStatusEnum;
import kd.tdc.talp.common.enums.recommend.HandleStatusEnum;
import kd.tdc.tdcs.bussiness.TdcsEntities;

class RecommendOperationTest extends OperationTestSupport {
    /**
     * Entity name of the recommendation; it is passed to every run, store and stored call here.
     */
    private static final String RECOMMEND = "talp_talentrecommend";
    /**
     * Expected single message for each record in the pending-recommendation test.
     */
    private static final List<String> PENDING = Collections.singletonList("FatalError 您已推荐过该员工到该人才储备池，正在处理中，请勿重复提交。");

    /**
     * Builds an unstored recommendation of talentFile's employee into pool, with org copied from
     * the pool's createorg and handle status BE_HANDLE; callers add the recommender and the
     * recommend status.
     */
    private static DynamicObject recommendation(DynamicObject pool, DynamicObject talentFile) {
        return new DynamicObject().set("org", pool.get("createorg")).set("talentfile", talentFile)
                .set("employee", talentFile.get("employee")).set("recommendintopool", pool)
                .set("handlestatus", BE_HANDLE.getStatus());
    }

    /** A saved recommendation, ready to be submitted. */
    private static DynamicObject saved(DynamicObject pool, DynamicObject talentFile, DynamicObject recommender) {
        return store(RECOMMEND, recommendation(pool, talentFile).set("recommendemp", recommender).set("recommendstatus", BE_RECOMMEND.getStatus()));
    }

    /** An earlier recommendation of the same employee, pool and recommender, submitted and handled so far. */
    private static DynamicObject submittedBefore(DynamicObject pool, DynamicObject talentFile, DynamicObject recommender, HandleStatusEnum handleStatus) {
        // handleStatus replaces the BE_HANDLE set by recommendation(), and the recommend date is
        // set together with RECOMMENDED.
        return store(RECOMMEND, recommendation(pool, talentFile).set("recommendemp", recommender).set("recommendstatus", RECOMMENDED.getStatus())
                .set("recommenddate", new Date()).set("handlestatus", handleStatus.getStatus()));
    }

    /**
     * Stores an entry/exit pool bill in the given business status whose one entry row refers to
     * recommend by id; recommend must be stored first, since a record without an id gives 0 as its
     * key.
     */
    private static void entryBillHolding(DynamicObject recommend, EntryExitPoolStatusEnum status) {
        DynamicObject bill = new DynamicObject().set("businessstatus", status.getStatus());
        bill.getDynamicObjectCollection("entryentity").add(new DynamicObject().set("recommendid", recommend.getPkValue()));
        store("talp_entryexitpool", bill);
    }

    /**
     * Employee of a new talent file; in service or not, as asked.
     */
    private static DynamicObject employee(boolean inService) {
        return talentFile(inService).getDynamicObject("employee");
    }

    /**
     * Stored record with the same id as recommend.
     */
    private static DynamicObject storedOf(DynamicObject recommend) {
        return stored(RECOMMEND, recommend.getLong("id"));
    }

    @Test
    void saveSetsToBeRecommendedAndTheReceivingOrgOfThePool() {
        DynamicObject pool = pool(0, 0);
        DynamicObject withPool = recommendation(pool, talentFile(true));
        // The receiving org preset to 9 must not survive save: with no pool the stored
        // receivingorg is expected to be 0.
        DynamicObject withoutPool = recommendation(pool, talentFile(true)).set("recommendintopool", null).set("receivingorg", 9L);

        assertTrue(run("save", RECOMMEND, withPool, withoutPool).isSuccess());
        assertEquals(BE_RECOMMEND.getStatus(), storedOf(withPool).getString("recommendstatus"));
        assertEquals(pool.getLong("createorg_id"), storedOf(withPool).getLong("receivingorg_id"));
        assertEquals(0L, storedOf(withoutPool).get("receivingorg"));
    }

    @Test
    void saveReportsOrgAndTalentFileMissing() {
        DynamicObject recommend = new DynamicObject();

        OperationResult result = run("save", RECOMMEND, recommend);
        // One record gets both messages, in this order, and since it got a message nothing is
        // stored.
        assertEquals(Arrays.asList("Error 请填写“人才管理组织”。", "Error 请填写“拟入池员工”。"), messagesOf(result, recommend));
        assertEquals(0, storedAll(RECOMMEND).length);
    }

    @Test
    void submitRecommendsWithDateAndReceivingOrg() {
        DynamicObject pool = pool(0, 0);
        DynamicObject recommend = saved(pool, talentFile(true), employee(true));

        assertTrue(run("submit", RECOMMEND, recommend).isSuccess());
        DynamicObject storedRecommend = storedOf(recommend);
        assertEquals(RECOMMENDED.getStatus(), storedRecommend.getString("recommendstatus"));
        assertNotNull(storedRecommend.getDate("recommenddate"));
        assertEquals(pool.getLong("createorg_id"), storedRecommend.getLong("receivingorg_id"));
    }

    @Test
    void submitRefusesNoEmployeeAnEmployeeOutOfServiceAndDuplicatesOfOneBatch() {
        DynamicObject pool = pool(0, 0);
        DynamicObject recommender = employee(true);
        // Employee is cleared on the record passed to submit, so only the first message of the
        // expected list is about the missing employee.
        DynamicObject noEmployee = saved(pool, talentFile(true), recommender).set("employee", null);
        DynamicObject outOfService = saved(pool, talentFile(false), recommender);
        DynamicObject talentFile = talentFile(true);
        // first and second share talent file, pool and recommender within one batch, and both are
        // expected to be refused, not just the later one.
        DynamicObject first = saved(pool, talentFile, recommender);
        DynamicObject second = saved(pool, talentFile, recommender);

        OperationResult result = run("submit", RECOMMEND, noEmployee, outOfService, first, second);
        // Every record in this batch gets a message, so the operation as a whole fails.
        assertFalse(result.isSuccess());
        assertEquals(Collections.singletonList("Error 请填写“拟入池员工”。"), messagesOf(result, noEmployee));
        assertEquals(Collections.singletonList("FatalError 该员工当前为非在职状态，无法提交。"), messagesOf(result, outOfService));
        List<String> repeated = Collections.singletonList("FatalError 存在重复数据，请检查后重新提交。");
        assertEquals(repeated, messagesOf(result, first));
        assertEquals(repeated, messagesOf(result, second));
    }

    @Test
    void submitRefusesWhileAnEarlierRecommendationIsPendingOrItsEntryBillIsOpen() {
        DynamicObject pool = pool(0, 0);
        DynamicObject recommender = employee(true);
        DynamicObject[] recommends = new DynamicObject[3];
        // Three cases, all expected to be pending: i=0 has an earlier BE_HANDLE recommendation
        // with no bill; i=1 an earlier INITIATED_INTO_POOL one whose bill is BE_SUBMIT_INTO_POOL;
        // i=2 the same with a bill in INTO_POOL.
        for (int i = 0; i < recommends.length; i++) {
            DynamicObject talentFile = talentFile(true);
            DynamicObject earlier = submittedBefore(pool, talentFile, recommender, i == 0 ? BE_HANDLE : INITIATED_INTO_POOL);
            if (i > 0) {
                entryBillHolding(earlier, i == 1 ? EntryExitPoolStatusEnum.BE_SUBMIT_INTO_POOL : EntryExitPoolStatusEnum.INTO_POOL);
            }
            recommends[i] = saved(pool, talentFile, recommender);
        }

        OperationResult result = run("submit", RECOMMEND, recommends);
        for (DynamicObject recommend : recommends) {
            assertEquals(PENDING, messagesOf(result, recommend));
        }
    }

    @Test
    void submitLetsThroughWhenTheEarlierRecommendationWasIgnoredOrItsEntryBillEnded() {
        DynamicObject pool = pool(0, 0);
        DynamicObject ignoredFile = talentFile(true);
        // An earlier recommendation that was ignored, with no recommender and no bill.
        submittedBefore(pool, ignoredFile, null, IGNORED);
        DynamicObject enteredFile = talentFile(true);
        // An earlier INITIATED_INTO_POOL recommendation whose bill is IN_POOL counts as ended,
        // unlike INTO_POOL in the pending test.
        entryBillHolding(submittedBefore(pool, enteredFile, null, INITIATED_INTO_POOL), EntryExitPoolStatusEnum.IN_POOL);

        // Success here needs both records to pass, since a batch only succeeds when no record was
        // dropped.
        assertTrue(run("submit", RECOMMEND, saved(pool, ignoredFile, null), saved(pool, enteredFile, null)).isSuccess());
    }

    @Test
    void deleteRemovesTheRecommendation() {
        DynamicObject recommend = saved(pool(0, 0), talentFile(true), null);

        assertTrue(run("delete", RECOMMEND, recommend).isSuccess());
        // Deleting the only stored recommendation leaves none of the entity.
        assertEquals(0, storedAll(RECOMMEND).length);
    }

    @Test
    void ignoreMarksIgnoredAndMessagesEachRecommender() {
        DynamicObject pool = pool(0, 0);
        DynamicObject recommender = employee(true);
        DynamicObject withRecommender = saved(pool, talentFile(true), recommender);
        DynamicObject withoutRecommender = saved(pool, talentFile(true), null);

        // A record without a recommender is still ignored, but gets no message.
        assertTrue(run("batch_ignore", RECOMMEND, withRecommender, withoutRecommender).isSuccess());
        for (DynamicObject recommend : Arrays.asList(withRecommender, withoutRecommender)) {
            DynamicObject storedRecommend = storedOf(recommend);
            assertEquals(IGNORED.getStatus(), storedRecommend.getString("handlestatus"));
            // Handler is expected to be USER_ID from the support class, with a handle time set.
            assertEquals(USER_ID, storedRecommend.getLong("handler"));
            assertNotNull(storedRecommend.getDate("handletime"));
        }
        DynamicObject[] messages = storedAll(TdcsEntities.MESSAGE);
        // One message only, for the one record that has a recommender.
        assertEquals(1, messages.length);
        // Receiver is the recommender's id, bizid the ignored recommendation's id, and the
        // template is talp_ignorerecommend.
        assertEquals(Arrays.asList(recommender.getLong("id"), withRecommender.getLong("id"), "talp_ignorerecommend"),
                Arrays.asList(messages[0].getLong("receiver"), messages[0].getLong("bizid"), messages[0].getString("template")));
    }

    @Test
    void newEntryChangesNothing() {
        DynamicObject recommend = saved(pool(0, 0), talentFile(true), employee(true));

        // new_entry succeeds but keeps handle status BE_HANDLE and sends no message.
        assertTrue(run("new_entry", RECOMMEND, recommend).isSuccess());
        assertEquals(BE_HANDLE.getStatus(), storedOf(recommend).getString("handlestatus"));
        assertEquals(0, storedAll(TdcsEntities.MESSAGE).length);
    }

    @Test
    void pendingOperationsRefuseRecordsAlreadyHandledOrChanged() {
        DynamicObject pool = pool(0, 0);
        // Stored directly as already ignored, with no recommend status.
        DynamicObject handled = store(RECOMMEND, recommendation(pool, talentFile(true)).set("handlestatus", IGNORED.getStatus()));
        DynamicObject changed = saved(pool, talentFile(true), null);
        // Set after storing, so the status passed to ignore differs from the stored BE_HANDLE.
        changed.set("handlestatus", INITIATED_INTO_POOL.getStatus());

        // Both records are refused with one message, whether already ignored or changed since
        // loading.
        OperationResult ignore = run("ignore", RECOMMEND, handled, changed);
        List<String> ignoreMessage = Collections.singletonList("FatalError 所选人员处理状态发生变更，或已被忽略，请刷新页面。");
        assertEquals(ignoreMessage, messagesOf(ignore, handled));
        assertEquals(ignoreMessage, messagesOf(ignore, changed));
        // The refused ignore leaves the stored status as it was.
        assertEquals(BE_HANDLE.getStatus(), storedOf(changed).getString("handlestatus"));
        // batch_entry refuses the already ignored record with its own message.
        OperationResult entry = run("batch_entry", RECOMMEND, handled);
        assertEquals(Collections.singletonList("FatalError 所选人员处理状态发生变更，或已在目标储备池，请刷新页面。"), messagesOf(entry, handled));
    }

    @Test
    void theCancelOptionStopsEveryOperationButASingleIgnore() {
        // With isopcancel set to 1, each operation below except a single ignore is expected to
        // fail.
        OperateOption cancel = option("isopcancel", "1");
        DynamicObject pool = pool(0, 0);
        // A cancelled save stores nothing.
        assertFalse(run("save", RECOMMEND, cancel, recommendation(pool, talentFile(true))).isSuccess());
        assertEquals(0, storedAll(RECOMMEND).length);

        DynamicObject recommend = saved(pool, talentFile(true), null);
        // Each cancelled operation fails, and the stored record keeps BE_RECOMMEND and BE_HANDLE
        // afterwards.
        for (String operationKey : Arrays.asList("submit", "delete", "batch_ignore", "batch_entry")) {
            assertFalse(run(operationKey, RECOMMEND, cancel, recommend).isSuccess(), operationKey);
        }
        DynamicObject storedRecommend = storedOf(recommend);
        assertEquals(Arrays.asList(BE_RECOMMEND.getStatus(), BE_HANDLE.getStatus()), statuses(storedRecommend, "recommendstatus", "handlestatus"));

        // The single-record ignore still goes through under the cancel option and marks the record
        // ignored.
        assertTrue(run("ignore", RECOMMEND, cancel, recommend).isSuccess());
        assertEquals(IGNORED.getStatus(), storedOf(recommend).getString("handlestatus"));
    }
}
