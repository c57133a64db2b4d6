package kd.bos.entity.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Stand-in: what the host platform's operation events share, the operation key and the records.
 */
public abstract class OperationEventArgs {
    private final String operationKey;
    private final DynamicObject[] dataEntities;

    protected OperationEventArgs(String operationKey, DynamicObject[] dataEntities) {
        this.operationKey = operationKey;
        this.dataEntities = dataEntities;
    }

    public String getOperationKey() {
        return operationKey;
    }

    public DynamicObject[] getDataEntities() {
        return dataEntities;
    }
}
