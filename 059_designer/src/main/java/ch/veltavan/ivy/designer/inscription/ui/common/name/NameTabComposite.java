/*
 * Lays out the Name tab widgets in a single-column grid: a display-name label and styled text
 * field, a description label and multi-line text field, a documents section, and, only with
 * SHOW_TAGS, a collapsible Tags expander holding a tags editor. The widgets are public final
 * fields, so a tab can bind them to a model after construction. Focus requests go straight to the
 * name field.
 */
package ch.veltavan.ivy.designer.inscription.ui.common.name;

import ch.veltavan.ivy.guiComponents.swt.TagsComposite;
import ch.veltavan.ivy.guiComponents.swt.text.StyledTextComposite;
import ch.veltavan.swt.shell.RootTestShell;
import ch.veltavan.swt.widgets.BoldExpander;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Custom composite for inscription editors. Contains general configuration
 * options that are available in all of those editors.
 *
 */
public class NameTabComposite extends Composite
{
  public final StyledTextComposite name;

  public final Label lblDescription;
  public final Text description;
  public final DocumentsComposite docs;
  /**
   * Null when the composite was built with HIDE_TAGS, and so is tagsExpander.
   */
  public final TagsComposite tags;
  public final BoldExpander tagsExpander;
  
  public enum NameTabOption
  {
    SHOW_TAGS,
    HIDE_TAGS
  }
  
  public NameTabComposite(Composite parent, NameTabOption tabOptions)
  {
    super(parent, SWT.NONE);
    setLayout(new GridLayout(1, false));

    Label lblDisplayName = new Label(this, SWT.NONE);
    lblDisplayName.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, false, false));
    lblDisplayName.setText("Display Name");

    name = new StyledTextComposite(this, SWT.NONE);
    setNameGridData();

    lblDescription = new Label(this, SWT.NONE);
    lblDescription.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
    lblDescription.setText("Description");

    description = new Text(this, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI);
    // Grabs extra space in both directions, so the description field takes whatever height the
    // other rows leave.
    description.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

    docs = new DocumentsComposite(this, SWT.NONE);
    docs.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));

    if (NameTabOption.SHOW_TAGS == tabOptions)
    {
      tagsExpander = new BoldExpander(this, SWT.NONE);
      tagsExpander.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      tagsExpander.setText("Tags");
      tagsExpander.setExpanded(false); // the real state is set when binding to the model
      // The tags editor lets the user type tags of their own and becomes the expander's content.
      tags = new TagsComposite(tagsExpander, TagsComposite.Option.USER_CAN_DEFINE_OWN_TAGS);
      tagsExpander.setClient(tags);
    }
    else
    {
      tagsExpander = null;
      tags = null;
    }
  }

  private void setNameGridData()
  {
    GridData nameGridData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
    int size = name.text.getLineHeight();
    // Sizes the name field to three text lines; with a line height of 15 pixels the hint is 45.
    nameGridData.heightHint = 3 * size;
    name.setLayoutData(nameGridData);
  }

  @Override
  public boolean setFocus()
  {
    // Gives focus to the display name field rather than to the composite itself.
    return name.setFocus();
  }

  /** Quick test of this composite */
  public static void main(String[] args)
  {
    RootTestShell.run(parent ->
    {
      return new NameTabComposite(parent, NameTabOption.SHOW_TAGS);
    });
  }
}
