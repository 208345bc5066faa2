/*
 * Converts start access permissions to and from a schema record of anonymous flag, roles and
 * error, handing the error part to the IgnoreableExceptionAdapter passed in at construction.
 */
package ch.veltavan.ivy.process.schema.adapter.start;

import ch.veltavan.ivy.process.model.element.event.start.value.StartAccessPermissions;
import ch.veltavan.ivy.process.schema.adapter.SchemaValueAdapter;
import ch.veltavan.ivy.process.schema.adapter.error.IgnoreableExceptionAdapter;
import ch.veltavan.ivy.process.schema.start.StartPermissionSchema;

public class StartPermissionAdapter implements SchemaValueAdapter<StartAccessPermissions, StartPermissionSchema>
{

  /**
   * Supplied by the caller and used in both directions, so a null here makes both conversions
   * throw.
   */
  private final IgnoreableExceptionAdapter error;

  public StartPermissionAdapter(IgnoreableExceptionAdapter error)
  {
    this.error = error;
  }

  @Override
  public StartPermissionSchema toSchema(StartAccessPermissions value)
  {
    return new StartPermissionSchema(
            value.anonymous(),
            value.roles(),
            error.toSchema(value.exception()));
  }

  @Override
  public StartAccessPermissions toValue(StartPermissionSchema schema)
  {
    // Rebuilds through the StartAccessPermissions builder, where toPermissions comes last to
    // produce the result.
    return StartAccessPermissions.create()
      .roles(schema.roles())
      .anonymous(schema.anonymous())
      .exception(error.toValue(schema.error()))
      .toPermissions();
  }

}
