/*
 * Abstract base for one titled, single-column table that lists elements of a user dialog
 * descriptor, such as start methods or methods. Subclasses supply the rows through getListContent,
 * which the inner content provider calls on every viewer refresh. The input object itself is never
 * read. createComponent creates the viewer, so it must run before setInput, setSelection or
 * updateGui. Whether the owning part's model was immutable at construction decides only the title
 * label's colour.
 */
package ch.veltavan.ivy.designer.dialog.ui.interfaceeditor;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.dialog.configuration.IUserDialogDescriptor;
import ch.veltavan.ivy.dialog.configuration.iface.IUdBaseDesc;
import ch.veltavan.ivy.dialog.configuration.iface.IUdMethodDesc;
import ch.veltavan.ivy.guiComponents.swt.viewers.ToolTipTableColumnLabelProvider;
import ch.veltavan.ivy.guiComponents.swt.viewers.ToolTipTableViewer;
import ch.veltavan.swt.icons.IconFactory;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public abstract class SectionElementList
{

  private IManagedForm fManagedForm;
  private UserDialogInterfacePart fMasterSectionPart;
  private ToolTipTableViewer fTableViewer;
  private boolean fIsEditable;

  public SectionElementList(UserDialogInterfacePart formPart, IManagedForm managedForm)
  {
    fManagedForm = managedForm;
    fMasterSectionPart = formPart;

    // Read once, so a later change to the model's immutability does not recolour the label.
    fIsEditable = !fMasterSectionPart.isImmutable();
  }

  /**
   * Builds a two-column grid in which the title spans both columns. Below it, the table sits in
   * the first column and an empty button group in the second. The new composite is returned.
   */
  public Composite createComponent(Composite parentParent, String title)
  {
    FormToolkit toolkit = fManagedForm.getToolkit();

    Composite parent = toolkit.createComposite(parentParent);
    GridLayout layout = new GridLayout(2, false);
    layout.marginWidth = 1;

    parent.setLayout(layout);
    parent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

    Label label = toolkit.createLabel(parent, title);
    // Uses colour keys of the forms toolkit: the title colour when editable and the border colour
    // when read-only.
    String labelColor = fIsEditable ? "org.eclipse.ui.forms.TITLE" : "org.eclipse.ui.forms.BORDER";
    label.setForeground(toolkit.getColors().getColor(labelColor));
    GridData gd = new GridData();
    gd.horizontalSpan = 2;
    label.setLayoutData(gd);

    final Table table = toolkit.createTable(parent, SWT.FLAT | SWT.H_SCROLL | SWT.V_SCROLL);
    final TableColumn column = new TableColumn(table, SWT.NONE);
    // TODO: Add a sorter direction indicator.
    table.addControlListener(new ControlAdapter()
    {
      @Override
      public void controlResized(ControlEvent e)
      {
        // TODO: Use a table layout
        Point size = table.getSize();
        // The one column tracks the table width less 25 pixels, so a table 225 pixels wide gives a
        // 200-pixel column.
        column.setWidth(size.x - 25);
      }
    });

    toolkit.adapt(table, true, true);
    gd = new GridData(SWT.FILL, SWT.FILL, true, true);
    // Asks for a preferred width of 200 pixels, while the fill flags still let the table grow with
    // the parent.
    gd.widthHint = 200;
    table.setLayoutData(gd);

    // Create the viewer.
    fTableViewer = new ToolTipTableViewer(table);
    // The content provider ignores the viewer input and always asks the subclass for the current
    // rows.
    fTableViewer.setContentProvider(new TreeContentProvider());
    fTableViewer.setColumnProperties(new String[] { "DATA" });
    // The default ViewerComparator sorts rows by the text the label provider returns.
    fTableViewer.setComparator(new ViewerComparator());
    
    // The icon is looked up once here and shared by every row that shows it.
    final Image startMethodImage = IconFactory.get(parentParent.getDisplay()).getMediaPlayGreen(Size.SIZE_16);
    fTableViewer.setLabelProvider(new ToolTipTableColumnLabelProvider()
    {

      @Override
      public String getColumnText(Object element, int columnIndex)
      {
        // An element that is not an IUdBaseDesc shows as an empty cell instead of failing.
        return element instanceof IUdBaseDesc ? ((IUdBaseDesc)element).getDisplayString() : "";
      }
      
      @Override
      public String getToolTipText(Object element, int columnIndex)
      {
        return "";
      }

      @Override
      public Image getColumnImage(Object element, int columnIndex)
      {
        // Only descriptors flagged as start methods get the icon; every other row has no image.
        if (element instanceof IUdMethodDesc && ((IUdMethodDesc)element).isStartMethod())
        {
          return startMethodImage;
        }
        return null;
      }
      
    });

    // Add a table button group
    Composite buttonGroup = toolkit.createComposite(parent);
    buttonGroup.setLayoutData(new GridData());
    TableWrapLayout groupLayout = new TableWrapLayout();
    groupLayout.bottomMargin = 0;
    groupLayout.topMargin = 0;
    groupLayout.rightMargin = 0;
    groupLayout.leftMargin = 0;
    buttonGroup.setLayout(groupLayout);

    toolkit.paintBordersFor(parent);
    toolkit.paintBordersFor(parentParent);

    return parent;
  }

  public abstract Object[] getListContent();

  public void setSelection(SectionElementList section, ISelection selection)
  {
    // Skips the list that raised the selection, so its own selection is not reapplied. The call
    // reveals the item by scrolling it into view.
    if (!equals(section))
    {
      fTableViewer.setSelection(selection, true);
    }
  }

  public void setInput(IUserDialogDescriptor model)
  {
    // Setting the input makes the viewer fetch rows again through the content provider.
    fTableViewer.setInput(model);
  }

  public void updateGui()
  {
    fTableViewer.refresh();
  }

  public class TreeContentProvider implements IStructuredContentProvider
  {
    @Override
    public Object[] getElements(Object inputElement)
    {
      Object[] listContent = getListContent();

      // A null from the subclass becomes an empty array, so the table shows no rows instead of
      // failing.
      if (listContent != null)
      {
        return listContent;
      }
      return new Object[0];
    }

    @Override
    public void dispose()
    {
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
    {
    }
  }
}
