package kd.tdc.talp.common.enums.recommend;

/**
 * Recommend status of a talent recommendation.
 */
public enum RecommendStatusEnum {
    /** 待推荐 */
    BE_RECOMMEND("1"),
    /** 已推荐 */
    RECOMMENDED("2");

    /**
     * The code stored in recommendstatus; the recommend queries match only "2".
     */
    private final String status;

    RecommendStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
