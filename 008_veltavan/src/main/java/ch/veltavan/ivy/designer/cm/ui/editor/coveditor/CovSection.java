/*
 * Shows one language value of a content object as a section titled with the locale's display name,
 * whose client is an editor picked by CovEditorFactorySwt from the parent content object.
 * createSection records the locale and fills a toolbar through the controller, and createClient
 * creates the editor. loadFrom pushes a new value into the editor, rebuilds the toolbar, retitles
 * the section and expands it. persist writes the editor contents into whichever value the
 * controller's target object holds for the stored locale.
 */
package ch.veltavan.ivy.designer.cm.ui.editor.coveditor;

import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.ContentObjectValue;
import ch.veltavan.ivy.designer.cm.ui.editor.ContentEditorActionManager;
import ch.veltavan.ivy.designer.cm.ui.editor.IDirtyStateChangedListener;

import java.util.Locale;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.forms.events.IExpansionListener;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class CovSection extends AbstractSection<ContentObjectValue>
{

  private CovEditor editor;
  private Locale language;

  public CovSection(final Composite parent, FormToolkit toolkit, final IExpansionListener expansionListener,
          ContentEditorActionManager controller, ContentObjectValue initData)
  {
    super(parent, toolkit, expansionListener, controller, initData);
  }

  @Override
  protected Section createSection(Composite parent, FormToolkit toolkit, ContentObjectValue cov)
  {
    // The locale is set here rather than in the constructor because this hook runs inside the
    // super constructor, and displayName reads it on the next lines.
    this.language = cov.locale();
    final int style = Section.TWISTIE | Section.CLIENT_INDENT | Section.COMPACT | Section.TITLE_BAR;
    final Section section = toolkit.createSection(parent, style);
    section.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
    section.setText(displayName());
    // Also stores the locale as the widget's data, where getData() returns it.
    section.setData(this.language);

    final ToolBarManager manager = new ToolBarManager(SWT.NONE);
    this.getContentEditorController().setupToolBarForCov(cov, manager);

    final ToolBar toolBar = manager.createControl(section);

    section.setTextClient(toolBar);
    return section;
  }

  @Override
  protected Composite createClient(Composite parent, FormToolkit toolkit, ContentObjectValue cov)
  {
    // The editor kind depends on the parent content object, not on this value, and the editor's
    // ui() becomes the section client.
    this.editor = CovEditorFactorySwt.createEditor(parent, toolkit, cov.parent());
    return this.editor.ui();
  }
  
  public void addDirtyStateChangedListener(IDirtyStateChangedListener dirtyStateChangedListener)
  {
    editor.addDirtyStateChangedListener(dirtyStateChangedListener);
  }

  public Locale getLanguage()
  {
    return this.language;
  }

  private void updateToolbar(ContentObjectValue cov)
  {
    final ToolBarManager manager = new ToolBarManager(SWT.NONE);
    this.getContentEditorController().setupToolBarForCov(cov, manager);

    // A new toolbar is built for the loaded value and set as the text client in place of the
    // previous one.
    final ToolBar toolBar = manager.createControl(this.getSection());
    this.getSection().setTextClient(toolBar);
  }

  public void loadFrom(ContentObjectValue cov)
  {
    this.editor.load(cov);
    this.updateToolbar(cov);
    // The locale is updated before the title is set, so that with an English default locale,
    // loading a Locale.GERMAN value after a Locale.ROOT one retitles the section from "No
    // language" to "German".
    this.language = cov.locale();
    this.setSectionTitle(this.displayName());
    if (!this.isExpanded())
    {
      this.setExpanded(true);
    }
  }

  private String displayName()
  {
    // Locale.ROOT gets a fixed label; any other locale uses its display name in the default
    // locale.
    return Locale.ROOT.equals(this.language) ? "No language" : this.language.getDisplayName();
  }

  @Override
  public void dispose()
  {
    super.dispose();
    // The editor's composite is disposed explicitly after the section itself.
    this.editor.ui().dispose();
  }

  public void updateReference(ContentObjectValue newValueReference)
  {
    this.editor.updateReference(newValueReference);
  }

  public boolean setFocus()
  {
    return this.editor.ui().setFocus();
  }

  
  /**
   * persists the current value of the editor into the {@link ContentObjectValue}
   */
  public void persist()
  {
    ContentObject co = this.getContentEditorController().getTargetObject();
    // The value is looked up again on the controller's current target object by locale, not taken
    // from the last loaded value.
    ContentObjectValue cov = co.value().get(this.language);
    this.editor.save(cov);
  }

}
