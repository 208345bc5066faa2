/*
 * Creates a new HTML user dialog in a project in response to a JSON POST, and can also point an
 * existing dialog caller process element at it. The request names the project version either
 * directly or through a project directory. From the request it builds the dialog creation
 * parameters: the id, the view technology, an optional rendered XHTML view, and an in/out data
 * mapping. It then creates the dialog through the user dialog manager. Outside the designer it
 * also builds the data class, reloads workflow elements and, for form dialogs, the form resource,
 * before returning a bean describing the dialog.
 */
package ch.veltavan.ivy.web.ide.rest.hd;

import static io.swagger.v3.oas.annotations.media.Schema.RequiredMode.REQUIRED;

import ch.veltavan.ivy.IvyConstants;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.dialog.configuration.DialogCreationParameters;
import ch.veltavan.ivy.dialog.configuration.DialogCreatorUtil;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.configuration.IUserDialogManager;
import ch.veltavan.ivy.dialog.form.build.JsonFormResourceBuilder;
import ch.veltavan.ivy.dialog.form.rdm.FormManager;
import ch.veltavan.ivy.dialog.form.rdm.JsonForm;
import ch.veltavan.ivy.dialog.view.layout.HtmlViewLayoutProvider;
import ch.veltavan.ivy.dialog.view.layout.ViewLayout;
import ch.veltavan.ivy.process.config.activity.call.ProcessCallParameterMapper;
import ch.veltavan.ivy.process.model.element.activity.DialogCaller;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.UserDialogId;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.UserDialogStart;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractSavableResourceDataModel;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.ivy.scripting.dataclass.inoutmapping.InOutMappingModel;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.ivy.web.ide.builder.IvyDataClassBuilder;
import ch.veltavan.ivy.web.ide.project.ProjectService;
import ch.veltavan.ivy.web.ide.rest.dataclass.DataClassIdentifier;
import ch.veltavan.ivy.web.ide.rest.process.ProcessResource;
import ch.veltavan.ivy.web.ide.rest.project.ProjectIdentifier;
import ch.veltavan.ivy.web.ide.validator.ArtifactValidator;

import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.security.PermitAll;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Path("web-ide/hd")
@Tag(name = "web-ide")
@PermitAll
public class HtmlDialogResource {

  /**
   * Request body for dialog creation: only namespace and name are required and validated; type
   * selects the view technology, layout and template only matter for XHTML types, pid names a
   * dialog caller to retarget, and dataClass picks the mapped data type.
   */
  public record HdInit(
          @Schema(requiredMode = REQUIRED) String namespace,
          @Schema(requiredMode = REQUIRED) String name,
          String type,
          String template,
          String layout,
          String projectDir,
          String pid,
          ProjectIdentifier project,
          DataClassIdentifier dataClass
          )
          implements ArtifactValidator {

    @Override
    public void validateAndThrow() {
      // The name is checked before the namespace, so a request with both invalid fails on the
      // name.
      ArtifactValidator.super.validateAndThrow(CommonFormats.ARTIFACT_NAME, name);
      ArtifactValidator.super.validateAndThrow(CommonFormats.USERDIALOG_NAMESPACE, namespace);
    }
  }

  /**
   * Shared provider for online layouts; offline layouts use a fresh provider per call in
   * getLayouts.
   */
  private final HtmlViewLayoutProvider layoutProvider = HtmlViewLayoutProvider.ofClasspath();

  @POST
  @Consumes(MediaType.APPLICATION_JSON)
  @Produces(MediaType.APPLICATION_JSON)
  public HdBean createHd(HdInit init) {
    init.validateAndThrow();

    // An explicit project identifier wins over projectDir; if only a directory is given and no
    // version is found there, orElseThrow raises NoSuchElementException.
    var pmv = Optional.ofNullable(init.project())
            .map(ProjectIdentifier::toPmv)
            .orElseGet(() -> ProjectService.findPmvFromPath(ISecurityContext.current(), init.projectDir()).orElseThrow());

    // The dialog id is the dotted join, e.g. namespace "acme.ui" and name "Order" give
    // "acme.ui.Order".
    var id = init.namespace() + "." + init.name();
    var builder =  new DialogCreationParameters.Builder(pmv.project(), id);
    builder.viewTechId(init.type);

    // Only XHTML view technologies get pre-rendered view content; other types are created without
    // it here.
    if (IvyConstants.ViewTechnology.XHTML.contains(init.type)) {
      var view = provideView(init, pmv.project());
      builder.viewContent(view);
    }
    // The dialog must exist before its data class can be built and the workflow elements reloaded.
    var hd = createHd(init, pmv, builder);
    buildAndLoadWorkflowElements(pmv, hd);
    return HdBean.of(hd, pmv);
  }

  private String provideView(HdInit init, Project project) {
    // The type "JSFOffline" switches to the offline layout set.
    var isOffline = Objects.equals("JSFOffline", init.type());
    var layouts = getLayouts(project, isOffline);
    // Layout names must match exactly; a null or unknown layout fails with the list of available
    // names in the message.
    var layout = layouts.stream()
            .filter(lay -> lay.getLayoutName().equals(init.layout))
            .findAny()
            .orElseThrow(() -> new RuntimeException("Layout was not found with name "+init.layout+" in " + layouts.stream().map(ViewLayout::getLayoutName).toList()));
    try {
      // Renders the view from the dialog name and template, passing an empty list as the third
      // argument.
      return layout.getViewContent(init.name, init.template, List.of());
    } catch (Exception ex) {
      throw new RuntimeException("Failed to render view for " + init, ex);
    }
  }

  private List<ViewLayout> getLayouts(Project project, boolean isOffline) {
    if (isOffline) {
      return HtmlViewLayoutProvider.ofClasspath().forOfflineDialogs().getViewLayouts(project);
    }
    return layoutProvider.getViewLayouts(project);
  }

  private static IUserDialog createHd(HdInit init, IProcessModelVersion pmv, DialogCreationParameters.Builder builder) {
    // An explicit data class takes precedence; the caller's root process data type is used only
    // when none is given.
    var type = Optional.ofNullable(init.dataClass)
            .map(d -> new QualifiedType(d.name()));
    type.ifPresent(t -> addDataMapping(pmv.project(), t, builder));

    if (init.pid != null) {
        var match = ProcessResource.findElementInProcess(init.pid(), pmv);
        var element = match.element();
        if (element instanceof DialogCaller caller) {
          if (type.isEmpty()) {
            addDataMapping(pmv.project(), caller.getRootProcess().getDataType(), builder);
          }
          // Parameters are taken after the mapping is added, so the caller is mapped against the
          // same start signature the dialog will get.
          var params = builder.toCreationParams();
          setTargetDialog(caller, params);
          var rdm = match.rdm();
          // The caller's resource is only marked changed, not saved, and only when it is savable.
          if (rdm instanceof AbstractSavableResourceDataModel saveable) {
            saveable.setChanged(match.rdm());
          }
        } else {
          throw new IllegalArgumentException("No Dialog Caller found with PID " + init.pid());
        }
    }

    // Assumes the manager for a project version is a project manager.
    var dialogManager = IUserDialogManager.instance().getProjectDataModelFor(pmv);
    // Creation uses a second snapshot of the builder, so it includes the mapping added above.
    return dialogManager.createProjectUserDialog(builder.toCreationParams());
  }

  /**
   * Loads the script class for the type and builds an in/out mapping model from it. The root node
   * is marked both in and out, so the whole data object is passed into the dialog and back.
   */
  private static void addDataMapping(Project project, QualifiedType type, DialogCreationParameters.Builder builder) {
    var scriptRepo = IProjectDataClassManager.of(project).getIvyScriptClassRepository();
    var ivyClass = scriptRepo.getIvyClassForName(type.fullQualifiedName());
    var inOutMappingModel = InOutMappingModel.createModelFrom(ivyClass, project);
    inOutMappingModel.getRootNode().setIn(true);
    inOutMappingModel.getRootNode().setOut(true);
    DialogCreatorUtil.addMapping(builder, inOutMappingModel, scriptRepo);
  }

  private static void setTargetDialog(DialogCaller caller, DialogCreationParameters params) {
    // The new target combines the dialog id with a reference to its start method signature; the
    // caller's parameter mappings are applied before the target is switched.
    var newTarget = new UserDialogStart(UserDialogId.create(params.getDialogId()),
            params.getStartMethodSignature().toReference());
    var mapper = new ProcessCallParameterMapper(caller);
    mapper.mapParams(params.getProcessCreationMappings());
    caller.setTargetDialog(newTarget);
  }

  private void buildAndLoadWorkflowElements(IProcessModelVersion pmv, IUserDialog hd) {
    if (EngineMode.isEmbeddedInDesigner()) {
      return; // leave it to designer to refresh the tree
    }
    // The data class is built before workflow elements are loaded, so the reload sees the new
    // class.
    IvyDataClassBuilder.build(hd.getDataClass(), pmv);
    ProjectService.loadWorkflowElements(pmv);

    // Form dialogs also need their JSON form resource built from the view file's data model.
    if ("Form".equals(hd.getViewTechnologyId())) {
      var rdm = FormManager.instance().getDataModelFor(hd.getViewFile());
      JsonFormResourceBuilder.buildForm(rdm);
    }
  }
}
