/*
 * Test base that gives each case an empty store and a signed-in user. It offers shortcuts to store
 * fixtures, read them back, run operations, and pull out each record's messages and field values.
 * Fixture builders chain through store, so a pool brings its own org and a talent file brings its
 * own person and employee.
 */
package kd.tdc.talp.opplugin;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.tdcs.bussiness.TdcsEntities;

/**
 * Plays the host for the tests: an empty store and a signed-in user for each case, records put
 * into the store, and operations run through the operation runner.
 */
abstract class OperationTestSupport {
    static final long USER_ID = 1001L;
    /**
     * Milliseconds in a day. days * DAY is long arithmetic, so daysFromToday(1) is now plus
     * 86,400,000 ms.
     */
    static final long DAY = 24L * 60 * 60 * 1000;

    @BeforeEach
    void startHost() {
        // Empties every entity store before each case, so counts such as storedAll lengths start
        // from zero.
        HRBaseServiceHelper.clearAll();
        RequestContext.get().setCurrUserId(USER_ID);
    }

    static DynamicObject store(String entityName, DynamicObject record) {
        return new HRBaseServiceHelper(entityName).save(new DynamicObject[]{record})[0];
    }

    static DynamicObject stored(String entityName, long id) {
        // Index 0 throws ArrayIndexOutOfBoundsException when no record has that id.
        return new HRBaseServiceHelper(entityName).query("id", new QFilter[]{new QFilter("id", "=", id)})[0];
    }

    static DynamicObject[] storedAll(String entityName) {
        return new HRBaseServiceHelper(entityName).query("id", new QFilter[0]);
    }

    /**
     * Each call also stores a new org, so pools never share one. For example, pool(2, 2) is a pool
     * with both places taken.
     */
    static DynamicObject pool(long inNum, long maxNum) {
        DynamicObject org = store(TdcsEntities.ORG, new DynamicObject().set("name", "HR"));
        return store(TdcsEntities.TALENT_POOL, new DynamicObject().set("name", "Pool").set("createorg", org).set("innum", inNum).set("maxnum", maxNum));
    }

    /** A talent file with its person and employee. */
    static DynamicObject talentFile(boolean inService) {
        DynamicObject person = store(TdcsEntities.PERSON, new DynamicObject().set("name", "Wang"));
        DynamicObject employee = store(TdcsEntities.EMPLOYEE, new DynamicObject().set("person", person).set("inservice", inService));
        return store(TdcsEntities.TALENT_FILE, new DynamicObject().set("person", person).set("employee", employee));
    }

    /**
     * Passing inpool false gives a reserve talent that has already left the pool.
     */
    static DynamicObject reserveTalent(DynamicObject pool, DynamicObject talentFile, boolean inPool) {
        return store(TdcsEntities.RESERVE_TALENT, new DynamicObject().set("talentpool", pool).set("talentfile", talentFile)
                .set("employee", talentFile.get("employee")).set("person", talentFile.get("person")).set("inpool", inPool));
    }

    static Date daysFromToday(int days) {
        return new Date(System.currentTimeMillis() + days * DAY);
    }

    static OperationResult run(String operationKey, String entityName, OperateOption option, DynamicObject... records) {
        return OperationServiceHelper.executeOperate(operationKey, entityName, records, option);
    }

    static OperationResult run(String operationKey, String entityName, DynamicObject... records) {
        // Default options, for operations that need none.
        return run(operationKey, entityName, OperateOption.create(), records);
    }

    static OperateOption option(String name, String value) {
        OperateOption option = OperateOption.create();
        option.setVariableValue(name, value);
        return option;
    }

    /** The texts of the messages the record got. */
    static List<String> messagesOf(OperationResult result, DynamicObject record) {
        // Matches by identity, so the record must be the very object passed to run, not a reloaded
        // copy. Each entry is the level, a space and the text, for example "FatalError ...", kept
        // in the order the result lists them.
        return result.getMessages().stream().filter(message -> message.getDataEntity() == record)
                .map(message -> message.getLevel() + " " + message.getMessage()).collect(Collectors.toList());
    }

    static List<String> statuses(DynamicObject record, String... fields) {
        // Values of the named fields as strings, in the order asked.
        return Arrays.stream(fields).map(record::getString).collect(Collectors.toList());
    }
}
