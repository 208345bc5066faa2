/*
 * Starts web service client code generation for a project from its WSDL configuration, and removes
 * an earlier client when the client library changes. startGeneration checks that a WSDL URL is set
 * and picks the extension-registered generator that handles the library id. runGenerator then runs
 * the work through the workbench progress service. There the user chooses namespace mappings
 * through WsdlNamespaceMappingSelector and the generator writes the client. Only after that does
 * the configuration take the new library id, mappings and underscore flag.
 */
package ch.veltavan.ivy.designer.webserviceui.restricted.generator;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.ivy.extension.IIvyExtensionPointManager;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.ssl.restricted.SslClientSettings;
import ch.veltavan.ivy.webservice.call.IWebserviceClientCodeGenerator;
import ch.veltavan.ivy.webservice.call.WsdlCommonUtil;
import ch.veltavan.ivy.webservice.exec.WebServiceClientSslConfig;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WsCodegenOpts;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WsConfig;
import ch.veltavan.log.Logger;
import ch.veltavan.swt.SwtUtil;
import ch.veltavan.swt.dialogs.SwtCommonDialogs;
import ch.veltavan.util.io.resource.Resource;

import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Optional;
import java.util.concurrent.CancellationException;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

@SuppressWarnings("restriction")
public class WebServiceClientGeneratorStarter {

  private final static Logger LOGGER =
          Logger.getPackageLogger(WebServiceClientGeneratorStarter.class);
  
  /**
   * Returns true only when generation succeeded. An empty WSDL URL gives an information dialog and
   * false before any generator is looked up, while an unknown library id throws unchecked.
   */
  public static boolean startGeneration(Project project, Shell aGUIparent, WsConfig webServiceConfiguration, String wsClientLibraryId) {
    if (StringUtils.isEmpty(webServiceConfiguration.getCodegen().getWsdlUrl())) {
      MessageDialog.openInformation(aGUIparent, "", "Enter a WSDL URL first in the textfield.");
      return false;
    }      

    IWebserviceClientCodeGenerator generator = getGenerator(wsClientLibraryId)
            .orElseThrow(() -> new RuntimeException("There exists no code generator for "+wsClientLibraryId));

    return runGenerator(aGUIparent, generator, project, webServiceConfiguration, wsClientLibraryId);
  }

  /**
   * Asks every registered generator extension whether it handles the id. If several accept, any
   * one may be returned; if none does, the Optional is empty.
   */
  public static Optional<IWebserviceClientCodeGenerator> getGenerator(String wsClientLibraryId) {
    return IIvyExtensionPointManager.instance().getExtensions(IWebserviceClientCodeGenerator.class).stream()
            .filter(generator -> generator.isResponsible(wsClientLibraryId))
            .findAny();
  }
  
  private static boolean runGenerator(Shell shell, IWebserviceClientCodeGenerator generator, Project project,
      WsConfig config, String wsClientLibraryId) {
    // A one-element array lets the anonymous runnable, which can only capture effectively final
    // locals, write the outcome back. It stays false on cancel or error.
    boolean[] resultSuccess = new boolean[1];
    resultSuccess[0] = false;
    
    IProgressService progressService = PlatformUI.getWorkbench().getProgressService();
    try {
      progressService.runInUI(progressService, new IRunnableWithProgress() {

        @Override
        public void run(final IProgressMonitor mon)
                throws InvocationTargetException, InterruptedException {
          IProgressMonitor monitor = EclipseUtil.ensureProgressMonitor(mon);
          try {
            SslClientSettings sslClientSettings = DiCore.getGlobalInjector()
                    .getInstance(SslClientSettings.class);
            WebServiceClientSslConfig sslConfig = new WebServiceClientSslConfig(sslClientSettings);
            // The generation body runs inside the SslContextExecutor wrapper, which itself runs
            // inside the authenticator wrapper. The boolean they return is stored as the result.
            resultSuccess[0] = HttpAuthenticatorExecutor.eclipseCoreAuthenticator(() ->
              new SslContextExecutor(sslConfig).insecureSSL(
                              () -> {
                WsCodegenOpts codegen = config.getCodegen();
                URI uri = WsdlCommonUtil.getWsdlUri(codegen.getWsdlUrl());

                IWebserviceClientCodeGenerator.CodegenOpts codegenOpts = new WsdlNamespaceMappingSelector(shell, config, 
                        generator::suggestPackageName)
                        .getCodegenOptions();
                IWebserviceClientCodeGenerator.GeneratorContext context = new IWebserviceClientCodeGenerator.GeneratorContext(uri, codegenOpts,
                        project, config, monitor);
                
                generator.generateClient(context);
                
                // The old library's client is removed before the library id is overwritten,
                // because that old id is the only way to find its generator. Example: A is
                // configured and B is generated, so A's client is removed and the id becomes B;
                // generating with A again removes nothing.
                if (StringUtils.isNotBlank(config.getWsCallLibrary()) && !wsClientLibraryId.equals(config.getWsCallLibrary())) {
                  removeClient(shell, config.getWsCallLibrary(), project, config);
                }
                config.setWsCallLibrary(wsClientLibraryId);
                
                // These options are saved only after generateClient returned, so a failed
                // generation leaves the stored library and options unchanged.
                codegen.setNamespaceMappings(new LinkedHashMap<>(codegenOpts.nsMappings()));
                codegen.setUnderscoreNames(codegenOpts.underscoreNames());
                
                return true;
              })
            );
          } catch (CancellationException ex) {
            // cancelled by the user
          } catch (Throwable ex1) {
            // Other failures, such as one from the namespace dialog or the generator, are shown
            // here and the result stays false.
            SwtCommonDialogs.openErrorDialog(shell, "Webservice class generation error", ex1.getLocalizedMessage(), ex1);
          } finally {
            monitor.done();
          }
        }
      }, ResourcesPlugin.getWorkspace().getRoot());

    } catch (Exception ex) {
      LOGGER.error("WS client generation failed", ex);
      return false;
    }
    return resultSuccess[0];
  }
    
  /**
   * Does nothing when no generator handles wsLibraryId. Removal failures are shown in a dialog
   * instead of being rethrown.
   */
  public static void removeClient(Shell shell, String wsLibraryId, Project project, WsConfig config) {
    try{
      getGenerator(wsLibraryId).ifPresent(generator ->
              generator.removeClient(project, config, resource -> unlock(shell, resource))
      );
    } 
    catch(Exception ex){
      SwtCommonDialogs.openErrorDialog(shell, "Failed to remove Web Service Client", "Client files of this web service may still be in your project", ex);
    }
  }
  
  /**
   * The generator calls this back for each resource it changes. Only resources that are also
   * workspace IFiles are checked for modification rights and made writable. Because unlock
   * declares no checked exceptions, failures are rethrown unchecked.
   */
  private static void unlock(Shell shell, Resource resource) {
    if (resource instanceof IFile) {
      IFile file = (IFile) resource;
      try {
        SwtUtil.canModify(file, shell);
        setWritable(file);
      } catch (Exception ex) {
        throw new RuntimeException("Failed to unlock resource " + resource.name(), ex);
      }
    }
  }
  
  /**
   * Attributes are null when the file does not exist, and then nothing changes. They are written
   * back only when the read-only flag must be cleared.
   */
  private static void setWritable(IFile file) throws CoreException {
    ResourceAttributes attributes = file.getResourceAttributes();
    if (attributes != null && attributes.isReadOnly()) {
      attributes.setReadOnly(false);
      file.setResourceAttributes(attributes);
    }
  }
}
