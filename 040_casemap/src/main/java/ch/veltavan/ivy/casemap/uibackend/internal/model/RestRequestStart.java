/*
 * Flattens a request start element of a process into public final fields for JSON output to the
 * UI. The constructor resolves the owning project from the start's root process, then copies names
 * and paths. It expands the request's name and description through the macro expander while the
 * project's process model version is pushed as current. COMPARATOR orders entries by project name,
 * then by user-friendly request path.
 */
package ch.veltavan.ivy.casemap.uibackend.internal.model;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.IApplicationConfigurationManager;
import ch.veltavan.ivy.macro.ISimpleMacroExpander;
import ch.veltavan.ivy.process.model.element.event.start.RequestStart;
import ch.veltavan.ivy.process.model.element.event.start.value.Request;
import ch.veltavan.ivy.process.rdm.ProcessModelInternas;
import ch.veltavan.ivy.project.model.Project;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Comparator;

import org.apache.commons.lang3.builder.CompareToBuilder;

public class RestRequestStart
{
  /**
   * CompareToBuilder orders a null before any non-null value, so a null request path sorts first
   * within its project.
   */
  public static final Comparator<RestRequestStart> COMPARATOR = (lhs, rhs) ->
    new CompareToBuilder()
      .append(lhs.projectName, rhs.projectName)
      .append(lhs.userFriendlyRequestPath, rhs.userFriendlyRequestPath)
      .toComparison();

  public final String name;
  public final String description;
  public final String startName;
  public final String startDescription;
  public final String processName;
  public final String projectName;
  public final String userFriendlyRequestPath;
  public final String processReference;
  public final String signature;

  /**
   * Left out of the JSON; kept so expand can find the project's process model version.
   */
  @JsonIgnore
  private final Project project;

  public RestRequestStart(RequestStart start)
  {
    this.project = ProcessModelInternas.projectOf(start.getRootProcess());
    var libraryId = IProcessModelVersion.of(project).getLibrary().getId();

    this.projectName = project.name();
    this.name = start.getName();
    this.description = start.getDescription();

    Request request = start.getRequest();
    this.startName = expand(request.name());
    this.startDescription = expand(request.description());

    this.processName = start.getRootProcess().getName();
    this.userFriendlyRequestPath = start.getRequestPath().getUserFriendlyRequestPath();
    // Joins the library id and the link path with a colon; for example, library id lib and link
    // path P/start.ivp give lib:P/start.ivp.
    this.processReference = libraryId + ":" + start.getRequestPath().getLinkPath();
    this.signature = start.getSignature().toSignatureString();
  }

  private String expand(String template)
  {
    IProcessModelVersion pmv = IProcessModelVersion.of(project);
    IApplicationConfigurationManager appManager = IApplicationConfigurationManager.instance();
    try
    {
      // The pop in finally runs even when expansion throws, so the pushed version does not stay
      // current for later callers.
      appManager.pushCurrentProcessModelVersion(pmv);
      return ISimpleMacroExpander.current().expand(template);
    }
    finally
    {
      appManager.popCurentProcessModelVersion();
    }
  }
}
