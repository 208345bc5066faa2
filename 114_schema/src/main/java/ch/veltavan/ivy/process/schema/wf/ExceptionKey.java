/*
 * Key names for an exception's trigger condition and its message.
 */
package ch.veltavan.ivy.process.schema.wf;

public interface ExceptionKey
{
  String CONDITION = "condition";
  String MESSAGE = "message";
}
