/*
 * Stacks the Header tab in a one-column grid with no outer margins. The header fields come first,
 * then a bold "Options" expander whose client is the error-options composite. main shows the tab
 * alone in a test shell.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.mail.header;

import ch.veltavan.swt.layout.GridSize;
import ch.veltavan.swt.shell.RootTestShell;
import ch.veltavan.swt.widgets.BoldExpander;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.ExpandableComposite;

public class HeaderTabComposite extends Composite
{
  public final HeadersComposite headers;
  public final ExpandableComposite optionsExpander;
  public final MailErrorComposite options;
  
  public HeaderTabComposite(Composite parent)
  {
    super(parent, SWT.NONE);

    {
      var grid = new GridLayout(1, false);
      grid.marginWidth = 0;
      grid.marginHeight = 0;
      setLayout(grid);

      headers = new HeadersComposite(this, SWT.NONE);
      headers.setLayoutData(new GridData(SWT.FILL, SWT.LEFT, true, false));

      optionsExpander = new BoldExpander(this, SWT.NONE);
      optionsExpander.setLayoutData(new GridData(SWT.FILL, SWT.LEFT, false, false));
      optionsExpander.setText("Options");

      // The options composite is parented to the expander and set as its client, so it is shown
      // and hidden together with the expander.
      options = new MailErrorComposite(optionsExpander, SWT.NONE);
      optionsExpander.setClient(options);

      // Links the grid size of the "Reply To" label with that of the "Error" label, tying together
      // the label columns of the two nested grids.
      GridSize.sync(headers.replyToLabel, options.errorLabel);
    }
  }
  
  public static void main(String[] args)
  {
    RootTestShell.run(HeaderTabComposite::new);
  }
}
