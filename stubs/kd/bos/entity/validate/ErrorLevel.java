package kd.bos.entity.validate;

/**
 * Stand-in for the host platform's message levels; both block the record they are given to.
 */
public enum ErrorLevel {
    FatalError,
    Error
}
