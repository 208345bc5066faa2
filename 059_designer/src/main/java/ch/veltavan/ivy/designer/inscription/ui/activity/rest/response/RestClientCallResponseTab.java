/*
 * The response tab of a REST client call. It creates a RestClientCallResponseUiModel from the
 * configurator, then builds the composite and binds four model parts to their widgets. Afterwards
 * it passes the project to the three widgets that receive it. ErrorCodeLabels renders the empty
 * error code as an "ignore" hint.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.rest.response;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.designer.inscription.ui.model.AbstractUiModelSwtInscriptionTab;
import ch.veltavan.ivy.designer.inscription.ui.model.UiModelInscriptionTab;
import ch.veltavan.ivy.process.config.activity.call.rest.RestClientCallConfigurator;
import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.widgets.Composite;

public class RestClientCallResponseTab extends AbstractUiModelSwtInscriptionTab<RestClientCallResponseUiModel>
        implements UiModelInscriptionTab
{
  private RestClientCallResponseComposite composite;

  public RestClientCallResponseTab(RestClientCallConfigurator elementConfigurator)
  {
    super(new RestClientCallResponseUiModel(elementConfigurator));
  }

  @Override
  public String getTabName()
  {
    return "Response";
  }

  @Override
  public Composite createUiAndBindToModel(Composite parent, IvySwtBinder binder)
  {
    // The result type binds to the combo inside PayloadTypeComposite, and the response mapping
    // binds to the mapping tree.
    composite = new RestClientCallResponseComposite(parent);
    binder.bind(model.resultType).to(composite.grpBody.resultType.cmbType);
    binder.bind(model.responseMapping).to(composite.grpBody.resultMapping);
    // Each error combo gets its own empty-code text, for example EMPTY shows ">> Ignore status" in
    // the status combo.
    binder.bind(model.clientError).withLabelProvider(new ErrorCodeLabels(">> Ignore error"))
            .to(composite.grpErrors.clientError.errorCode);
    binder.bind(model.statusError).withLabelProvider(new ErrorCodeLabels(">> Ignore status"))
            .to(composite.grpErrors.statusError.errorCode);

    // The project is resolved once from the configurator's project and shared by the type
    // composite and both error combos.
    var ivyProject = IIvyProject.of(IProcessModelVersion.of(model.configurator.project));
    composite.grpBody.resultType.setIvyProject(ivyProject);
    composite.grpErrors.clientError.setIvyProject(ivyProject);
    composite.grpErrors.statusError.setIvyProject(ivyProject);

    return composite;
  }

  /**
   * EMPTY maps to the given text, any other ErrorCode maps to its raw code, and non-ErrorCode
   * elements return null.
   */
  private static class ErrorCodeLabels extends LabelProvider
  {
    private String emptyText;

    public ErrorCodeLabels(String emptyText)
    {
      this.emptyText = emptyText;
    }

    @Override
    public String getText(Object element)
    {
      if (element instanceof ErrorCode)
      {
        var errorCode = (ErrorCode) element;
        if (ErrorCode.EMPTY.equals(errorCode))
        {
          return emptyText;
        }
        return errorCode.getRawCode();
      }
      return null;
    }
  }
}
