/*
 * Regenerates one web service client with the CXF code generator extension and marks its config as
 * a CXF client. The WSDL comes from the local Axis2 copy under lib_ws/client if that file exists,
 * else from the configured WSDL URL. The local copy is deleted only after generation has
 * succeeded. The library change is made on the in-memory config; saving is left to the caller.
 */
package ch.veltavan.ivy.designer.webserviceui.restricted.onboard;

import ch.veltavan.ivy.extension.IvyExtensionPointManagerFactory;
import ch.veltavan.ivy.webservice.call.IWebserviceClientCodeGenerator;
import ch.veltavan.ivy.webservice.call.IWebserviceClientCodeGenerator.CodegenOpts;
import ch.veltavan.ivy.webservice.call.IWebserviceClientCodeGenerator.GeneratorContext;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceConfig;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WsConfig;

import java.io.File;
import java.net.URI;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;

public class AxisClientMigrator {

  private static final String CXF = "CXF";
  private final IWebServiceConfig wsConfig;

  public AxisClientMigrator(IWebServiceConfig wsConfig) {
    this.wsConfig = wsConfig;
  }

  /**
   * Wraps any failure in a RuntimeException that names the config, so the converter task stops at
   * this client.
   */
  public void migrate() {
    try {
      generateCxfClient();
    } catch (Exception ex) {
      throw new RuntimeException("Failed to migrate " + wsConfig, ex);
    }
  }

  private void generateCxfClient() throws Exception {
    IProject project = wsConfig.getWebServiceClients().getResource().getProject();
    IFile axisWsdl = getAxis20Wsdl(project, wsConfig.getKey());
    URI wsdl = getWsdlUri(axisWsdl, wsConfig.getWebServiceInfo().getWsdlUrl());
    
    var cxfGen = cxfCodegen();
    WsConfig config = wsConfig.getConfig();
    var context = new GeneratorContext(
            wsdl,
            new CodegenOpts(Map.of(), false),
            project,
            config,
            new NullProgressMonitor());
    
    // Must run before the delete below, because the WSDL URI may point at that very file.
    cxfGen.generateClient(context);

    if (axisWsdl.exists()) {
      axisWsdl.delete(true, new NullProgressMonitor());
    }
    // Reached only when generation did not throw, so a failed client stays marked with its old
    // library.
    config.setWsCallLibrary(CXF);
  }

  /**
   * Uses any registered generator that calls itself responsible for "CXF". With none, orElseThrow
   * throws NoSuchElementException, which migrate wraps.
   */
  private static IWebserviceClientCodeGenerator cxfCodegen() {
    return IvyExtensionPointManagerFactory.getIvyExtensionPointManager()
            .getExtensionsSilent(IWebserviceClientCodeGenerator.class).stream()
            .filter(gen -> gen.isResponsible(CXF))
            .findAny().orElseThrow();
  }

  /**
   * For config key "abc" this gives lib_ws/client/wsClient_abc.wsdl in the project.
   */
  private static IFile getAxis20Wsdl(IProject project, String wsId) {
    return project.getFolder("lib_ws")
            .getFolder("client")
            .getFile("wsClient_" + wsId + ".wsdl");
  }

  /**
   * URI.create rejects strings that are not valid URIs, such as a Windows path with backslashes.
   * Such a value is then read as a file path and turned into a file URI.
   */
  private static URI getWsdlUri(IFile axisWsdl, String wsdlUrl) {
    if (axisWsdl.exists()) {
      return axisWsdl.getLocationURI();
    }
    try {
      return URI.create(wsdlUrl);
    } catch (IllegalArgumentException ex) {
      return new File(wsdlUrl).toURI();
    }
  }
}
