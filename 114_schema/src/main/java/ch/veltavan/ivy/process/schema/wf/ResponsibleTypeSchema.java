package ch.veltavan.ivy.process.schema.wf;

/**
 * The types of how responsible are defined.
 */
public enum ResponsibleTypeSchema
{
  /**
   * These values select how ResponsibleSchema resolves the responsible.
   */
  ROLES,
  ROLE_FROM_ATTRIBUTE,
  USER_FROM_ATTRIBUTE,
  MEMBERS_FROM_ATTRIBUTE,
  DELETE_TASK
}
