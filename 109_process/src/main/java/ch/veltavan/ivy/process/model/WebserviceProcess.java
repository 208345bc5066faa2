/*
 * Web service process that adds a replaceable qualified service name and an authentication type
 * chosen from three options: none, WS-Security or HTTP basic.
 */
package ch.veltavan.ivy.process.model;

import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;

public interface WebserviceProcess extends Process {
  
public QualifiedType getWebserviceName();
  
  public void setWebserviceName(QualifiedType newName);

  public WsAuth getAuthenticationType();
  
  public void setAuthenticationType(WsAuth auth);
  
  public enum WsAuth{
    NONE,
    WS_SECURITY,
    HTTP_BASIC
  }
}
