package kd.hr.hbp.opplugin.web;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;

/**
 * Stand-in for the host platform's base of the HR operation plug-ins.
 */
public abstract class HRDataBaseOp extends AbstractOperationServicePlugIn {
}
