/*
 * Reads and writes the web-service keys wsTypeName and wsAuth inside a process config object. Both
 * directions act on a WebserviceProcess view that is created from the process's legacy object.
 */
package ch.veltavan.ivy.process.io.acl;

import ch.veltavan.ivy.process.io.NodeWriter;
import ch.veltavan.ivy.process.model.Process;
import ch.veltavan.ivy.process.model.ProcessElementFactory;
import ch.veltavan.ivy.process.model.WebserviceProcess;
import ch.veltavan.ivy.process.model.WebserviceProcess.WsAuth;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Optional;

class WsProcessRootIO
{
  private final WebserviceProcess wsProc;

  public WsProcessRootIO(Process process)
  {
    // Every read and write goes through this view built from the legacy object, not through the
    // Process passed in.
    wsProc = ProcessElementFactory.create(process.getLegacyAPI().getZObject(), WebserviceProcess.class);
  }

  public void readWsConfig(JsonNode config)
  {
    // A missing key leaves the current value unchanged; a missing wsAuth does not reset
    // authentication to NONE.
    Optional.ofNullable(config.get("wsTypeName")).map(JsonNode::asText).map(QualifiedType::new)
            .ifPresent(wsProc::setWebserviceName);
    Optional.ofNullable(config.get("wsAuth")).map(JsonNode::asText)
            .map(WsProcessRootIO::safeParse)
            .ifPresent(wsProc::setAuthenticationType);
  }

  /**
   * An unknown auth name becomes NONE instead of raising IllegalArgumentException.
   */
  private static WsAuth safeParse(String value)
  {
    try
    {
      return WsAuth.valueOf(value);
    }
    catch (IllegalArgumentException ex)
    {
      return WsAuth.NONE;
    }
  }

  public void writeWsConfig(NodeWriter jProcConfig)
  {
    jProcConfig.setText("wsTypeName", wsProc.getWebserviceName().getName());
    // NONE is never written, so a process with no authentication has no wsAuth key.
    Optional.of(wsProc.getAuthenticationType())
            .filter(auth -> auth != WsAuth.NONE)
            .map(WsAuth::name)
            .ifPresent(jProcConfig.field("wsAuth")::write);
  }

}
