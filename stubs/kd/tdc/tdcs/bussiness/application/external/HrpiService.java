package kd.tdc.tdcs.bussiness.application.external;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.tdcs.bussiness.TdcsEntities;

/**
 * Stand-in for the neighbouring module's gate to the employee records, on the in-memory store.
 */
public class HrpiService {

    /** Employee id -> Boolean in service; ids of no stored employee are left out. */
    public Map<Object, Object> checkEmployeeStatus(List<Object> ids) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(TdcsEntities.EMPLOYEE);
        Map<Object, Object> result = new HashMap<>();
        for (Object id : ids) {
            DynamicObject[] employees = helper.query("id,inservice", new QFilter[]{new QFilter("id", "=", id)});
            if (employees.length > 0) {
                result.put(id, Boolean.TRUE.equals(employees[0].get("inservice")));
            }
        }
        return result;
    }
}
