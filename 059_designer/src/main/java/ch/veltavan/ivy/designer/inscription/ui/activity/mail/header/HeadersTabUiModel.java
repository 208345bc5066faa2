/*
 * Model for the Header tab. It builds the header field models from the email configurator and the
 * option models from its exception configurator, and both register their entries on the inherited
 * tab.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.mail.header;

import ch.veltavan.ivy.designer.inscription.ui.model.UiModel;
import ch.veltavan.ivy.process.config.activity.mail.EmailConfigurator;
import ch.veltavan.ivy.process.model.element.activity.EMail;

public class HeadersTabUiModel extends UiModel<EMail, EmailConfigurator>
{
  public final HeadersUiModel headerModel;
  public final OptionsUiModel optionModel;
  
  HeadersTabUiModel(EmailConfigurator configurator)
  {
    super(configurator);
    headerModel = new HeadersUiModel(configurator, tab);
    optionModel = new OptionsUiModel(configurator.toExceptionConfigurator(), tab);
  }
}
