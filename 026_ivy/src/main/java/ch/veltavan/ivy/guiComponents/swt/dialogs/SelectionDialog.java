/*
 * Shows a modal list of elements under a text field that narrows the list as the user types, and
 * returns the element chosen. Callers go through the nested Builder. It sets size and shell style
 * before create(), because configureShell reads them while the shell is built. It sets title,
 * label provider and input after create(), because the table exists only once createContents has
 * run. A selection listener keeps selectedElement current, and open returns it unless the dialog
 * ended with the cancel code.
 */
package ch.veltavan.ivy.guiComponents.swt.dialogs;

import ch.veltavan.util.StringUtil;

import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SelectionDialog<T> extends Window
{
  private TableViewer elementList;
  private Text filterText;
  /**
   * Defaults used by configureShell when the Builder gives no positive width and hight; changing
   * them after create() no longer affects the shell.
   */
  private int dialogWidth = 300;
  private int dialogHight = 200;
  /**
   * Cache of the last filter string, so a key release that leaves the text unchanged does not
   * rebuild the pattern.
   */
  private String lastFilterString;
  private Pattern lastFilterPattern;
  /**
   * Last element selected in the table, read by Builder.open after the dialog closes; stays null
   * if nothing was ever selected.
   */
  private T selectedElement;

  private SelectionDialog(Shell parent)
  {
    super(parent);
  }

  @Override
  protected void configureShell(Shell newShell)
  {
    super.configureShell(newShell);
    newShell.setText("Select an element");
    newShell.setSize(dialogWidth, dialogHight);
  }
  
  @Override
  protected Control createContents(Composite parent)
  {
    GridLayout layout = new GridLayout();
    layout.horizontalSpacing = 0;
    parent.setLayout(layout);

    createTextFilter(parent);
    createElementList(parent);

    // The pattern must exist before the table gets any input, since the viewer filter reads
    // lastFilterPattern without a null check.
    updateFilterPattern();
    selectFirstElement();
    filterText.setFocus();
    return parent;
  }

  private void createElementList(Composite parent)
  {
    elementList = new TableViewer(parent);
    elementList.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    elementList.setContentProvider(new ArrayContentProvider());

    elementList.addFilter(new ViewerFilter()
    {
      @Override
      public boolean select(Viewer viewer, Object parentElement, Object element)
      {
        // Matching uses toString(), not the label provider, so a label provider changes what is
        // shown but not what the filter text is tested against.
        String elementString = element.toString();
        return lastFilterPattern.matcher(elementString).matches();
      }
    });

    elementList.addSelectionChangedListener(new ISelectionChangedListener()
    {
      @SuppressWarnings("unchecked")
      @Override
      public void selectionChanged(SelectionChangedEvent event)
      {
        selectedElement = (T) ((IStructuredSelection) event.getSelection()).getFirstElement();
      }
    });

    // Double-click and Return both end the dialog through close(), which keeps the Window's OK
    // return code, so the selection counts as chosen rather than cancelled.
    elementList.addDoubleClickListener(event -> close());
    elementList.getTable().addTraverseListener(e -> {
      if (e.detail == SWT.TRAVERSE_RETURN)
      {
        close();
      }
    });
  }
  
  private void createTextFilter(Composite parent)
  {
    filterText = new Text(parent, SWT.BORDER);
    filterText.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
    filterText.addKeyListener(new KeyAdapter()
    {
      @Override
      public void keyPressed(KeyEvent e)
      {
        // Down arrow moves keyboard focus from the text field to the table with the first visible
        // row selected; doit is cleared so the key has no further effect in the text field.
        if (e.keyCode == SWT.ARROW_DOWN)
        {
          selectFirstElement();
          elementList.getTable().setFocus();
          e.doit = false;
        }
      }
      
      @Override
      public void keyReleased(KeyEvent e)
      {
        // Runs on every key release, even for keys that leave the text unchanged; then only the
        // refresh repeats.
        updateFilterPattern();
        elementList.refresh();
        e.doit = false;
      }
    });
  }

  private void updateFilterPattern()
  {
    // leading wildcard so the filter text may match anywhere in the element
    String text = "*" + filterText.getText();
    if (text.equals(lastFilterString))
    {
      return;
    }
    lastFilterString = text;
    lastFilterPattern = StringUtil.convertSearchStringToRegExPattern(lastFilterString);
  }

  private void setElements(List<T> elements)
  {
    elementList.setInput(elements);
  }

  private void setDialogSize(int width, int hight)
  {
    this.dialogWidth = width;
    this.dialogHight = hight;
  }
  
  private void selectFirstElement()
  {
    // Index 0 is the first row left after filtering; when no row is visible the selection stays as
    // it was.
    Object element = elementList.getElementAt(0);
    if (element != null)
    {
      elementList.setSelection(new StructuredSelection(element));
    }
  }

  public static class Builder<T>
  {
    /**
     * A shellStyle of -1 keeps the Window's default style. Size is applied only when both width
     * and hight are above zero, e.g. setSize(400, 0) keeps 300 by 200.
     */
    private int shellStyle = -1;
    private String title = null;
    private boolean openAtMousePosition;
    private List <T> elements = null;
    private ILabelProvider labelProvider;
    private int width = 0;
    private int hight = 0;

    public Builder<T> setShellStyle(int shellStyle)
    {
      this.shellStyle = shellStyle;
      return this;
    }

    public Builder<T> setTitle(String title)
    {
      this.title = title;
      return this;
    }

    public Builder<T> setSize(int width, int hight)
    {
      this.width = width;
      this.hight = hight;
      return this;
    }

    public Builder<T> setOpenAtMousePosition(boolean openAtMousePosition)
    {
      this.openAtMousePosition = openAtMousePosition;
      return this;
    }
    
    public Builder<T> setElements (List<T> elements)
    {
      this.elements = elements;
      return this;
    }

    public Builder<T> setLabelProvider(ILabelProvider labelProvider)
    {
      this.labelProvider = labelProvider;
      return this;
    }
    
    public T open(Shell parentShell)
    {
      SelectionDialog<T> dialog = new SelectionDialog<>(parentShell);
      if (shellStyle > -1)
      {
        dialog.setShellStyle(shellStyle);
      }
      if (width > 0 && hight > 0)
      {
        dialog.setDialogSize(width, hight);
      }
      dialog.create();
      if (title != null)
      {
        dialog.getShell().setText(title);
      }
      if (labelProvider != null)
      {
        dialog.elementList.setLabelProvider(labelProvider);
      }
      if (openAtMousePosition)
      {
        dialog.getShell().setLocation(Display.getCurrent().getCursorLocation());
      }
      if (elements != null)
      {
        dialog.setElements(elements);
      }
      dialog.setBlockOnOpen(true);
      int dialogResult = dialog.open();
      // Null on cancel; otherwise the last selected element, which is also null if the list was
      // empty or nothing was selected.
      return dialogResult == IDialogConstants.CANCEL_ID ? null : dialog.selectedElement;
    }
  }
}
