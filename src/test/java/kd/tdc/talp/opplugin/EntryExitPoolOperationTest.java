/*
 * Drives the entry/exit pool bill operations through the runner on a fresh store and checks their
 * effects: save, submit, submiteffect, auditcompleted, unsubmit and terminate. Each case builds
 * pools, talent files and reserve talents with the support helpers, then builds bills at a chosen
 * business status. Cases often run several bills at once, and messagesOf tells each record's own
 * messages apart. Results are checked against the store, covering business and bill status, pool
 * counts, reserve talents and the handle status of linked recommendations.
 */
package kd.tdc.talp.opplugin;

import static kd.tdc.talp.common.enums.entryexitpool.EntryExitPoolStatusEnum.BE_SUBMIT_INTO_POOL;
import static kd.tdc.talp.common.enums.entryexitpool.EntryExitPoolStatusEnum.BE_SUBMIT_OUT_TO_POOL;
import static kd.tdc.talp.common.enums.entryexitpool.EntryExitPoolStatusEnum.INTO_POOL;
import static kd.tdc.talp.common.enums.entryexitpool.EntryExitPoolStatusEnum.IN_POOL;
import static kd.tdc.talp.common.enums.entryexitpool.EntryExitPoolStatusEnum.OUT_POOL;
import static kd.tdc.talp.common.enums.entryexitpool.EntryExitPoolStatusEnum.OUT_TO_POOL;
import static kd.tdc.talp.common.enums.entryexitpool.EntryExitPoolStatusEnum.TERMINATED;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.tdc.talp.common.enums.entryexitpool.EntryExitPoolStatusEnum;
import kd.tdc.talp.common.enums.recommend.HandleStatusEnum;
import kd.tdc.tdcs.bussiness.TdcsEntities;
import kd.tdc.tdcs.bussiness.queryhelper.TalentPoolQueryHelper;
import kd.tdc.tdcs.enums.talentpool.ApplyTypeEnum;

class EntryExitPoolOperationTest extends OperationTestSupport {
    private static final String BILL = "talp_entryexitpool";
    private static final String RECOMMEND = "talp_talentrecommend";
    /**
     * Level and text expected whenever a pool has no room. Both the submit and the auditcompleted
     * cases use it.
     */
    private static final String POOL_FULL = "FatalError 已到达储备池人数限制，无法提交入池申请。";

    /**
     * Builds an unstored in-pool bill at billstatus A. The org comes from the pool's creating org,
     * person and employee come from the talent file, and intopooldate is today so the bill counts
     * as due.
     */
    private static DynamicObject inPoolBill(DynamicObject pool, DynamicObject talentFile, EntryExitPoolStatusEnum status) {
        return new DynamicObject().set("applytype", ApplyTypeEnum.IN_POOL_PAGE.getStatus()).set("billstatus", "A")
                .set("businessstatus", status.getStatus()).set("org", pool.get("createorg")).set("talentpool", pool)
                .set("talentfile", talentFile).set("person", talentFile.get("person")).set("employee", talentFile.get("employee"))
                .set("intopooldate", daysFromToday(0));
    }

    /**
     * Same for leaving the pool: pool, person and employee come from the reserve talent, and the
     * org is reached through the reserve talent's pool.
     */
    private static DynamicObject outPoolBill(DynamicObject reserveTalent, EntryExitPoolStatusEnum status) {
        return new DynamicObject().set("applytype", ApplyTypeEnum.OUT_POOL_PAGE.getStatus()).set("billstatus", "A")
                .set("businessstatus", status.getStatus()).set("org", reserveTalent.getDynamicObject("talentpool").get("createorg"))
                .set("talentpool", reserveTalent.get("talentpool")).set("reservetalent", reserveTalent)
                .set("person", reserveTalent.get("person")).set("employee", reserveTalent.get("employee"))
                .set("outofpooldate", daysFromToday(0));
    }

    /**
     * Stores a recommendation in the waiting handle status and adds an entry row holding its id to
     * the in-memory bill. Because the row is on the object itself, the link reaches the operation
     * even if the bill was stored earlier. The recommendation is returned so its handle status can
     * be read back.
     */
    private static DynamicObject withRecommendation(DynamicObject bill) {
        DynamicObject recommend = store(RECOMMEND, new DynamicObject().set("handlestatus", HandleStatusEnum.BE_HANDLE.getStatus()));
        bill.getDynamicObjectCollection("entryentity").add(new DynamicObject().set("recommendid", recommend.getPkValue()));
        return recommend;
    }

    /**
     * Reads the status from the store, so a case sees what the operation saved rather than what it
     * set on the object.
     */
    private static String storedStatus(DynamicObject bill) {
        return stored(BILL, bill.getLong("id")).getString("businessstatus");
    }

    private static long inPoolNum(DynamicObject pool) {
        return stored(TdcsEntities.TALENT_POOL, pool.getLong("id")).getLong("innum");
    }

    @Test
    void saveStoresANewBillAndMarksItsRecommendations() {
        // Save is expected to succeed even on a pool of maxnum 0, so save is not refused for
        // capacity here.
        DynamicObject bill = inPoolBill(pool(0, 0), talentFile(true), BE_SUBMIT_INTO_POOL);
        DynamicObject recommend = withRecommendation(bill);

        assertTrue(run("save", BILL, bill).isSuccess());
        // A non-zero id on this same object shows that the runner wrote the stored id back into
        // the record passed in.
        assertNotEquals(0L, bill.getLong("id"));
        assertEquals(BE_SUBMIT_INTO_POOL.getStatus(), storedStatus(bill));
        assertEquals(HandleStatusEnum.INITIATED_INTO_POOL.getStatus(), stored(RECOMMEND, recommend.getLong("id")).getString("handlestatus"));
    }

    @Test
    void saveReportsEveryMissingFieldOfEachApplyType() {
        // Each bill carries only its apply type, so each should get three errors in order. The
        // pool and employee labels differ between in-pool and out-pool bills.
        DynamicObject inBill = new DynamicObject().set("applytype", ApplyTypeEnum.IN_POOL_PAGE.getStatus());
        DynamicObject outBill = new DynamicObject().set("applytype", ApplyTypeEnum.OUT_POOL_PAGE.getStatus());

        OperationResult result = run("save", BILL, inBill, outBill);
        assertFalse(result.isSuccess());
        assertEquals(Arrays.asList("Error 请填写“人才管理组织”。", "Error 请填写“拟入储备池”。", "Error 请填写“拟入池员工”。"), messagesOf(result, inBill));
        assertEquals(Arrays.asList("Error 请填写“人才管理组织”。", "Error 请填写“拟出储备池”。", "Error 请填写“拟出池员工”。"), messagesOf(result, outBill));
        // Both records failed, and nothing was stored.
        assertEquals(0, storedAll(BILL).length);
    }

    @Test
    void aBillWhoseStoredStatusChangedIsRefused() {
        // Stored at INTO_POOL, then moved back in memory only. Save must spot the mismatch with
        // the stored status and refuse, leaving the store as it was.
        DynamicObject bill = store(BILL, inPoolBill(pool(0, 0), talentFile(true), INTO_POOL));
        bill.set("businessstatus", BE_SUBMIT_INTO_POOL.getStatus());

        OperationResult result = run("save", BILL, bill);
        assertEquals(Collections.singletonList("FatalError 单据状态已改变，请重新加载页面。"), messagesOf(result, bill));
        assertEquals(INTO_POOL.getStatus(), storedStatus(bill));
    }

    @Test
    void submitPutsBillsInApprovalByApplyType() {
        // This pool has innum 1 and maxnum 0. Submit is expected to pass here, while pool(2, 2) is
        // refused as full, so these tests treat a maxnum of 0 as no limit.
        DynamicObject pool = pool(1, 0);
        DynamicObject inBill = store(BILL, inPoolBill(pool, talentFile(true), BE_SUBMIT_INTO_POOL));
        DynamicObject recommend = withRecommendation(inBill);
        DynamicObject outBill = store(BILL, outPoolBill(reserveTalent(pool, talentFile(true), true), BE_SUBMIT_OUT_TO_POOL));

        // Both bills run together, and each moves to the in-approval status of its own apply type.
        assertTrue(run("submit", BILL, inBill, outBill).isSuccess());
        assertEquals(Arrays.asList(INTO_POOL.getStatus(), OUT_TO_POOL.getStatus()), Arrays.asList(storedStatus(inBill), storedStatus(outBill)));
        DynamicObject storedBill = stored(BILL, inBill.getLong("id"));
        // USER_ID is the user that startHost signed in.
        assertEquals(USER_ID, storedBill.getLong("submitter"));
        assertNotNull(storedBill.getDate("submittime"));
        assertEquals(HandleStatusEnum.INITIATED_INTO_POOL.getStatus(), stored(RECOMMEND, recommend.getLong("id")).getString("handlestatus"));
    }

    @Test
    void submitRefusesAnInPoolBillOfAnEmployeeOutOfServiceAlreadyAppliedAlreadyInOrOfAFullPool() {
        // Four bills, each meant to break one rule. The first has an out-of-service employee. The
        // second is for a talent file that already has a stored INTO_POOL bill in this pool. The
        // third is for an employee who is already a reserve talent in the pool. The fourth is for
        // a pool whose 2 places are all taken.
        DynamicObject pool = pool(1, 0);
        DynamicObject outOfService = inPoolBill(pool, talentFile(false), BE_SUBMIT_INTO_POOL);
        DynamicObject appliedFile = talentFile(true);
        store(BILL, inPoolBill(pool, appliedFile, INTO_POOL));
        DynamicObject applied = inPoolBill(pool, appliedFile, BE_SUBMIT_INTO_POOL);
        DynamicObject inPoolFile = talentFile(true);
        reserveTalent(pool, inPoolFile, true);
        DynamicObject alreadyIn = inPoolBill(pool, inPoolFile, BE_SUBMIT_INTO_POOL);
        DynamicObject full = inPoolBill(pool(2, 2), talentFile(true), BE_SUBMIT_INTO_POOL);

        OperationResult result = run("submit", BILL, outOfService, applied, alreadyIn, full);
        assertFalse(result.isSuccess());
        assertEquals(Collections.singletonList("FatalError 该员工当前为非在职状态，无法提交。"), messagesOf(result, outOfService));
        assertEquals(Collections.singletonList("FatalError 已存在相同的入池流程，请勿重复发起。"), messagesOf(result, applied));
        // The text is built from the fixture's person and pool names.
        assertEquals(Collections.singletonList("FatalError Wang已在Pool中，请勿重复发起"), messagesOf(result, alreadyIn));
        assertEquals(Collections.singletonList(POOL_FULL), messagesOf(result, full));
        // Only the pre-stored INTO_POOL bill is in the store; none of the four refused bills was
        // saved.
        assertEquals(1, storedAll(BILL).length);
    }

    @Test
    void submitRefusesAnOutPoolBillAlreadyAppliedOrOfAReserveTalentAlreadyOut() {
        DynamicObject pool = pool(1, 0);
        DynamicObject reserveTalent = reserveTalent(pool, talentFile(true), true);
        // This stored OUT_TO_POOL bill makes the next bill for the same reserve talent a
        // duplicate. The second bill's reserve talent already has inpool false.
        store(BILL, outPoolBill(reserveTalent, OUT_TO_POOL));
        DynamicObject applied = outPoolBill(reserveTalent, BE_SUBMIT_OUT_TO_POOL);
        DynamicObject alreadyOut = outPoolBill(reserveTalent(pool, talentFile(true), false), BE_SUBMIT_OUT_TO_POOL);

        OperationResult result = run("submit", BILL, applied, alreadyOut);
        assertEquals(Collections.singletonList("FatalError 当前拟出池员工已存在相同的人才出池申请，请调整后再尝试。"), messagesOf(result, applied));
        assertEquals(Collections.singletonList("FatalError Wang在Pool是已出池状态，请勿重复发起。"), messagesOf(result, alreadyOut));
    }

    @Test
    void submitEffectPutsDueBillsIntoAndOutOfTheirPools() {
        // Neither bill is stored first, and submiteffect is expected to take both straight
        // through. The in pool should go from 0 to 1 and the out pool from 1 to 0. A reserve
        // talent should appear for the in bill, and the existing one should be marked out.
        DynamicObject inPool = pool(0, 0);
        DynamicObject inBill = inPoolBill(inPool, talentFile(true), BE_SUBMIT_INTO_POOL);
        DynamicObject outPool = pool(1, 0);
        DynamicObject reserveTalent = reserveTalent(outPool, talentFile(true), true);
        DynamicObject outBill = outPoolBill(reserveTalent, BE_SUBMIT_OUT_TO_POOL);

        assertTrue(run("submiteffect", BILL, inBill, outBill).isSuccess());
        assertEquals(Arrays.asList("C", "C"), Arrays.asList(inBill.getString("billstatus"), outBill.getString("billstatus")));
        assertEquals(Arrays.asList(IN_POOL.getStatus(), OUT_POOL.getStatus()), Arrays.asList(storedStatus(inBill), storedStatus(outBill)));
        assertEquals(Arrays.asList(1L, 0L), Arrays.asList(inPoolNum(inPool), inPoolNum(outPool)));
        // The employee_id key reads the id of the employee the bill references.
        assertTrue(TalentPoolQueryHelper.isExistsInPoolReserveTalent(inPool.getLong("id"), inBill.getLong("employee_id")));
        assertTrue(TalentPoolQueryHelper.reserveTalentIsOutPool(reserveTalent.getLong("id")));
    }

    @Test
    void submitEffectLeavesBillsOfALaterDateInApprovalAndThePoolAsItIs() {
        DynamicObject pool = pool(1, 0);
        // Both dates are a day ahead. The bills are expected to reach billstatus C yet stay in
        // approval, with the pool still at 1 and only the fixture reserve talent stored.
        DynamicObject inBill = inPoolBill(pool, talentFile(true), BE_SUBMIT_INTO_POOL).set("intopooldate", daysFromToday(1));
        DynamicObject reserveTalent = reserveTalent(pool, talentFile(true), true);
        DynamicObject outBill = outPoolBill(reserveTalent, BE_SUBMIT_OUT_TO_POOL).set("outofpooldate", daysFromToday(1));

        assertTrue(run("submiteffect", BILL, inBill, outBill).isSuccess());
        assertEquals(Arrays.asList("C", "C"), Arrays.asList(inBill.getString("billstatus"), outBill.getString("billstatus")));
        assertEquals(Arrays.asList(INTO_POOL.getStatus(), OUT_TO_POOL.getStatus()), Arrays.asList(storedStatus(inBill), storedStatus(outBill)));
        assertEquals(1L, inPoolNum(pool));
        assertEquals(1, storedAll(TdcsEntities.RESERVE_TALENT).length);
        assertFalse(TalentPoolQueryHelper.reserveTalentIsOutPool(reserveTalent.getLong("id")));
    }

    @Test
    void auditCompletedTakesAnAuditedBillIntoThePool() {
        // One free place (0 of 1), and a bill already audited (C) and in approval.
        DynamicObject pool = pool(0, 1);
        DynamicObject bill = store(BILL, inPoolBill(pool, talentFile(true), INTO_POOL).set("billstatus", "C"));

        assertTrue(run("auditcompleted", BILL, bill).isSuccess());
        assertEquals(IN_POOL.getStatus(), storedStatus(bill));
        assertEquals(1L, inPoolNum(pool));
        assertTrue(TalentPoolQueryHelper.isExistsInPoolReserveTalent(pool.getLong("id"), bill.getLong("employee_id")));
    }

    @Test
    void auditCompletedActsOnAuditedBillsOfADueDateOnly() {
        // Three bills on one pool, and only the due, audited out bill should act, taking the count
        // from 1 to 0. The in bill dated tomorrow and the due in bill at billstatus B should stay
        // in approval and leave the count alone.
        DynamicObject pool = pool(1, 0);
        DynamicObject reserveTalent = reserveTalent(pool, talentFile(true), true);
        DynamicObject outBill = store(BILL, outPoolBill(reserveTalent, OUT_TO_POOL).set("billstatus", "C"));
        DynamicObject laterBill = store(BILL, inPoolBill(pool, talentFile(true), INTO_POOL).set("billstatus", "C").set("intopooldate", daysFromToday(1)));
        DynamicObject notAudited = store(BILL, inPoolBill(pool, talentFile(true), INTO_POOL).set("billstatus", "B"));

        assertTrue(run("auditcompleted", BILL, outBill, laterBill, notAudited).isSuccess());
        assertEquals(Arrays.asList(OUT_POOL.getStatus(), INTO_POOL.getStatus(), INTO_POOL.getStatus()),
                Arrays.asList(storedStatus(outBill), storedStatus(laterBill), storedStatus(notAudited)));
        assertEquals(0L, inPoolNum(pool));
        assertTrue(TalentPoolQueryHelper.reserveTalentIsOutPool(reserveTalent.getLong("id")));
    }

    @Test
    void auditCompletedReportsEveryAuditedBillOfAFullPool() {
        // The pool is already full at 1 of 1, so both audited bills are refused and the count
        // stays at 1.
        DynamicObject pool = pool(1, 1);
        DynamicObject first = store(BILL, inPoolBill(pool, talentFile(true), INTO_POOL).set("billstatus", "C"));
        DynamicObject second = store(BILL, inPoolBill(pool, talentFile(true), INTO_POOL).set("billstatus", "C"));

        OperationResult result = run("auditcompleted", BILL, first, second);
        assertFalse(result.isSuccess());
        // one message from the submit check, one from the audit check
        assertEquals(Arrays.asList(POOL_FULL, POOL_FULL), messagesOf(result, first));
        assertEquals(Arrays.asList(POOL_FULL, POOL_FULL), messagesOf(result, second));
        assertEquals(1L, inPoolNum(pool));
    }

    @Test
    void unsubmitReturnsBillsToBeSubmittedByApplyType() {
        // Each bill returns to the waiting status of its own apply type.
        DynamicObject pool = pool(1, 0);
        DynamicObject inBill = store(BILL, inPoolBill(pool, talentFile(true), INTO_POOL));
        DynamicObject outBill = store(BILL, outPoolBill(reserveTalent(pool, talentFile(true), true), OUT_TO_POOL));

        assertTrue(run("unsubmit", BILL, inBill, outBill).isSuccess());
        assertEquals(Arrays.asList(BE_SUBMIT_INTO_POOL.getStatus(), BE_SUBMIT_OUT_TO_POOL.getStatus()), Arrays.asList(storedStatus(inBill), storedStatus(outBill)));
    }

    @Test
    void terminateFromTheApprovalKeepsTheCallersOpinion() {
        DynamicObject bill = store(BILL, inPoolBill(pool(0, 0), talentFile(true), INTO_POOL));
        // With the terminate option set to true and an opinion given, the bill is expected to end
        // at billstatus F with that opinion. The current user should be recorded as terminater,
        // along with a termination date.
        OperateOption option = option("terminate", "true");
        option.setVariableValue("terminationidea", "No budget");

        assertTrue(run("terminate", BILL, option, bill).isSuccess());
        DynamicObject storedBill = stored(BILL, bill.getLong("id"));
        assertEquals(Arrays.asList(TERMINATED.getStatus(), "F", "No budget"),
                statuses(storedBill, "businessstatus", "billstatus", "terminationidea"));
        assertEquals(USER_ID, storedBill.getLong("terminater"));
        assertNotNull(storedBill.getDate("terminatedate"));
    }

    @Test
    void terminateRefusesBillsNotInApprovalAndOtherwiseGivesTheFixedOpinion() {
        // Without those options, the IN_POOL bill is refused because only INTO_POOL and
        // OUT_TO_POOL bills can be terminated. The OUT_TO_POOL bill in the same run still ends at
        // billstatus E with the fixed opinion, so one refused record does not stop the rest.
        DynamicObject pool = pool(1, 0);
        DynamicObject inPoolBill = store(BILL, inPoolBill(pool, talentFile(true), IN_POOL));
        DynamicObject outBill = store(BILL, outPoolBill(reserveTalent(pool, talentFile(true), true), OUT_TO_POOL));

        OperationResult result = run("terminate", BILL, inPoolBill, outBill);
        assertEquals(Collections.singletonList("FatalError 所选人员不是入池中或出池中的状态，请重新选择。"), messagesOf(result, inPoolBill));
        assertEquals(IN_POOL.getStatus(), storedStatus(inPoolBill));
        assertEquals(Arrays.asList(TERMINATED.getStatus(), "E", "审批不同意并终止。"),
                statuses(stored(BILL, outBill.getLong("id")), "businessstatus", "billstatus", "terminationidea"));
    }

    @Test
    void terminateIsCancelledByTheOption() {
        DynamicObject bill = store(BILL, inPoolBill(pool(0, 0), talentFile(true), INTO_POOL));

        // Setting isopcancel to 1 makes the run report failure and leaves the stored status
        // untouched.
        assertFalse(run("terminate", BILL, option("isopcancel", "1"), bill).isSuccess());
        assertEquals(INTO_POOL.getStatus(), storedStatus(bill));
    }
}
