package kd.bos.servicehelper.operation;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ValidateMessage;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Stand-in for the host platform's operation runner. It takes the plug-in bound to the entity and
 * operation in the binding file, runs its validators over the records, drops those that got a
 * message, then raises the transaction events around storing (or, for "delete", removing) the
 * rest.
 */
public class OperationServiceHelper {
    private static final String BINDING_FILE = "operation-binding.properties";

    public static OperationResult executeOperate(String operationKey, String entityName, DynamicObject[] dataEntities, OperateOption option) {
        AbstractOperationServicePlugIn plugIn = loadPlugIn(entityName + "." + operationKey);
        plugIn.setOption(option);
        plugIn.onPreparePropertys(new PreparePropertysEventArgs());
        AddValidatorsEventArgs validatorsArgs = new AddValidatorsEventArgs();
        plugIn.onAddValidators(validatorsArgs);

        ExtendedDataEntity[] extendedDataEntities = Arrays.stream(dataEntities).map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new);
        List<ValidateMessage> messages = new ArrayList<>();
        for (AbstractValidator validator : validatorsArgs.getValidators()) {
            validator.setDataEntities(extendedDataEntities);
            validator.setOperateKey(operationKey);
            validator.validate();
            messages.addAll(validator.getMessages());
        }
        Set<DynamicObject> failed = messages.stream().map(ValidateMessage::getDataEntity).collect(Collectors.toSet());
        DynamicObject[] passed = Arrays.stream(dataEntities).filter(entity -> !failed.contains(entity)).toArray(DynamicObject[]::new);
        if (passed.length == 0) {
            return new OperationResult(false, messages);
        }

        BeforeOperationArgs beforeArgs = new BeforeOperationArgs(operationKey, passed);
        plugIn.beforeExecuteOperationTransaction(beforeArgs);
        if (beforeArgs.isCancel()) {
            return new OperationResult(false, messages);
        }
        plugIn.beginOperationTransaction(new BeginOperationTransactionArgs(operationKey, passed));
        HRBaseServiceHelper store = new HRBaseServiceHelper(entityName);
        if ("delete".equals(operationKey)) {
            store.delete(Arrays.stream(passed).map(DynamicObject::getPkValue).toArray());
        } else {
            store.save(passed);
        }
        plugIn.endOperationTransaction(new EndOperationTransactionArgs(operationKey, passed));
        plugIn.afterExecuteOperationTransaction(new AfterOperationArgs(operationKey, passed));
        return new OperationResult(passed.length == dataEntities.length, messages);
    }

    private static AbstractOperationServicePlugIn loadPlugIn(String binding) {
        Properties bindings = new Properties();
        try (InputStream in = OperationServiceHelper.class.getClassLoader().getResourceAsStream(BINDING_FILE)) {
            if (in == null) {
                throw new IllegalStateException("Binding file not found: " + BINDING_FILE);
            }
            bindings.load(in);
            String className = bindings.getProperty(binding);
            if (className == null) {
                throw new IllegalArgumentException("No plug-in bound to " + binding);
            }
            return (AbstractOperationServicePlugIn) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load the plug-in bound to " + binding, e);
        }
    }
}
