package ch.veltavan.ivy.dialog.form.validation;

import ch.veltavan.ivy.dialog.configuration.IProjectUserDialog;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.dialog.configuration.IUserDialogManager;
import ch.veltavan.ivy.lsp.common.validation.JsonMessage;
import ch.veltavan.ivy.lsp.common.validation.JsonPath;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationMessage;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;
import ch.veltavan.validation.Severity;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;

/**
 * An {@link IvyValidationResult} enhanced with support for validation json form.
 */
public class FormValidationResult extends IvyValidationResult
{
  /**
   * Stays null until jsonPath is called. While null, messages are added without a json path.
   */
  private JsonPath path;
  private Project project;
  /**
   * Dialog and project are looked up on first access and cached. A null validation resource
   * returns null and caches nothing.
   */
  private IProjectUserDialog dialog;

  /**
   * Create a new {@link FormValidationResult} attached to the provided resource,
   * using the given markerId for the associated markers.
   * 
   * @param validationResource
   *          the resource attached to the result.
   * @param markerId
   * @return The instance of the FormValidationResult.
   */
  public static FormValidationResult create(IResource validationResource, String markerId)
  {
    return new FormValidationResult(IvyValidationResult.create(validationResource, markerId));
  }

  public static FormValidationResult of(IvyValidationResult result)
  {
    return new FormValidationResult(result);
  }

  /**
   * Package-private. Outside callers go through create or of.
   */
  FormValidationResult(IvyValidationResult result)
  {
    super(result);
  }

  /**
   * Attach a json path to this validation result.
   * Mutates this object (method chaining).
   * 
   * @param jsonPath the json path for which messages with this validation result will be validated.
   * @return This validation result.
   */
  public FormValidationResult jsonPath(JsonPath jsonPath)
  {
    this.path = jsonPath;
    return this;
  }

  /**
   * Attach a json path to this validation result.
   * Mutates this object (method chaining).
   * 
   * @param jsonPath the json path for which messages with this validation result will be validated.
   * @return This validation result.
   */
  public FormValidationResult jsonPath(String jsonPath)
  {
    return jsonPath(JsonPath.qualified(jsonPath));
  }

  public IProjectUserDialog dialog()
  {
    if (dialog == null)
    {
      var resource = getValidationResource();
      if (resource == null)
      {
        return null;
      }
      var manager = IUserDialogManager.instance().getProjectDataModelFor(resource.getProject());
      // The dialog is resolved from the parent container of the validation resource, so the form
      // file must sit directly in the dialog's folder.
      dialog = manager.getDataModelFor(resource.getParent());
    }
    return dialog;
  }

  public Project project()
  {
    if (project == null)
    {
      var resource = getValidationResource();
      if (resource == null)
      {
        return null;
      }
      var manager = IUserDialogManager.instance().getProjectDataModelFor(resource.getProject());
      project = manager.project();
    }
    return project;
  }

  @Override
  protected IvyValidationMessage addValidationMessage(int severity, String message, Object... messageArguments)
  {
    var msg = super.addValidationMessage(severity, message, messageArguments);
    // The path set by jsonPath stays on this result for every later message until it is replaced.
    // Callers set it before each message they want placed.
    if (path != null)
    {
      // The JsonMessage wrapper only stores the path on msg and is then discarded.
      new JsonMessage(msg).setPath(path);
    }
    return msg;
  }

  public IvyValidationMessage addValidationMessage(Severity severity, String message, Object... messageArguments)
  {
    return addValidationMessage(toMarkerSeverity(severity), message, messageArguments);
  }

  /**
   * A switch expression must cover every Severity constant, so adding a constant breaks
   * compilation here until it is mapped.
   */
  private int toMarkerSeverity(Severity severity)
  {
    return switch(severity)
    {
      case INFO ->  IMarker.SEVERITY_INFO;
      case WARNING ->  IMarker.SEVERITY_WARNING;
      case ERROR ->  IMarker.SEVERITY_ERROR;
    };
  }
}
