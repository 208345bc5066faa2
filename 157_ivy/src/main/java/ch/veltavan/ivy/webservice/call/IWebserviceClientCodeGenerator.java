package ch.veltavan.ivy.webservice.call;

import ch.veltavan.ivy.persistence.filesystem.ProjectMapper;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WsConfig;
import ch.veltavan.util.io.resource.Resource;

import java.net.URI;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Generates the client classes of a web service from its WSDL, for one web service call library.
 * Generators are found as extensions of this type.
 */
public interface IWebserviceClientCodeGenerator {
  /**
   * @param wsClientLibraryId id of a web service call library, e.g. "CXF"
   * @return whether this generator generates clients for that library
   */
  boolean isResponsible(String wsClientLibraryId);

  /**
   * @param wsdlNamespace an XML namespace of the WSDL
   * @return the Java package this generator would put the types of that namespace into
   */
  String suggestPackageName(String wsdlNamespace);

  void generateClient(GeneratorContext context) throws Exception;

  /**
   * Removes the client this generator generated for the web service from the project.
   * 
   * @param unlocker called with each resource before it is changed or deleted
   */
  void removeClient(Project project, WsConfig config, Consumer<Resource> unlocker);

  /**
   * @param nsMappings Java package by XML namespace of the WSDL
   * @param underscoreNames whether underscores in XML names are kept in Java names
   */
  record CodegenOpts(Map<String, String> nsMappings, boolean underscoreNames) {
  }

  /**
   * What a generation works on: the WSDL, the options, the project the client goes into, the
   * configuration of the web service client and the monitor to report progress to.
   */
  record GeneratorContext(URI wsdl, CodegenOpts codegenOpts, Project project, WsConfig config,
          IProgressMonitor monitor) {
    public GeneratorContext(URI wsdl, CodegenOpts codegenOpts, IProject project, WsConfig config,
            IProgressMonitor monitor) {
      this(wsdl, codegenOpts, ProjectMapper.from(project), config, monitor);
    }
  }
}
