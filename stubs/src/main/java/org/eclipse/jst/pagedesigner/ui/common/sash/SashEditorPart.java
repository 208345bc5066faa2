// Stand-in for the Eclipse web tools JSF page designer (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.pagedesigner.ui.common.sash;

import java.util.ArrayList;
import java.util.List;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

/**
 * An editor made of nested editors laid out in a sash form. The nested editors share this editor's
 * site; the one that last had focus is the active one.
 */
public abstract class SashEditorPart extends EditorPart
{
  private final List<IEditorPart> editors = new ArrayList<>();
  private SashForm sashForm;
  private IEditorPart activeEditor;

  @Override
  public void init(IEditorSite site, IEditorInput input) throws PartInitException
  {
    setSite(site);
    setInput(input);
  }

  @Override
  public void createPartControl(Composite parent)
  {
    sashForm = new SashForm(parent, SWT.VERTICAL);
    try
    {
      createPages();
    }
    catch (PartInitException ex)
    {
      ErrorDialog.openError(parent.getShell(), getPartName(), ex.getMessage(), ex.getStatus());
    }
  }

  /** adds the pages with {@link #addPage} */
  protected abstract void createPages() throws PartInitException;

  /** initializes the editor on the input and shows it as a new pane */
  public void addPage(IEditorPart editor, IEditorInput input) throws PartInitException
  {
    editor.init(getEditorSite(), input);
    Composite pane = new Composite(sashForm, SWT.NONE);
    pane.setLayout(new FillLayout());
    editor.createPartControl(pane);
    pane.addListener(SWT.Activate, event -> activeEditor = editor);
    editors.add(editor);
    if (activeEditor == null)
    {
      activeEditor = editor;
    }
    sashForm.layout(true);
  }

  /** the nested editors, in the order they were added */
  protected List<IEditorPart> getEditors()
  {
    return List.copyOf(editors);
  }

  /** the nested editor that last had focus (the first one before that), or null */
  public IEditorPart getActiveEditor()
  {
    return activeEditor;
  }

  @Override
  public void setFocus()
  {
    if (activeEditor != null)
    {
      activeEditor.setFocus();
    }
    else if (sashForm != null)
    {
      sashForm.setFocus();
    }
  }

  @Override
  public void dispose()
  {
    editors.clear();
    activeEditor = null;
    super.dispose();
  }
}
