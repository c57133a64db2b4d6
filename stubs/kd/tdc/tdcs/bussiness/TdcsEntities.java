package kd.tdc.tdcs.bussiness;

/**
 * Stand-in: the records of the neighbouring module and the host platform that the replaced
 * services keep in the in-memory store, with their fields.
 */
public interface TdcsEntities {
    /** name, createorg (the org record), innum (in-pool count), maxnum (0 = no limit). */
    String TALENT_POOL = "tdcs_talentpool";
    /** talentpool, employee, person, talentfile, inpool (true in the pool, false out of it). */
    String RESERVE_TALENT = "tdcs_reservetalent";
    /** person, inservice (true in service). */
    String EMPLOYEE = "hrpi_employee";
    /** name. */
    String PERSON = "hrpi_person";
    /** person, employee. */
    String TALENT_FILE = "tdcs_talentfile";
    /** name. */
    String ORG = "bos_org";
    /** receiver, bizid, entity, template. */
    String MESSAGE = "tdcs_message";
}
