package kd.bos.entity.validate;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Stand-in for the host platform's validation message: the record, the text and the level.
 */
public class ValidateMessage {
    private final DynamicObject dataEntity;
    private final String message;
    private final ErrorLevel level;

    public ValidateMessage(DynamicObject dataEntity, String message, ErrorLevel level) {
        this.dataEntity = dataEntity;
        this.message = message;
        this.level = level;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public String getMessage() {
        return message;
    }

    public ErrorLevel getLevel() {
        return level;
    }

    @Override
    public String toString() {
        return level + ": " + message;
    }
}
