package kd.tdc.talp.common.constants.entryexitpool;

/**
 * Constants of the entry/exit pool bill.
 */
public interface EntryExitPoolConstant {
    /**
     * Entity name of the entry/exit pool bill, as given to HRBaseServiceHelper.
     */
    String TALP_ENTRYEXITPOOL = "talp_entryexitpool";
}
