package ch.veltavan.ivy.process.schema.soap;

/**
 * Specifies an optional exception as response from the process.
 *
 * @param enabled   whether an exception is enabled
 * @param condition the trigger condition
 * @param message   the exception message
 */
public record WsProcessExceptionSchema(boolean enabled, String condition, String message)
{}
