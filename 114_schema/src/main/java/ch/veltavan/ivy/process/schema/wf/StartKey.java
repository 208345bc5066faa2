/*
 * Key names for start settings: name, description, category, error and role.
 */
package ch.veltavan.ivy.process.schema.wf;

public interface StartKey
{
  String NAME = "name";
  String DESCRIPTION = "description";
  String CATEGORY = "category";
  String ERROR = "error";

  String ROLE = "role";
}
