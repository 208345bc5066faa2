/*
 * Converts process permissions to and from their schema form, carrying the single view-allowed
 * flag in each direction while the schema nests it inside a ViewSchema.
 */
package ch.veltavan.ivy.process.schema.adapter.root;

import ch.veltavan.ivy.process.model.permission.ProcessPermissions;
import ch.veltavan.ivy.process.schema.adapter.SchemaValueAdapter;
import ch.veltavan.ivy.process.schema.root.PermissionsSchema;
import ch.veltavan.ivy.process.schema.root.ViewSchema;

public class PermissionsAdapter implements SchemaValueAdapter<ProcessPermissions, PermissionsSchema>
{
  @Override
  public PermissionsSchema toSchema(ProcessPermissions value)
  {
    return new PermissionsSchema(new ViewSchema(value.isViewAllowed()));
  }

  @Override
  public ProcessPermissions toValue(PermissionsSchema schema)
  {
    // A schema whose view is null makes this call throw a NullPointerException.
    return new ProcessPermissions(schema.view().allowed());
  }

}
