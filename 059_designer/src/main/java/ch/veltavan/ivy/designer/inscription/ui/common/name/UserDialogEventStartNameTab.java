/*
 * Builds the usual NameTab UI and then stops whitespace characters from being typed into the name
 * field.
 */
package ch.veltavan.ivy.designer.inscription.ui.common.name;

import ch.veltavan.ivy.guiComponents.swt.text.StyledTextComposite;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Composite;

public class UserDialogEventStartNameTab extends NameTab
{
  public UserDialogEventStartNameTab(AbstractProxyElementConfigurator<? extends BaseElement> configurator)
  {
    super(new NameTabUiModel(configurator));
  }

  @Override
  public Composite createUiAndBindToModel(Composite parent, IvySwtBinder binder)
  {
    // The cast holds because NameTab returns the NameTabComposite it built.
    NameTabComposite ui = (NameTabComposite) super.createUiAndBindToModel(parent, binder);
    hackIgnoreWhitespaceCharacters(ui.name);
    return ui;
  }

  private static void hackIgnoreWhitespaceCharacters(StyledTextComposite name)
  {
    name.text.addVerifyListener(new VerifyListener() {
      @Override
      public void verifyText(VerifyEvent event)
      {
        // Cancelling the verify event drops the keystroke, so typing a space, tab or newline
        // leaves the name unchanged while other characters pass through.
        if (Character.isWhitespace(event.character))
        {
          event.doit = false;
        }
      }
    });
  }
}
