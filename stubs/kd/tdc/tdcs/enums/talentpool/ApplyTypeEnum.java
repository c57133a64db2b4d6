package kd.tdc.tdcs.enums.talentpool;

/**
 * Stand-in for the neighbouring module's apply types of an entry/exit pool bill.
 */
public enum ApplyTypeEnum {
    IN_POOL_PAGE("1"),
    OUT_POOL_PAGE("2");

    private final String status;

    ApplyTypeEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
