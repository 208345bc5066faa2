/*
 * Shows a toolbar link whose text says whether automatic import of required projects is on or off.
 * Clicking the link opens the Maven preference dialog from the form page's editor shell. When the
 * control is built, the action registers as a Maven preferences listener, so each preference
 * change rewrites the link text and the label follows edits made in the dialog. dispose removes
 * that listener again.
 */
package ch.veltavan.ivy.designer.library.ui.editor;

import ch.veltavan.ivy.designer.preferences.maven.MavenPreferences;

import org.eclipse.jface.action.ControlContribution;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.forms.editor.FormPage;

public class AutoImportAction extends ControlContribution implements IPropertyChangeListener
{
  /**
   * Page whose editor site supplies the shell that parents the preference dialog.
   */
  private final FormPage page;
  /**
   * Assigned in createControl; updateText writes to it, so it must exist before any preference
   * change is handled.
   */
  private Link link;
  
  public AutoImportAction(FormPage page)
  {
    super("auto");
    this.page = page;
  }

  @Override
  protected Control createControl(Composite parent)
  {
    Composite cmp = new Composite(parent, SWT.NONE);
    GridLayoutFactory.fillDefaults()
      .extendedMargins(5,0,0,0)
      .applyTo(cmp);
    link = new Link(cmp, SWT.NONE);
    link.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true));
    link.setToolTipText("Automatically import of required Axon Ivy projects");
    link.addSelectionListener(SelectionListener.widgetSelectedAdapter(this::selected));
    // This registration is paired with the removal in dispose.
    MavenPreferences.addListener(this);
    updateText();
    return cmp;
  }

  private void updateText()
  {
    // When auto import is disabled this reads "Auto Import: Off", and only the first part is the
    // clickable link.
    link.setText("<a href=\"preferences\">Auto Import</a>: " + (MavenPreferences.isAutoImportDisabled() ? "Off" : "On"));
    // Relayout is requested because the text width changes between On and Off.
    link.requestLayout();
  }
  
  private void selected(SelectionEvent event)
  {
    MavenPreferences.openPreferenceDialog(page.getEditorSite().getShell());
  }

  @Override
  public void dispose()
  {
    MavenPreferences.removeListener(this);
  }

  @Override
  public void propertyChange(PropertyChangeEvent event)
  {
    updateText();
  }
}
