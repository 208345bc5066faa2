/*
 * Adds a web service name and an authentication type to a process, both stored in the schema
 * config.
 */
package ch.veltavan.ivy.process.model.simpl;

import ch.veltavan.ivy.process.model.WebserviceProcess;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;
import ch.veltavan.ivy.process.schema.root.ProcessSchema;

import java.util.Optional;

public class WebServiceProcessS extends ProcessS implements WebserviceProcess {
  
  public WebServiceProcessS(ProcessSchema schema) {
    super(schema);
  }

  @Override
  public QualifiedType getWebserviceName() {
    // A missing type name reads as an empty qualified type.
    var type = Optional.ofNullable(schema.getConfig().wsTypeName).orElse("");
    return new QualifiedType(type);
  }

  @Override
  public void setWebserviceName(QualifiedType wsName) {
    schema.getConfig().wsTypeName = wsName.getName();
  }

  @Override
  public WsAuth getAuthenticationType() {
    // A missing authentication value reads as NONE; storing null likewise reads back as NONE.
    return Optional.ofNullable(schema.getConfig().wsAuth)
            .orElse(WsAuth.NONE);
  }

  @Override
  public void setAuthenticationType(WsAuth auth) {
    schema.getConfig().wsAuth = auth;
  }
}
