package kd.tdc.talp.common.enums.recommend;

/**
 * Handle status of a talent recommendation.
 */
public enum HandleStatusEnum {
    /** 待处理 */
    BE_HANDLE("1"),
    /** 已发起入池 */
    INITIATED_INTO_POOL("2"),
    /** 已忽略 */
    IGNORED("3");

    /**
     * The code stored in a recommendation's handlestatus field, "1" to "3".
     */
    private final String status;

    HandleStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
