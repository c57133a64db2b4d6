/*
 * Runs a scripted walk through the talent-pool operations against the store and prints what each
 * one gives. It signs in user 1001. It then stores an org, a pool with 0 of 5 places taken, and
 * two person, employee and talent-file triples: the first employee is in service and the second is
 * not. An in-pool bill for the first employee goes through save, submit and auditcompleted, and a
 * recommendation then goes through save, submit and ignore. Finally a copy of the bill for the
 * second employee is saved and submitted. All operations go through run, and all store access goes
 * through store and query.
 */
package example;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.talp.common.enums.entryexitpool.EntryExitPoolStatusEnum;
import kd.tdc.talp.common.enums.recommend.HandleStatusEnum;
import kd.tdc.tdcs.bussiness.TdcsEntities;
import kd.tdc.tdcs.enums.talentpool.ApplyTypeEnum;

/**
 * Plays the host: signs a user in, puts a few records into the store and runs the talent-pool
 * operations through the operation runner, printing what each gives.
 */
public class TalentPoolExample {
    /**
     * Entity names handed to the runner. run compares the entity against BILL to choose which
     * status fields to print, so any other name prints the recommendation fields.
     */
    private static final String BILL = "talp_entryexitpool";
    private static final String RECOMMEND = "talp_talentrecommend";

    public static void main(String[] args) {
        // Set before any record is stored or any operation runs. The test suite expects submit to
        // stamp the current user as submitter.
        RequestContext.get().setCurrUserId(1001L);
        DynamicObject org = store(TdcsEntities.ORG, new DynamicObject().set("name", "HR Centre"));
        // The pool starts with innum 0 and maxnum 5, so the count printed before the bill runs is
        // 0 and the one bill audited below has room.
        DynamicObject pool = store(TdcsEntities.TALENT_POOL, new DynamicObject().set("name", "Leaders").set("createorg", org).set("innum", 0L).set("maxnum", 5L));
        DynamicObject[] employees = new DynamicObject[2];
        DynamicObject[] talentFiles = new DynamicObject[2];
        for (int i = 0; i < 2; i++) {
            DynamicObject person = store(TdcsEntities.PERSON, new DynamicObject().set("name", i == 0 ? "Li Lei" : "Han Mei"));
            // Only the first employee (i == 0) is in service. The second one is the employee the
            // copied bill at the end points to.
            employees[i] = store(TdcsEntities.EMPLOYEE, new DynamicObject().set("person", person).set("inservice", i == 0));
            talentFiles[i] = store(TdcsEntities.TALENT_FILE, new DynamicObject().set("person", person).set("employee", employees[i]));
        }

        // An in-pool bill for the first employee, at billstatus A and waiting to be submitted into
        // the pool. Its intopooldate is now, so it is already due when audited.
        DynamicObject bill = new DynamicObject().set("billno", "EEP-001").set("billstatus", "A")
                .set("applytype", ApplyTypeEnum.IN_POOL_PAGE.getStatus())
                .set("businessstatus", EntryExitPoolStatusEnum.BE_SUBMIT_INTO_POOL.getStatus())
                .set("org", org).set("talentpool", pool).set("intopooldate", new Date())
                .set("person", talentFiles[0].getDynamicObject("person")).set("employee", employees[0]).set("talentfile", talentFiles[0]);
        System.out.println("pool count before: " + pool.getLong("innum"));
        run("save", BILL, bill);
        run("submit", BILL, bill);
        // Marked audited by hand, because the tests expect auditcompleted to leave alone any bill
        // whose billstatus is not C.
        bill.set("billstatus", "C");
        run("auditcompleted", BILL, bill);
        // Read back from the store rather than from the pool object. Only one pool was stored, so
        // index 0 is that pool.
        System.out.println("pool count after: " + query(TdcsEntities.TALENT_POOL)[0].getLong("innum"));
        for (DynamicObject reserveTalent : query(TdcsEntities.RESERVE_TALENT)) {
            System.out.println("reserve talent: " + reserveTalent.getString("person.name") + " in " + reserveTalent.getString("talentpool.name") + ", in pool " + reserveTalent.get("inpool"));
        }

        // Recommends the first employee into the pool, with the second employee as recommender,
        // starting in the waiting handle status.
        DynamicObject recommend = new DynamicObject().set("org", org).set("talentfile", talentFiles[0])
                .set("employee", employees[0]).set("recommendintopool", pool).set("recommendemp", employees[1])
                .set("handlestatus", HandleStatusEnum.BE_HANDLE.getStatus());
        run("save", RECOMMEND, recommend);
        run("submit", RECOMMEND, recommend);
        run("ignore", RECOMMEND, recommend);
        // Prints every stored message record after the recommendation runs, with its receiver,
        // template and business id.
        for (DynamicObject message : query(TdcsEntities.MESSAGE)) {
            System.out.println("message to " + message.get("receiver") + ": " + message.get("template") + " of record " + message.get("bizid"));
        }

        // The copy keeps the first bill's pool, talent file and person. It gets a new bill number,
        // and its id is zeroed so it is not taken for the first bill. Its status is reset to
        // billstatus A and waiting to submit, and its employee is the second one, who is not in
        // service.
        DynamicObject secondBill = bill.copy().set("id", 0L).set("billno", "EEP-002").set("billstatus", "A")
                .set("businessstatus", EntryExitPoolStatusEnum.BE_SUBMIT_INTO_POOL.getStatus()).set("employee", employees[1]);
        run("save", BILL, secondBill);
        run("submit", BILL, secondBill);
    }

    /**
     * Runs one operation on a single record with default options. It prints success, the messages,
     * and two status fields read from the in-memory record after the run.
     */
    private static void run(String operationKey, String entityName, DynamicObject record) {
        OperationResult result = OperationServiceHelper.executeOperate(operationKey, entityName, new DynamicObject[]{record}, OperateOption.create());
        String status = BILL.equals(entityName) ? "businessstatus " + record.get("businessstatus") + ", billstatus " + record.get("billstatus")
                : "recommendstatus " + record.get("recommendstatus") + ", handlestatus " + record.get("handlestatus");
        System.out.println(entityName + " " + operationKey + ": success " + result.isSuccess() + ", messages " + result.getMessages() + "; " + status);
    }

    /**
     * Saves one record and returns the first element of what save gives back, which later records
     * then reference.
     */
    private static DynamicObject store(String entityName, DynamicObject record) {
        return new HRBaseServiceHelper(entityName).save(new DynamicObject[]{record})[0];
    }

    /**
     * Every record of the entity: the field list is just id and there are no filters.
     */
    private static DynamicObject[] query(String entityName) {
        return new HRBaseServiceHelper(entityName).query("id", new QFilter[0]);
    }
}
