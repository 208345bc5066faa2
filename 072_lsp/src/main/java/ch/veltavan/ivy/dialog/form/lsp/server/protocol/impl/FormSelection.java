/*
 * Resolves a FormContext once, at construction, into the process model version and the form
 * resource. Both are kept as Optionals and never change afterwards. The constructor is private, so
 * `of` is the only way to build a selection, and it turns any resolution failure into an LSP
 * response error.
 */
package ch.veltavan.ivy.dialog.form.lsp.server.protocol.impl;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.dialog.form.lsp.server.protocol.FormContext;
import ch.veltavan.ivy.dialog.form.rdm.FormManager;
import ch.veltavan.ivy.dialog.form.rdm.JsonForm;
import ch.veltavan.ivy.lsp.common.protocol.selection.RdmFileSelectionProvider;
import ch.veltavan.ivy.lsp.websocket.error.LspError;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IResource;

public class FormSelection implements RdmFileSelectionProvider<FormContext, JsonForm>
{
  private final FormContext context;
  private final Optional<IProcessModelVersion> pmv;
  private final Optional<JsonForm> rdm;

  private FormSelection(FormContext context)
  {
    this.context = context;
    this.pmv = resolvePmv(context);
    this.rdm = resolveRdm(context);
  }

  @Override
  public FormContext context()
  {
    return context;
  }

  /**
   * Returns the context unchanged when both app and pmv are set, or when no form was found.
   * Otherwise the context is rebuilt from the form's user dialog; for example, a context with a
   * blank app but a resolved form becomes `FormContext.of(dialog)`.
   */
  public FormContext realContext()
  {
    if (StringUtils.isNotBlank(context.app()) && StringUtils.isNotBlank(context.pmv()))
    {
      return context;
    }

    if (rdm.isEmpty())
    {
      return context;
    }

    return FormContext.of(rdm.get().getUserDialog());
  }

  public Optional<IProcessModelVersion> pmv()
  {
    return pmv;
  }

  public Optional<JsonForm> rdm()
  {
    return rdm;
  }

  @Override
  public JsonForm findRdm(IProcessModelVersion processModelVersion, FormContext selectContext)
  {
    // The context's file path is looked up as a member of the process model version's Eclipse
    // project.
    IResource file = IProcessModelVersionInternal.of(processModelVersion)
            .getEclipseProject().findMember(selectContext.file());
    // The file's edit data model must be a JsonForm.
    return FormManager.instance().getEditDataModelFor(file).getResourceDataModel();
  }

  public static FormSelection of(FormContext context)
  {
    try
    {
      return new FormSelection(context);
    }
    catch (Exception ex)
    {
      throw LspError.toLspResponseErrorException(ex);
    }
  }
}
