package kd.bos.entity.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Stand-in for the host platform's event args of the same name.
 */
public class AfterOperationArgs extends OperationEventArgs {
    public AfterOperationArgs(String operationKey, DynamicObject[] dataEntities) {
        super(operationKey, dataEntities);
    }
}
