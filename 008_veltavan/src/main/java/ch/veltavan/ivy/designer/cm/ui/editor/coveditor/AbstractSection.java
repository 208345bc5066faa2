/*
 * Builds a collapsible forms Section around a client composite and routes its expansion events to
 * a listener supplied by the caller. The constructor stores the controller and the listener, then
 * calls createContents, which asks the subclass first for the Section and then for its client,
 * attaches the client and registers the listener. The public methods then delegate straight to
 * that Section.
 */
package ch.veltavan.ivy.designer.cm.ui.editor.coveditor;

import ch.veltavan.ivy.designer.cm.ui.editor.ContentEditorActionManager;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.events.IExpansionListener;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * T is the data passed to both factory hooks while the section is being built.
 */
public abstract class AbstractSection<T>
{
  private Section section;
  private final ContentEditorActionManager controller;

  private final IExpansionListener expansionListener;

  protected AbstractSection(Composite parent, FormToolkit toolkit, IExpansionListener expansionListener,
          ContentEditorActionManager controller, T initData)
  {
    this.controller = controller;
    this.expansionListener = expansionListener;
    // createSection and createClient run inside this constructor, before any subclass field
    // initializer or constructor body, so subclasses must set their own state inside those hooks.
    this.createContents(parent, toolkit, initData);
  }

  protected ContentEditorActionManager getContentEditorController()
  {
    return this.controller;
  }

  protected IExpansionListener getExpansionListener()
  {
    return this.expansionListener;
  }

  private void createContents(Composite parent, FormToolkit toolkit, T initData)
  {
    this.section = this.createSection(parent, toolkit, initData);
    // The client is created with the section as its parent and only then attached as the section's
    // client.
    Composite client = this.createClient(this.section, toolkit, initData);
    this.section.setClient(client);
    this.section.addExpansionListener(this.expansionListener);
    // Removes the listener from the section once the widget is disposed.
    this.section.addDisposeListener(e -> this.section.removeExpansionListener(this.expansionListener));
  }

  protected abstract Section createSection(Composite parent, FormToolkit toolkit, T initData);

  protected abstract Composite createClient(Composite parent, FormToolkit toolkit, T initData);

  public void setSectionTitle(String title)
  {
    this.section.setText(title);
    // relayout on changing text to ensure, all text is shown
    this.section.layout();
  }

  public void setSectionDescription(String description)
  {
    this.section.setDescription(description);
  }

  public void setExpanded(boolean doExpand)
  {
    this.section.setExpanded(doExpand);
  }

  public boolean isExpanded()
  {
    return this.section.isExpanded();
  }

  public boolean isDisposed()
  {
    return this.section.isDisposed();
  }

  public void dispose()
  {
    this.section.dispose();
  }

  protected Section getSection()
  {
    return this.section;
  }

}
