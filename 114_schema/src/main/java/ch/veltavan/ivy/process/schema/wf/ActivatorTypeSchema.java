/*
 * Schema activator kinds, mapped to and from the model's activator types by constant name.
 */
package ch.veltavan.ivy.process.schema.wf;

public enum ActivatorTypeSchema
{
  ROLE,
  ROLE_FROM_ATTRIBUTE,
  USER_FROM_ATTRIBUTE,
  DELETE_TASK
}
