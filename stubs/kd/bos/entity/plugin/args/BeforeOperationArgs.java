package kd.bos.entity.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Stand-in for the host platform's event before the operation's transaction; a plug-in may
 * cancel the operation here.
 */
public class BeforeOperationArgs extends OperationEventArgs {
    private boolean cancel;

    public BeforeOperationArgs(String operationKey, DynamicObject[] dataEntities) {
        super(operationKey, dataEntities);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
