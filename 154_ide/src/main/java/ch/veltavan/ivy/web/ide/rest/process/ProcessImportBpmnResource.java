/*
 * Imports an uploaded BPMN XML file as a new process over a multipart POST. It first resolves the
 * project version, then reads the stream into a BPMN model and converts it in memory to a process.
 * That process becomes a new saved data model in the project's "processes" folder. Outside the
 * designer it then reloads workflow elements. The response body is the new process's path.
 */
package ch.veltavan.ivy.web.ide.rest.process;

import ch.veltavan.io.PathUtils;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.bpmn2.Bpmn2ProcessFileReader;
import ch.veltavan.ivy.bpmn2.IvyBpmnProcessModel;
import ch.veltavan.ivy.bpmn2.ivy.Bpmn2ToBaseElementConverter;
import ch.veltavan.ivy.bpmn2.ivy.ProcessRootContainerConverter;
import ch.veltavan.ivy.process.model.Process;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.ivy.web.ide.project.ProjectService;
import ch.veltavan.ivy.web.ide.rest.project.ProjectIdentifier;

import io.swagger.v3.oas.annotations.tags.Tag;

import java.io.InputStream;
import java.util.Optional;

import javax.annotation.security.PermitAll;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.Response;

import org.eclipse.core.resources.IFolder;
import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import org.glassfish.jersey.media.multipart.FormDataParam;

@Path("web-ide/process/import")
@Tag(name = "web-ide")
@PermitAll
public class ProcessImportBpmnResource {

  @POST
  @Path("xml")
  @Consumes(javax.ws.rs.core.MediaType.MULTIPART_FORM_DATA)
  public Response importProcess(
          @FormDataParam("app") String appName,
          @FormDataParam("pmv") String pmvName,
          @FormDataParam("projectDir") String projectDir,
          @FormDataParam("file") InputStream xml,
          @FormDataParam("file") FormDataContentDisposition fileDetail) {

    // A projectDir takes precedence over app and pmv names; a directory that resolves to no
    // version throws NoSuchElementException instead of falling back to the names.
    var pmv = Optional.ofNullable(projectDir)
            .map(dir -> ProjectService.findPmvFromPath(ISecurityContext.current(), dir)
                    .orElseThrow()) // TODO better error response on illegal dir?
            .orElseGet(() -> ProjectIdentifier.pmvOf(appName, pmvName));

    var bpmnModel = load(xml);
    var process = convert(bpmnModel);
    // The new process is named from PathUtils.toBasename of the uploaded file name.
    var rdm = createRdm(pmv.project(), process, PathUtils.toBasename(fileDetail.getFileName()));
    reload(pmv);
    // The entity is the saved process's path as given by getPath.
    return Response.ok().entity(rdm.getPath()).build();
  }

  private static IvyBpmnProcessModel load(InputStream xmlFile) {
    try {
      return Bpmn2ProcessFileReader.load(xmlFile);
    } catch (Bpmn2ProcessFileReader.ModelReadException ex) {
      // Read failures are rethrown unchecked; the message uses the stream's toString, not the file
      // name.
      throw new RuntimeException("Failed to read BPMN process " + xmlFile, ex);
    }
  }

  private static Process convert(IvyBpmnProcessModel bpmnModel) {
    // The conversion context is created in memory, so conversion itself writes nothing to the
    // project.
    return Bpmn2ToBaseElementConverter.convert(bpmnModel, ProcessRootContainerConverter.ConversionContext.createInMemory());
  }

  private static IProcess createRdm(Project project, Process process, String nameNoExt) {
    IProjectProcessManager manager = IProjectProcessManager.of(project);
    // New processes are always placed in the project's "processes" folder.
    IFolder processes = manager.getProject().getFolder("processes");
    IProcess rdm = manager.createNewDataModelFor(processes, nameNoExt, process);
    // Saving before reload makes the new file visible when workflow elements are reloaded.
    rdm.save();
    return rdm;
  }

  private static void reload(IProcessModelVersion pmv) {
    if (EngineMode.isEmbeddedInDesigner()) {
      return; // leave it to designer to refresh the tree
    }
    ProjectService.loadWorkflowElements(pmv);
  }

}
