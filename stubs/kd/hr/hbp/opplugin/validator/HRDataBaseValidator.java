package kd.hr.hbp.opplugin.validator;

import kd.bos.entity.validate.AbstractValidator;

/**
 * Stand-in for the host platform's base of the HR validators; its own check adds nothing.
 */
public abstract class HRDataBaseValidator extends AbstractValidator {
    @Override
    public void validate() {
    }
}
