/*
 * Base for attribute editors that appear as a bordered panel over a dimmed, transparent container
 * inside the graphical editor view. show builds the panel in a fixed order: the main composite,
 * then the subclass input controls, then the Unbind, OK and Cancel buttons, then the event
 * listeners. OK passes getValue to every commit listener and then closes with SUBMIT; Cancel,
 * Escape, a click on the dim background, or focus moving outside the panel close with CANCEL.
 * Closing notifies the close listeners and disposes the widget, whose dispose listeners release
 * the toolkit and remove the display-wide filters.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors;

import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.IAttributeEditor;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.listeners.CloseListener;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.listeners.CommitListener;
import ch.veltavan.ivy.project.IIvyProject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.w3c.dom.Element;

public abstract class AbstractCompositeEditor extends Composite implements IAttributeEditor {

  /**
   * Width in pixels forced on the panel on every resize; the height follows the panel's preferred
   * size.
   */
  private static final int MAX_WIDTH = 350;

  private List<CommitListener> fCommitListeners = new ArrayList<CommitListener>();

  private List<CloseListener> fCloseListeners = new ArrayList<CloseListener>();
  /**
   * Field initializers run after the Composite constructor, so getDisplay is already available
   * here.
   */
  private FormToolkit fToolkit = new FormToolkit(getDisplay());
  /**
   * Built at construction so that the same listener instance can later be removed from the
   * display.
   */
  private Listener fFocusControlFilter = createFocusControlFilter();

  private Composite fMainComposite;
  private Element fSourceElement;
  private Button fUnbindBtn;
  /**
   * While true, the focus filter here and the controller's window-deactivation handling both leave
   * the editor open.
   */
  private boolean fIsOpenModalDialog;

  protected AbstractCompositeEditor(Composite parent, int style, Element sourceElement) {
    // SWT.TRANSPARENT is added to whatever style the subclass passes.
    super(parent, style | SWT.TRANSPARENT);
    addDisposeListener(e -> fToolkit.dispose());
    this.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
    this.fSourceElement = sourceElement;
  }

  /** build the main body of editor.  */
  protected abstract void createInputControls();
  
  @Override
  public void show() {
    // Order matters: the input and button builders add children to the main composite, so it must
    // exist first, and the listeners need the finished panel.
    createMainComposite();
    createInputControls();
    createControlButtons(false);
    initEventListeners();
  }
  
  /**
   * Called by the Unbind button; it does nothing unless a subclass overrides it.
   */
  protected void unbindAll() {
  }

  protected FormToolkit getToolkit() {
    return this.fToolkit;
  }
  
  protected void commit(Map<String, String> valueMap) {
    for (CommitListener listener : this.fCommitListeners) {
      listener.commited(valueMap);
    }
  }

  public Element getSourceElement() {
    return fSourceElement;
  }
  
  /**
   * fUnbindBtn exists only after createControlButtons has run, so calling this earlier throws
   * NullPointerException.
   */
  protected void setUnbindTooltip(String tooltip) {
    fUnbindBtn.setToolTipText(tooltip);
  }
  
  /**
   * The button area spans both columns of the main composite's two-column grid and is
   * right-aligned; its three columns hold Unbind, OK and Cancel in that order. The Unbind button
   * is always created and only hidden when not requested, so it still takes up its grid cell.
   */
  protected void createControlButtons(boolean withUnbindBtn) {
    Composite btnArea = new Composite(getMainComposite(), SWT.NONE);
    GridData gridData = new GridData();
    gridData.horizontalSpan = 2;
    gridData.horizontalAlignment = GridData.END;    
    btnArea.setLayoutData(gridData);
    GridLayout gridLayout = new GridLayout(3, false);
    gridLayout.marginTop = 10;
    gridLayout.marginHeight = 0;
    gridLayout.marginWidth = 0;
    gridLayout.horizontalSpacing = 5;
    btnArea.setLayout(gridLayout);
    // OK and Cancel each get their own GridData instance.
    gridData = new GridData(GridData.END, GridData.CENTER, false, false);
    createUnbindBtn(btnArea, withUnbindBtn);
    createOkBtn(btnArea, gridData);
    createCancelBtn(btnArea, new GridData(GridData.END, GridData.CENTER, false, false));
  }
    
  @Override
  public void setValue(String value) {
  }
  
  public void insertValue(String value) {    
  }
  
  /**
   * Clamps the requested top-left corner so the panel stays inside this container. For example,
   * with container x=0 and width=800 and a panel width of 350, x=600 gives min(600, 450)=450 and
   * then max(0, 450)=450. If the panel is wider than the container, max aligns it to the
   * container's left edge. The bounds are reset only when the position changes.
   */
  public void setPosition(int x, int y) {
    if (getMainComposite() == null || getMainComposite().isDisposed()) {
      return;
    }
    
    Rectangle containerBounds = getBounds();
    Rectangle editorBounds = getMainComposite().getBounds();
    int positionX = Math.max(containerBounds.x, Math.min(x, containerBounds.x + containerBounds.width - editorBounds.width));
    int positionY = Math.max(containerBounds.y, Math.min(y, containerBounds.y + containerBounds.height - editorBounds.height));
    if (editorBounds.x != positionX || editorBounds.y != positionY) {
      getMainComposite().setBounds(positionX, positionY, editorBounds.width, editorBounds.height);
    }
  }

  @Override
  public void addCommitListener(CommitListener listener) {
    this.fCommitListeners.add(listener);
  }
  
  @Override
  public void addCloseListener(CloseListener listener) {
    this.fCloseListeners.add(listener);
  }

  @Override
  public void closeEditor(ReturnCode code) {
    for (CloseListener listener : this.fCloseListeners) {
      listener.closed(code);
    }
    // dispose fires the dispose listeners, which release the toolkit and remove the Traverse and
    // FocusIn filters.
    dispose();
  }
  
  @Override
  public Map<String, String> getValue() {
    // The default is an empty map, so OK commits nothing unless a subclass overrides this.
    return Collections.emptyMap();
  }

  public Composite getMainComposite() {
    return fMainComposite;
  }
  
  @Override
  public IIvyProject getIvyProject() {
    return null;
  }
  
  @Override
  public boolean isOpenModalDialog() {
    return fIsOpenModalDialog;
  }
  
  @Override
  public void setOpenModalDialog(boolean isOpen) {    
    this.fIsOpenModalDialog = isOpen;    
  }
  
  private void createCancelBtn(Composite btnArea, GridData gridData) {
    Button cancelBtn = getToolkit().createButton(btnArea, " &Cancel ", SWT.FLAT);
    cancelBtn.setLayoutData(gridData);
    cancelBtn.addListener(SWT.Selection, listener -> {
      closeEditor(ReturnCode.CANCEL);
    });
  }

  private void createOkBtn(Composite btnArea, GridData gridData) {
    Button okBtn = getToolkit().createButton(btnArea, "&OK", SWT.FLAT);
    okBtn.setLayoutData(gridData);
    // Makes OK the shell's default button, so Enter in the shell triggers it.
    getShell().setDefaultButton(okBtn);
    okBtn.addListener(SWT.Selection, listener -> {
      commit(getValue());
      closeEditor(ReturnCode.SUBMIT);
    });
  }
  
  private void createUnbindBtn(Composite btnArea, boolean isVisible) {
    fUnbindBtn = getToolkit().createButton(btnArea, " &Unbind ", SWT.FLAT);
    fUnbindBtn.setLayoutData(new GridData(GridData.BEGINNING, GridData.FILL, true, false));
    setUnbindTooltip("Unbind all the attributes");
    fUnbindBtn.setVisible(isVisible);
    
    fUnbindBtn.addListener(SWT.Selection, listener -> {
      unbindAll();
    });  
  }
 
  protected void createMainComposite() {
    // The panel is a child of this transparent container and uses a two-column grid.
    this.fMainComposite = getToolkit().createComposite(this, SWT.BORDER);
    GridLayout gridLayout = new GridLayout();
    gridLayout.marginWidth = 5;
    gridLayout.marginHeight = 5;
    gridLayout.horizontalSpacing = 3;
    gridLayout.numColumns = 2;
    getMainComposite().setLayout(gridLayout);
    getMainComposite().setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));    
  }

  protected void initEventListeners() {
    // Each resize of this container resets the panel to MAX_WIDTH by its preferred height.
    addListener(SWT.Resize, event -> {      
      if (event.widget instanceof Composite) {        
        Point computeSize = getMainComposite().computeSize(SWT.DEFAULT, SWT.DEFAULT);
        getMainComposite().setSize(MAX_WIDTH, computeSize.y);
      }
    });
    paintTransparentBackground();
    closeEditorIfUserClickOnBackground();
    closeEditorIfUserPressEscape();
    closeEditorIfUserFocusOutOfEditor();
  }
  
  private void paintTransparentBackground() {
    addPaintListener(event -> {
      GC gc = event.gc;
      gc.setBackground(event.display.getSystemColor(SWT.COLOR_BLACK));
      gc.setAlpha(100);
      // Black at alpha 100 over the damaged area draws the dimmed backdrop behind the panel.
      gc.fillRectangle(event.x, event.y, event.width, event.height);
    });
  }
  
  private void closeEditorIfUserClickOnBackground() {
    // SWT delivers MouseDown to the control under the pointer, so only clicks on this container
    // outside the panel reach this listener.
    addListener(SWT.MouseDown, event -> {
      closeEditor(ReturnCode.CANCEL);
    });
  }
  
  private void closeEditorIfUserPressEscape() {
    Listener escapeFilter = event -> {
      if (event.detail == SWT.TRAVERSE_ESCAPE && event.widget instanceof Control
          && (event.widget == this || isDescendantControlOfEditor((Control) event.widget))) {
        closeEditor(ReturnCode.CANCEL);
      }
    };
    // Registered on the Display, so Escape is seen even if a child control handles the traversal;
    // only events from this container or from controls inside the panel close the editor.
    getDisplay().addFilter(SWT.Traverse, escapeFilter);
    addDisposeListener(e -> getDisplay().removeFilter(SWT.Traverse, escapeFilter));
  }

  private void closeEditorIfUserFocusOutOfEditor() {
    // Every FocusIn anywhere on the display passes through this filter until the editor is
    // disposed.
    getDisplay().addFilter(SWT.FocusIn, fFocusControlFilter);
    
    addDisposeListener(e -> {
      getDisplay().removeFilter(SWT.FocusIn, fFocusControlFilter);
    });
  }
  
  private Listener createFocusControlFilter() {
    return event -> {
      if (event.widget instanceof Control) {
        boolean isEditorDescendant = isDescendantControlOfEditor((Control) event.widget);
        // Focus moving to a control outside the panel cancels the editor, unless the modal dialog
        // flag is set.
        if (!isEditorDescendant && !isOpenModalDialog()) {
            closeEditor(ReturnCode.CANCEL);
        }
      }
    };
  }
  
  private boolean isDescendantControlOfEditor(Control paramControl) {
    Control control = paramControl;    
    // The walk stops at the panel, at a Shell, or at the top of the hierarchy. Stopping at a Shell
    // means that a control in another window, such as a dialog, never counts as inside.
    while(control != null && control != getMainComposite() && !(control instanceof Shell)) {
      control = control.getParent();
    }
    
    if (control == getMainComposite()) {
      return true;
    }
    return false;
  }
  
}
