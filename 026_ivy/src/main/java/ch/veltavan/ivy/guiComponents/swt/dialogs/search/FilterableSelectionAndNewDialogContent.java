/*
 * Builds the table form of the filterable selection content. The super constructor creates the SWT
 * table through createStructuredViewer; configureGuiComponents then gives it a
 * SelectableElementLabelProvider backed by a styler provider and an image provider, plus the
 * caller's content provider. Rows are ordered by each element's compareTo. The class tracks the
 * selected element itself, and a double click ends in elementDoubleClicked.
 */
package ch.veltavan.ivy.guiComponents.swt.dialogs.search;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

/**
 * This base class provides a table of {@link AbstractSelectableElement}s
 * filtered by a text entry field. The content comes from the
 * {@link IStructuredContentProvider} passed to the constructor; the elements
 * are labelled by a {@link SelectableElementLabelProvider}.
 */
public abstract class FilterableSelectionAndNewDialogContent extends FilterableSelectionDialogContent {

  /**
   * Set by a double click and read by a later mouse-up on the table, so elementDoubleClicked runs
   * after the button is released.
   */
  private boolean mouseDoubleClicked = false;
  
  /**
   * Element last reported by the viewer's selection; it stays null until the first selection event
   * and is what getSelectedElement returns.
   */
  private AbstractSelectableElement<?> selection;
  /**
   * Assigned in createStructuredViewer while the super constructor is still running, so it must
   * keep having no initializer: an explicit initializer would run after super() and overwrite the
   * table viewer.
   */
  private TableViewer resultViewer;
  private StylerProvider stylerProvider;
  private ImageProvider imageProvider;
  
  public FilterableSelectionAndNewDialogContent(Composite parent, int style, IStructuredContentProvider contentProvider) {
    super(parent, style);
    // Runs after super() has returned, when resultViewer already exists, so the label and content
    // providers can be attached.
    configureGuiComponents(contentProvider);
  }

  private void configureGuiComponents(IStructuredContentProvider contentProvider) {
    stylerProvider = new StylerProvider(this);
    imageProvider = new ImageProvider(this);
    resultViewer.setLabelProvider(new SelectableElementLabelProvider(stylerProvider, imageProvider));
    resultViewer.setContentProvider(contentProvider);
  }
  
  protected abstract void elementDoubleClicked();
  
  @Override
  public void dispose() {
    // Disposing the image provider releases every image it cached for the rows.
    stylerProvider.dispose();
    imageProvider.dispose();
    super.dispose();
  }

  @Override
  protected String getDetailsText(Object selectedElement) {
    // Every row must be an AbstractSelectableElement; for an EmptyElement this is its own text,
    // for a create-new entry "Creates a new <type>".
    return ((AbstractSelectableElement<?>) selectedElement).getDetailedText(stylerProvider);
  }
  
  @Override
  protected Image getDetailsImage(Object selectedElement) {
    return ((AbstractSelectableElement<?>) selectedElement).getDetailedImage(imageProvider);
  }
  
  @Override
  public ViewerComparator createComparator() {
    // Orders by order weight, then simple name, then id. For example, an EmptyElement (weight 0)
    // sorts before a create-new entry (10), which sorts before ordinary elements (default 100).
    return new SelectableElementComparator();
  }
  
  @Override
  public StructuredViewer createStructuredViewer() {
    Table resultTable = new Table(this, SWT.VIRTUAL | SWT.BORDER | SWT.V_SCROLL);
    resultViewer = new TableViewer(resultTable);
    
    // This only records the double click; the callback waits for the following MouseUp.
    resultTable.addListener(SWT.MouseDoubleClick, event -> mouseDoubleClicked = true); 

    resultTable.addListener(SWT.MouseUp, event -> {
      if (mouseDoubleClicked)
        elementDoubleClicked();
    });
    
    resultTable.addKeyListener(new KeyAdapter() {
      @Override
      public void keyReleased(KeyEvent e) {
        switch (e.keyCode) {
          case SWT.ARROW_DOWN:
            // Table.setSelection(0), called by the filter field's arrow-down handler, does not
            // notify the viewer. So when the key is released with the first row selected, the
            // tracked selection and the details label are updated here.
            if (resultViewer.getTable().isSelected(0)) {
              updateSelection();
              updateDetails(((IStructuredSelection) resultViewer.getSelection()).getFirstElement());
            }
            break;
        }
      }
    });
    
    // Every selection change goes through updateSelection, which keeps the selection field in line
    // with the viewer.
    resultViewer.addSelectionChangedListener(event -> updateSelection());
    
    return resultViewer;
  }
  
  @Override
  public AbstractSelectableElement<?> getSelectedElement() {
    return selection;
  }
  
  private void updateSelection() {
    if (selection != null) {
      resultViewer.refresh(selection);
    }
    // The previous element's row was refreshed above and the new one is refreshed below, so both
    // rows are relabelled.
    selection = (AbstractSelectableElement<?>)  ((IStructuredSelection) resultViewer.getSelection()).getFirstElement();
    resultViewer.refresh(selection);
  }
  
  private static class SelectableElementComparator extends ViewerComparator {
    @Override
    public int compare(Viewer viewer, Object element1, Object element2) {
      return ((AbstractSelectableElement) element1).compareTo((AbstractSelectableElement) element2);
    }
  }
}
