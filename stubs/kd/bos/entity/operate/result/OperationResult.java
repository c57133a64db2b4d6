package kd.bos.entity.operate.result;

import java.util.List;

import kd.bos.entity.validate.ValidateMessage;

/**
 * Stand-in for the host platform's operation result: the validators' messages, and whether every
 * record went through the operation.
 */
public class OperationResult {
    private final boolean success;
    private final List<ValidateMessage> messages;

    public OperationResult(boolean success, List<ValidateMessage> messages) {
        this.success = success;
        this.messages = messages;
    }

    public boolean isSuccess() {
        return success;
    }

    public List<ValidateMessage> getMessages() {
        return messages;
    }
}
