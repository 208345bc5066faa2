/*
 * Opens the new web service client wizard and reports a newly created configuration to a listener.
 * create snapshots the configurator's configs, runs the wizard dialog, reads the configs again and
 * passes one config that is not in the snapshot to the consumer set by addListner. addListner has
 * to be called before create for anything to be reported. Without a configurator, nothing happens.
 */
package ch.veltavan.ivy.designer.inscription.ui.view.action.create;

import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;
import ch.veltavan.ivy.process.config.activity.call.ws.WebServiceCallConfigurator;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceConfig;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.wizards.IWizardDescriptor;

@SuppressWarnings("restriction")
public class NewWebServiceClient
{
  private static final String NEW_WEB_SERVICE_WIZARD_ID = "ch.veltavan.ivy.designer.webserviceui.restricted.NewWebServiceClientWizard";
  private final WebServiceCallConfigurator configurator;
  /**
   * Stays null until addListner is called. While it is null, create still opens the wizard but
   * reports nothing.
   */
  private Consumer<IWebServiceConfig> consumer;

  public NewWebServiceClient(WebServiceCallConfigurator configurator)
  {
    this.configurator = configurator;
  }

  public NewWebServiceClient addListner(Consumer<IWebServiceConfig> newConfigConsumer)
  {
    consumer = newConfigConsumer;
    return this;
  }

  @SuppressWarnings("restriction")
  public void create()
  {
    // Without a configurator there are no configs to compare, so no wizard opens.
    if (configurator == null)
    {
      return;
    }

    // Open the new web service wizard
    IWizardDescriptor descriptor = PlatformUI.getWorkbench().getNewWizardRegistry().findWizard(NEW_WEB_SERVICE_WIZARD_ID);
    // A missing wizard registration fails with a RuntimeException instead of returning quietly.
    if (descriptor == null)
    {
      throw new RuntimeException("No wizard with id '" + NEW_WEB_SERVICE_WIZARD_ID + "'found.");
    }

    // This snapshot is taken before the wizard runs so new entries can be told apart afterwards.
    List<IWebServiceConfig> existingConfigs = configurator.getConfigs();
    try
    {
      IWorkbenchWizard webserviceWizard = descriptor.createWizard();
      // init receives no workbench and no selection.
      webserviceWizard.init(null, null);
      WizardDialog webServiceWizardDialog = new WizardDialog(EclipseUiUtil.getShell(), webserviceWizard);
      // A JFace Dialog blocks on open by default, so the second getConfigs call runs only after
      // the wizard has closed.
      webServiceWizardDialog.open();
    }
    catch (CoreException ex)
    {
      // A CoreException from creating the wizard is rethrown unchecked.
      throw new RuntimeException(ex);
    }

    // Select the just created web service
    List<IWebServiceConfig> newConfigs = configurator.getConfigs();
    // Only a list that has grown is reported. For example, 2 configs before and 3 after passes one
    // config absent from the snapshot, while 3 before and 3 after reports nothing.
    if (newConfigs.size() > existingConfigs.size() && consumer != null)
    {
      newConfigs.stream() //
              .filter(config -> !existingConfigs.contains(config)) //
              .findAny() //
              .ifPresent(consumer);
    }
  }
}
