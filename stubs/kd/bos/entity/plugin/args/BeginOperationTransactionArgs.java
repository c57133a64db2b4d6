package kd.bos.entity.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Stand-in for the host platform's event args of the same name.
 */
public class BeginOperationTransactionArgs extends OperationEventArgs {
    public BeginOperationTransactionArgs(String operationKey, DynamicObject[] dataEntities) {
        super(operationKey, dataEntities);
    }
}
