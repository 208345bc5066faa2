/*
 * Kinds of task responsibility, which Responsible validates and TaskConfig converts.
 */
package ch.veltavan.ivy.process.model.element.value.task;

public enum ResponsibleType {
  DELETE_TASK,
  ROLES,
  ROLE_FROM_ATTRIBUTE,
  USER_FROM_ATTRIBUTE,
  MEMBERS_FROM_ATTRIBUTE
}
