/*
 * Builds the "Content" tab of the mail inscription. It wraps the configurator in a
 * ContentTabUiModel and binds that model's entries to the widgets of a ContentTabComposite.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.mail.content;

import ch.veltavan.ivy.designer.inscription.ui.model.AbstractUiModelSwtInscriptionTab;
import ch.veltavan.ivy.process.config.activity.mail.EmailConfigurator;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;

import org.eclipse.swt.widgets.Composite;

public class ContentTab extends AbstractUiModelSwtInscriptionTab<ContentTabUiModel>
{
  public ContentTab(EmailConfigurator configurator)
  {
    super(new ContentTabUiModel(configurator));
  }
  
  @Override
  public String getTabName()
  {
    return "Content";
  }
  
  @Override
  protected Composite createUiAndBindToModel(Composite parent, IvySwtBinder binder)
  {
    var ui = new ContentTabComposite(parent);
    // Links the body entry to the multi-line editor and the type entry to the read-only combo. The
    // composite is created first so that these widgets exist when they are bound.
    binder.bind(model.bodyModel).to(ui.body);
    binder.bind(model.type).to(ui.contentType);
    return ui;
  }
}
