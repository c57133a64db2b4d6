package kd.tdc.talp.common.constants.recommend;

/**
 * Constants of the talent recommendation.
 */
public interface RecommendConstants {
    /**
     * Entity name of the talent recommendation, as given to HRBaseServiceHelper.
     */
    String TALP_TALENTRECOMMEND = "talp_talentrecommend";
}
