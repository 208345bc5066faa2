/*
 * Attachments tab of the email editor: it owns an AttachmentTabUiModel built from the shared
 * configurator and, on UI creation, builds the composite and binds the model's attachment table to
 * its table widget.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.mail.attach;

import ch.veltavan.ivy.designer.inscription.ui.model.AbstractUiModelSwtInscriptionTab;
import ch.veltavan.ivy.process.config.activity.mail.EmailConfigurator;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;

import org.eclipse.swt.widgets.Composite;

public class AttachmentTab extends AbstractUiModelSwtInscriptionTab<AttachmentTabUiModel>
{
  public AttachmentTab(EmailConfigurator configurator)
  {
    super(new AttachmentTabUiModel(configurator));
  }

  @Override
  public String getTabName()
  {
    return "Attachments";
  }

  @Override
  protected Composite createUiAndBindToModel(Composite parent, IvySwtBinder binder)
  {
    var ui = new AttachmentTabComposite(parent);
    // The table binder links the model's rows and its add and remove actions to the widget and its
    // toolbar buttons.
    AttachmentTable.AttachmentTableBinder.bind(model.attachments, ui.attachments);
    return ui;
  }
}
