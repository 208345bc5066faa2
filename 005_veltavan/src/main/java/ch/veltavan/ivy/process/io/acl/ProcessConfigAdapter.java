/*
 * Copies process configuration between the model Process and ProcessConfigSchema, in both
 * directions. Permissions always pass through PermissionsAdapter. Webservice authentication and
 * type name are copied only when the process is a WebserviceProcess.
 */
package ch.veltavan.ivy.process.io.acl;

import ch.veltavan.ivy.process.model.WebserviceProcess;
import ch.veltavan.ivy.process.model.permission.ProcessPermissions;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;
import ch.veltavan.ivy.process.schema.adapter.root.PermissionsAdapter;
import ch.veltavan.ivy.process.schema.root.ProcessConfigSchema;

import java.util.Optional;

public class ProcessConfigAdapter {

  public static void toProcess(ch.veltavan.ivy.process.model.Process proc, ProcessConfigSchema config) {
    if (proc instanceof WebserviceProcess ws) {
      ws.setAuthenticationType(config.wsAuth);
      ws.setWebserviceName(new QualifiedType(config.wsTypeName));
    }
    // Permissions are set for every process type to whatever the adapter returns for
    // config.permissions.
    ProcessPermissions perms = new PermissionsAdapter().toValue(config.permissions);
    proc.setPermissions(perms);    
  }

  public static ProcessConfigSchema toConfigSchema(ch.veltavan.ivy.process.model.Process proc) {
    var schema = new ProcessConfigSchema();
    // toProcess does not read the data type name back into the process.
    schema.data = proc.getDataType().getName();
    // A process without permissions leaves the schema's permissions null and skips the adapter.
    schema.permissions = Optional.ofNullable(proc.getPermissions())
            .map(new PermissionsAdapter()::toSchema)
            .orElse(null);

    if (proc instanceof WebserviceProcess ws) {
      schema.wsAuth = ws.getAuthenticationType();
      schema.wsTypeName = ws.getWebserviceName().getName();
    }
    return schema;
  }

}
