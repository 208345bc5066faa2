/*
 * Writes Java sources for a project's web service processes. generate collects each process of
 * kind WEB_SERVICE, casts its model to WebserviceProcess and passes it, with one shared
 * file-system writer, to WebserviceSourceGenerator, which skips processes that have a hand-written
 * bean. The static helpers work on a single IProcess: they resolve the hand-written or generated
 * source path against the root of the process's project file system, and
 * createWebServiceSourceCodeFor writes the generated source.
 */
package ch.veltavan.ivy.webservice.process.restricted;

import ch.veltavan.ivy.builder.IIvySourceGenerator;
import ch.veltavan.ivy.process.config.event.start.JavaSourceFinder;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.model.WebserviceProcess;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.project.build.generate.SourceGenerator;
import ch.veltavan.ivy.resource.FileSystemSourceWriter;
import ch.veltavan.log.Logger;
import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.FileSystem;

import java.util.List;

/**
 * Generator which creates source files for Webservice Processes.
 */
public class WebServiceProcessSourceGenerator implements SourceGenerator, IIvySourceGenerator {

  private final IProjectProcessManager projectProcessManager;

  public WebServiceProcessSourceGenerator(IProjectProcessManager projectProcessManager) {
    this.projectProcessManager = projectProcessManager;
  }

  private static final Logger LOGGER = Logger.getClassLogger(WebServiceProcessSourceGenerator.class);

  @Override
  public void generate() {
    List<WebserviceProcess> processes = findWebServiceProcesses();
    if (processes.isEmpty()) {
      LOGGER.info("Skipping java source generation for Webservice Processes. No Webservice Process found!");
      return;
    }

    // The count is logged before writing, so it includes processes later skipped for having a
    // hand-written source.
    LOGGER.info("Generating java sources for " + processes.size() + " Webservice Process to [" +
        "target/generated-sources/ivy-wsprocess" + "]");

    FileSystemSourceWriter writer = new FileSystemSourceWriter(projectProcessManager.project().fs());
    for (WebserviceProcess wsProcess : processes) {
      // An empty result means a hand-written bean exists and nothing was written, so only written
      // paths are logged.
      WebserviceSourceGenerator.generate(wsProcess, writer)
        .ifPresent(srcPath -> LOGGER.debug(" + wrote "+srcPath));
    }
  }

  /**
   * @return the hand-written source of the process in the project's src folder (may not exist)
   */
  public static FileResource findManualCreatedJavaSourceCodeFor(IProcess process) {
    return fs(process).root().file(JavaSourceFinder.findCustomizedJaxWsBean(wsName(process)));
  }

  /**
   * @return the source that {@link #createWebServiceSourceCodeFor(IProcess)} writes (may not exist)
   */
  public static FileResource findWebServiceJavaSourceCodeFor(IProcess process) {
    return fs(process).root().file(JavaSourceFinder.findJavaSourceIn(wsName(process)));
  }

  /**
   * Writes the source of the process (the caller skips this when a hand-written one stands in the src folder).
   */
  public static void createWebServiceSourceCodeFor(IProcess process) {
    // WebserviceSourceGenerator.generate also checks for a hand-written bean itself, so nothing is
    // written when one is in place.
    WebserviceSourceGenerator.generate((WebserviceProcess) process.getModel(), new FileSystemSourceWriter(fs(process)));
  }

  private static FileSystem fs(IProcess process) {
    return process.project().fs();
  }

  private static QualifiedType wsName(IProcess process) {
    return ((WebserviceProcess) process.getModel()).getWebserviceName();
  }

  private List<WebserviceProcess> findWebServiceProcesses() {
    // Each model is cast to WebserviceProcess, which relies on WEB_SERVICE processes carrying that
    // model type.
    return projectProcessManager.getProcesses(ProcessKind.WEB_SERVICE).stream()
        .map(IProcess::getModel)
        .map(WebserviceProcess.class::cast)
        .toList();
  }
}
