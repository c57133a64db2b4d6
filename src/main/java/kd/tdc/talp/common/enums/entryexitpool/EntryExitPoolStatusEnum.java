package kd.tdc.talp.common.enums.entryexitpool;

/**
 * Business status of an entry/exit pool bill.
 */
public enum EntryExitPoolStatusEnum {
    /** 待提交入池 */
    BE_SUBMIT_INTO_POOL("1"),
    /** 入池中: entering, in approval */
    INTO_POOL("2"),
    /** 在池 */
    IN_POOL("3"),
    /** 待提交出池 */
    BE_SUBMIT_OUT_TO_POOL("4"),
    /** 出池中: leaving, in approval */
    OUT_TO_POOL("5"),
    /** 已出池 */
    OUT_POOL("6"),
    /** 已终止 */
    TERMINATED("7");

    /**
     * The code stored in a bill's businessstatus field, "1" to "7"; it is always compared as a
     * string.
     */
    private final String status;

    EntryExitPoolStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    /** Only bills in approval, entering or leaving the pool, can be terminated. */
    public static boolean canBeTerminate(String status) {
        // A null or unknown code gives false.
        return INTO_POOL.status.equals(status) || OUT_TO_POOL.status.equals(status);
    }
}
