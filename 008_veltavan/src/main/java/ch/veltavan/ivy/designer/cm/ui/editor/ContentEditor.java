/*
 * Shows one content object in an Eclipse editor and saves it. init reads the object from a
 * ContentObjectEditorInput and registers a modification listener with the object's content
 * management system. createPartControl then builds the action manager and the composite that holds
 * the per-language value sections. Dirty-state events from those sections set the dirty flag on
 * the UI thread. Saving persists through the composite and then reloads, which clears the flag.
 * dispose removes the listener that init added.
 */
package ch.veltavan.ivy.designer.cm.ui.editor;

import ch.veltavan.awt.swt.SwtRunnable;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.IContentManagementSystem;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.IWorkbenchPartConstants;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

public class ContentEditor extends EditorPart implements ISaveablePart2
{
  public static final String ID = "ch.veltavan.ivy.designer.cm.ui.editor.contentEditor";

  /**
   * Set only by dirty-state events and cleared only in reloadContentEditor; the workbench reads it
   * through isDirty to mark the tab and to decide whether to prompt on close.
   */
  private boolean isDirty;
  private ContentEditorActionManager contentEditorActionManager;
  private ContentObject contentObject;
  private ContentEditorComposite contentEditorComposite;
  private ContentEditorModificationListener modificationListener;

  @Override
  public void setFocus()
  {
    contentEditorComposite.setFocus();
  }

  @Override
  public boolean isSaveAsAllowed()
  {
    return false;
  }

  @Override
  public void doSaveAs()
  {
    // nothing
  }

  @Override
  public boolean isDirty()
  {
    return isDirty;
  }

  @Override
  public void doSave(IProgressMonitor monitor)
  {
    // Nothing is written while clean; after persisting, the reload refreshes title and sections
    // and resets the dirty flag.
    if (isDirty())
    {
      contentEditorComposite.save();
      reloadContentEditor();
    }
  }

  @Override
  public void init(IEditorSite site, IEditorInput input) throws PartInitException
  {
    // setInput has to come first because the next line reads the input back through
    // getEditorInput; any input type other than ContentObjectEditorInput fails the cast with a
    // ClassCastException.
    setInput(input);
    contentObject = ((ContentObjectEditorInput) getEditorInput()).getContentObject();
    modificationListener = new ContentEditorModificationListener(this);
    IContentManagementSystem.class.cast(contentObject.cms()).addListener(modificationListener);
    setPartName(contentObject.name());
    setSite(site);
  }

  @Override
  public String getTitleToolTip() {
    return contentObject.uri();
  }

  @Override
  public void createPartControl(Composite parent)
  {
    // The action manager is built before the composite because the composite takes it in its
    // constructor and sets up its toolbars through it.
    contentEditorActionManager = new ContentEditorActionManager(parent.getShell());
    contentEditorActionManager.setTargetObject(contentObject);

    contentEditorComposite = new ContentEditorComposite(parent, SWT.NONE, contentEditorActionManager);
    contentEditorComposite.createUI(contentObject);
    // Registered after createUI, because the composite hands the listener to the section manager
    // that createUI creates.
    contentEditorComposite.addDirtyStateChangedListener(new DirtyStateChangedListener());
  }

  @Override
  public void dispose()
  {
    // contentObject stays null if init never ran, and then there is no listener to remove.
    if (contentObject != null)
    {
      IContentManagementSystem.class.cast(contentObject.cms()).removeListener(modificationListener);
    }
    super.dispose();
  }

  /**
   * Order matters: the part name and sections are refreshed, PROP_TITLE is fired, and only then is
   * the flag cleared and PROP_DIRTY fired, so the workbench sees the new title together with the
   * clean state.
   */
  public void reloadContentEditor()
  {
    setPartName(contentObject.name());
    contentEditorComposite.reloadUI(contentObject);
    firePropertyChange(IWorkbenchPartConstants.PROP_TITLE);
    isDirty = false;
    firePropertyChange(IWorkbenchPartConstants.PROP_DIRTY);
  }

  public ContentObject getContentObject()
  {
    return contentObject;
  }

  /**
   * Swaps the edited object without rebuilding the UI. The action manager's target and each
   * section's value reference are pointed at the new object, and PROP_INPUT tells the workbench
   * that the input changed.
   */
  public void setEditorInput(ContentObject contentObject)
  {
    setInput(new ContentObjectEditorInput(contentObject));
    this.contentObject = contentObject;
    contentEditorActionManager.setTargetObject(this.contentObject);
    contentEditorComposite.updateReference(contentObject);

    firePropertyChange(IWorkbenchPartConstants.PROP_INPUT);
  }

  private class DirtyStateChangedListener implements IDirtyStateChangedListener
  {
    @Override
    public void stateChanged(final DirtyStateChangedEvent event)
    {
      // The update is queued with asyncExec, so it runs later on the UI thread instead of inside
      // the call that fired the event.
      new SwtRunnable()
      {
        @Override
        public void run()
        {
          contentEditorComposite.updateContentEditorForm(event.locale(), event.kind());
          isDirty = true;
          ContentEditor.this.firePropertyChange(IEditorPart.PROP_DIRTY);
        }
      }.asyncExec();
    }
  }

  /**
   * Detaches the listener from the current object's content management system and returns it, so a
   * caller can attach it again with addModificationListener.
   */
  public ContentEditorModificationListener removeModificationListener()
  {
    IContentManagementSystem.class.cast(contentObject.cms()).removeListener(modificationListener);
    return modificationListener;
  }

  public void addModificationListener(ContentEditorModificationListener listener)
  {
    IContentManagementSystem.class.cast(contentObject.cms()).addListener(listener);
  }

  @Override
  public int promptToSaveOnClose()
  {
    // DEFAULT leaves the standard save prompt to the workbench; the focus filter is installed
    // first so that the dialog comes to the front when it receives focus.
    bringPromptDialogToTopWhenItOpens();
    return ISaveablePart2.DEFAULT;
  }

  private void bringPromptDialogToTopWhenItOpens()
  {
    Display display = getSite().getShell().getDisplay();
    display.addFilter(SWT.FocusIn, new Listener()
    {
      @Override
      public void handleEvent(Event event)
      {
        // The first focus-in on any Shell other than the editor's own workbench shell is taken to
        // be the prompt; the filter then removes itself, so it acts only once.
        if (event.widget instanceof Shell
                && event.widget != getSite().getShell())
        {
          event.display.removeFilter(SWT.FocusIn, this);
          Shell shell = (Shell) event.widget;
          shell.setVisible(true);
          shell.setActive();
        }
      }
    });
  }
}
