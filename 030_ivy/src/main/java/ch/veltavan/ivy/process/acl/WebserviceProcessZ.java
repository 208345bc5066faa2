/*
 * Exposes a web service process's service name and authentication type as string aspects of the
 * wrapped legacy object. The name is read from the prototype and written to both the instance and
 * the prototype. The authentication type is read from the instance and written to both.
 */
package ch.veltavan.ivy.process.acl;

import ch.veltavan.api.API;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.process.model.WebserviceProcess;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;

/**
 * Legacy ZObject based implementation of {@link WebserviceProcess}
 */
public class WebserviceProcessZ extends ProcessZ implements WebserviceProcess {

  public WebserviceProcessZ(ZObject processZObject) {
    super(processZObject);
  }

  @Override
  public QualifiedType getWebserviceName() {
    // The name is looked up on the prototype, not the instance, so the prototype write in the
    // setter is what a later read observes.
    return new QualifiedType(findAspectfromPrototype(".webServiceName")); //$NON-NLS-1$
  }

  @Override
  public void setWebserviceName(QualifiedType wsName) {
    API.checkParameterNotNull(wsName, "wsName"); //$NON-NLS-1$
    // The instance and the prototype get the same string, so the two copies stay in step.
    setAspect(".webServiceName", wsName.getName()); //$NON-NLS-1$
    setAspectOnPrototype(".webServiceName", wsName.getName()); //$NON-NLS-1$
  }

  @Override
  public WsAuth getAuthenticationType() {
    try {
      return WsAuth.valueOf(findAspect(".authenticationType")); //$NON-NLS-1$
    } catch (IllegalArgumentException ex) {
      // Any stored text that matches no constant name falls back to NONE rather than failing.
      return WsAuth.NONE;
    }
  }
  
  @Override
  public void setAuthenticationType(WsAuth auth) {
    API.checkParameterNotNull(auth, "auth"); //$NON-NLS-1$
    // The enum constant's name is stored, which is exactly the form valueOf parses back in the
    // getter.
    String authRaw = auth.name();
    setAspectOnPrototype(".authenticationType", authRaw); //$NON-NLS-1$
    setAspect(".authenticationType", authRaw); //$NON-NLS-1$
  }

}
