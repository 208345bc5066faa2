/*
 * Asks the user how the XML namespaces of the configured WSDL map to Java packages and returns
 * that choice as generator options. getCodegenOptions reads the WSDL and collects its namespaces,
 * including those of imported schemas, then drops the fixed namespace in VELTAVAN_WSDL. It opens
 * NamespaceChooserDialog prefilled with the stored mappings and a proposed namespace. Cancelling
 * the dialog ends in a CancellationException instead of a result.
 */
package ch.veltavan.ivy.designer.webserviceui.restricted.generator;

import ch.veltavan.ivy.webservice.call.IWebserviceClientCodeGenerator;
import ch.veltavan.ivy.webservice.call.NamespaceCollector;
import ch.veltavan.ivy.webservice.call.WsdlCommonUtil;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WsCodegenOpts;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WsConfig;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.function.Function;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;

public class WsdlNamespaceMappingSelector {

  private final Shell shell;
  private final WsConfig webServiceConfiguration;
  /**
   * Supplies the suggested package name for a namespace; it is handed on to the dialog.
   */
  private final Function<String, String> wsdlNamespaceToPackageName;

  public WsdlNamespaceMappingSelector(Shell shell, WsConfig webServiceConfiguration, 
          Function<String, String> wsdlNamespaceToPackageName) {
    this.shell = shell;
    this.webServiceConfiguration = webServiceConfiguration;
    this.wsdlNamespaceToPackageName = wsdlNamespaceToPackageName;
  }

  public IWebserviceClientCodeGenerator.CodegenOpts getCodegenOptions() throws Exception {
    URI wsdlUri = WsdlCommonUtil.getWsdlUri(webServiceConfiguration.getCodegen().getWsdlUrl());
    String wsdlXML = WsdlCommonUtil.readWsdl(wsdlUri);

    List<NamespaceCollector.Namespace> nsTypes = readNamespaces(wsdlUri, wsdlXML);
    return getUsersCodegenChoice(nsTypes, wsdlXML);
  }

  private static final String VELTAVAN_WSDL = "http://www.veltavan.com/wsdl/";

  private List<NamespaceCollector.Namespace> readNamespaces(URI wsdlUri, String wsdlXml) {
    try {
      // Imported XSDs are read relative to the WSDL URI, and any failure while collecting becomes
      // one unchecked exception.
      List<NamespaceCollector.Namespace> namespaces = new NamespaceCollector(
              xsdUri -> WsdlCommonUtil.readImportedXsd(wsdlUri, xsdUri)).collect(wsdlXml);
      // The comparison ignores case, so the fixed namespace is dropped however it is capitalised.
      namespaces = namespaces.stream().filter(n -> !VELTAVAN_WSDL.equalsIgnoreCase(n.name())).toList();
      return namespaces;
    }
    catch(Exception ex) {
      throw new RuntimeException("Failed to read WSDL types from XML", ex);
    }
  }

  private IWebserviceClientCodeGenerator.CodegenOpts getUsersCodegenChoice(List<NamespaceCollector.Namespace> nsTypes, String wsdlXML) {
    Map<String, String> newOverriddenNsP = new HashMap<>();
    Boolean underscoreNames = Boolean.FALSE;

    String[] selectedNamespaces = null;
    try {
      WsCodegenOpts codegen = webServiceConfiguration.getCodegen();
      NamespaceChooserDialog.NamespaceContext context = new NamespaceChooserDialog.NamespaceContext(nsTypes,
              WsdlCommonUtil.getProposedNamespace(wsdlXML, codegen.getWsdlUrl()),
              new IWebserviceClientCodeGenerator.CodegenOpts(codegen.getNamespaceMappings(), codegen.isUnderscoreNames()),
              wsdlNamespaceToPackageName);
      NamespaceChooserDialog nscDialog = new NamespaceChooserDialog(shell, context);
      nscDialog.setBlockOnOpen(true);
      if (nscDialog.open() == Dialog.OK) {
        selectedNamespaces = nscDialog.getNamespaces();
        // This relies on the dialog returning one entry per namespace, in nsTypes order:
        // namespaces [n1, n2] with answers [p1, p2] give {n1=p1, n2=p2}. Only the current
        // namespaces are kept, so stored mappings for namespaces no longer in the WSDL are
        // dropped.
        for (int i = 0; i < nsTypes.size(); i++) {
          newOverriddenNsP.put(nsTypes.get(i).name(), selectedNamespaces[i]);
        }
        underscoreNames = nscDialog.isUnderscoreNames();
      }
    } catch (Exception ex) {
      throw new RuntimeException("XML Namespace selection problem", ex);
    }
    // The check sits outside the try so the CancellationException is not wrapped into the
    // RuntimeException above, and callers can tell cancel from failure.
    if (selectedNamespaces == null) //Canceled if Cancel was pressed.
    {
      throw new CancellationException("Cancel was pressed");
    }
    return new IWebserviceClientCodeGenerator.CodegenOpts(newOverriddenNsP, underscoreNames);
  }
}
