package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ExtendedDataEntity;

/**
 * Stand-in for the host platform's validator base: the operation runner hands it the records and
 * the operation key, calls validate() and collects the messages.
 */
public abstract class AbstractValidator {
    protected ExtendedDataEntity[] dataEntities;
    private String operateKey;
    private final List<ValidateMessage> messages = new ArrayList<>();

    public abstract void validate();

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public void setDataEntities(ExtendedDataEntity[] dataEntities) {
        this.dataEntities = dataEntities;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public void setOperateKey(String operateKey) {
        this.operateKey = operateKey;
    }

    public void addMessage(ExtendedDataEntity dataEntity, String message, ErrorLevel level) {
        messages.add(new ValidateMessage(dataEntity.getDataEntity(), message, level));
    }

    public List<ValidateMessage> getMessages() {
        return messages;
    }
}
