/*
 * Builds the "Header" tab of the mail inscription. It wraps the configurator in a
 * HeadersTabUiModel, then binds the six header editors and the two option entries to the widgets
 * of a HeaderTabComposite. The options section starts expanded only when the option model holds a
 * value other than its default.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.mail.header;

import ch.veltavan.ivy.designer.inscription.ui.model.AbstractUiModelSwtInscriptionTab;
import ch.veltavan.ivy.process.config.activity.mail.EmailConfigurator;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;

import org.eclipse.swt.widgets.Composite;

public class HeaderTab extends AbstractUiModelSwtInscriptionTab<HeadersTabUiModel>
{
  public HeaderTab(EmailConfigurator configurator)
  {
    super(new HeadersTabUiModel(configurator));
  }
  
  @Override
  public String getTabName()
  {
    return "Header";
  }
  
  @Override
  protected Composite createUiAndBindToModel(Composite parent, IvySwtBinder binder)
  {
    var ui = new HeaderTabComposite(parent);
    
    bindHeaders(binder, model.headerModel, ui.headers);
    bindOptions(binder, model.optionModel, ui.options);
    
    // The section opens expanded when either option differs from its default, so values the user
    // has set are visible. When both options are at their defaults the section opens collapsed.
    ui.optionsExpander.setExpanded(!model.optionModel.isDefault());

    return ui;
  }
  
  private static void bindHeaders(IvySwtBinder binder, HeadersUiModel model,
          HeadersComposite ui)
  {
    binder.bind(model.subject).to(ui.subject);
    binder.bind(model.from).to(ui.from);
    binder.bind(model.replyTo).to(ui.replyTo);
    binder.bind(model.to).to(ui.to);
    binder.bind(model.cc).to(ui.cc);
    binder.bind(model.bcc).to(ui.bcc);
  }
  
  private static void bindOptions(IvySwtBinder binder, OptionsUiModel model, MailErrorComposite ui)
  {
    binder.bind(model.errorHandler).to(ui.error);
    binder.bind(model.failMissing).to(ui.throwMissing);
  }
}
