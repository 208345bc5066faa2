/*
 * Edits a user's additional properties in a two-column name and value table built on the
 * modifiable table base. setUser binds the user and makes its property list the table input. New
 * entries come from a name prompt and are added to the user. Edits change only the value column
 * and mark the parent dirty, and removal deletes the property from the user. isStale compares the
 * table's input list with the user's current list, and every change is refused while the
 * modifyable disallows it.
 */
package ch.veltavan.ivy.designer.user.ui;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.designer.ui.editor.AbstractModifiableTable;
import ch.veltavan.ivy.designer.ui.editor.IModifyable;
import ch.veltavan.ivy.guiComponents.swt.editors.IPageParent;
import ch.veltavan.ivy.user.IAdditionalProperty;
import ch.veltavan.ivy.user.IUser;
import ch.veltavan.ivy.user.InvalidPropertyNameException;
import ch.veltavan.swt.dialogs.SwtCommonDialogs;
import ch.veltavan.swt.editors.FastTextCellEditor;
import ch.veltavan.swt.icons.IconFactory;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Composite that offers a table containing the user's additional properties.
 * 
 */
public class UserAdditionalPropertiesTableEditor extends AbstractModifiableTable<IAdditionalProperty>
{

  private final IModifyable fModifyable;

  /**
   * Set by setUser; provideNewElement, shouldRemoveElement and isStale all dereference it, so
   * setUser must run before them.
   */
  private IUser fUser;
  private static final String TABLE_HEADER_TEXT_NAME = "Name";
  private static final String TABLE_HEADER_TEXT_VALUE = "Value";

  /**
   * Column order for creating the table and for mapping a column index to its text; canModify
   * compares the cell property with the value title, so editing needs these titles as column
   * properties.
   */
  protected String[] fTableColumnTitles = new String[] {TABLE_HEADER_TEXT_NAME, TABLE_HEADER_TEXT_VALUE};
  
  /**
   * @param modifyable the check to decide if the GUI callbacks should create a
   * modifying action.
   * @param pageParent the page parent that hosts the editor part
   */
  public UserAdditionalPropertiesTableEditor(IModifyable modifyable, IPageParent pageParent)
  {
    super(pageParent, modifyable, true);
    fModifyable = modifyable;
  }

  @Override
  protected CellEditor[] provideCellEditorSettings()
  {
    // One text cell editor per column, in title order; the name editor never opens because
    // canModify rejects that column.
    return new CellEditor[] {new FastTextCellEditor(fTableViewer.getTable()), new FastTextCellEditor(fTableViewer.getTable())};
  }

  @Override
  protected ICellModifier provideCellModifiers()
  {
    return new ICellModifier()
    {
      @Override
      public boolean canModify(Object element, String property)
      {
        // Only the value column is editable, and only while modification is allowed, so names stay
        // fixed once created.
        if (TABLE_HEADER_TEXT_VALUE.equals(property) && fModifyable.canModify())
        {
          return true;
        }
        return false;
      }

      @Override
      public Object getValue(Object element, String property)
      {
        IAdditionalProperty additionalProperty = (IAdditionalProperty)element;
        if (TABLE_HEADER_TEXT_VALUE.equals(property)) {
          // A missing value reaches the cell editor as an empty string, not null.
          return StringUtils.defaultString(additionalProperty.getValue());
        }
        return null;
      }

      @Override
      public void modify(Object element, String property, Object value)
      {
        // The viewer may pass the table item instead of the element; its data holds the property.
        if (element instanceof Item)
        {
          element = ((Item) element).getData();
        }

        IAdditionalProperty additionalProperty = (IAdditionalProperty)element;
        if (TABLE_HEADER_TEXT_VALUE.equals(property))
        {
          additionalProperty.setValue((String) value);
        }
        // After each modify call the parent is marked dirty and only the changed row is redrawn.
        notifyParentDirty();

        fTableViewer.refresh(additionalProperty);
      }
    };
  }

  @Override
  protected IAdditionalProperty provideNewElement()
  {
    // Returning null tells the base that no element was created.
    if (!fModifyable.canModify())
    {
      return null;
    }
    String name = SwtCommonDialogs.openInputDialog(getCreatedComponent().getShell(), "New additional property", "Please enter a name for the additional property:", "");
    // The prompt repeats, prefilled with the last entry, while the name is blank or already used;
    // cancel returns null and ends the loop. Entering an existing name, for example, reopens the
    // dialog showing that name.
    while (name != null && (name.trim().length() == 0 || checkPropertyNameExists(name)))
    {
      name = SwtCommonDialogs.openInputDialog(getCreatedComponent().getShell(),
          "Property name is not valid", "The property name must not be empty and there must be no other property with the same name. Please enter a new property name:", name);
    }
    if (name != null)
    {
      // The property is created by the user and then added to the user's list; the same object is
      // returned to the base table.
      IAdditionalProperty prop = fUser.createNewAdditionalProperty(name);
      try
      {
        fUser.addAdditionalProperty(prop);
      }
      catch (InvalidPropertyNameException ex)
      {
        // If the user rejects the name, a bug dialog shows the exception and the property is still
        // returned.
        SwtCommonDialogs.openBugDialog(this.getCreatedComponent(), ex);
      }
      return prop;
    }
    return null;
  }

  @Override
  protected ITableLabelProvider provideLabelProvider()
  {
    return new ITableLabelProvider()
    {

      @Override
      public Image getColumnImage(Object element, int columnIndex)
      {
        if (columnIndex == 0) {
          // Column 0 shows a preferences icon; the value column has none.
          return (Image) IconFactory.get().getPreferences(Size.SIZE_16);
        }
        return null;
      }

      @Override
      public String getColumnText(Object element, int columnIndex)
      {
        if (element instanceof IAdditionalProperty)
        {
          IAdditionalProperty property = (IAdditionalProperty)element;
          // The column index is looked up in the title array, so the text follows the title order
          // rather than fixed indices.
          if (TABLE_HEADER_TEXT_NAME.equals(fTableColumnTitles[columnIndex]))
          {
            return property.getName();
          }
          else if (TABLE_HEADER_TEXT_VALUE.equals(fTableColumnTitles[columnIndex]))
          {
            return property.getValue();
          }
        }
        return null;
      }

      @Override
      public void addListener(ILabelProviderListener listener)
      {
        // NOOP
      }

      @Override
      public void dispose()
      {
        // NOOP
      }

      @Override
      public boolean isLabelProperty(Object element, String property)
      {
        // Returning false means property changes never relabel a row by themselves; modify
        // refreshes the row itself.
        return false;
      }

      @Override
      public void removeListener(ILabelProviderListener listener)
      {
        // NOOP
      }
    };
  }

  void setUser(IUser user)
  {
    fUser = user;
    // The user's property list becomes the input, which getAdditionalProperties reads back through
    // getInput.
    setInput(user.getAdditionalProperties());
  }
  public Composite createComponent(FormToolkit toolkit, Composite parentGui)
  {
    // Hands the fixed titles to the base, which creates the columns from them.
    return super.createComponent(toolkit, parentGui, fTableColumnTitles);
  }

  private boolean checkPropertyNameExists(String propertyName)
  {
    // Checks names in the current table input with exact, case-sensitive equality, so "Age" and
    // "age" can both exist.
    List<IAdditionalProperty> properties = getAdditionalProperties();
    for (IAdditionalProperty prop : properties)
    {
      if (prop.getName().equals(propertyName))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Check if current user interface configuration of the editor is dirty
   * compared to the model
   *
   * @return true if editor is stale
   */
  public boolean isStale()
  {
    List<IAdditionalProperty> currentProperties = getAdditionalProperties();
    // Stale when the sizes differ, or when they are equal but the user's list lacks some table
    // entry; two entries against two with one replaced is stale.
    if (currentProperties.size() == (fUser.getAdditionalProperties().size()))
    {
      if (!fUser.getAdditionalProperties().containsAll(currentProperties))
      {
        return true;
      }
    }
    else
    {
      return true;
    }
    return false;
  }

  @SuppressWarnings("unchecked") // this is designed as input source
  private List<IAdditionalProperty> getAdditionalProperties()
  {
    // The unchecked cast holds because setUser sets the input to the user's property list.
    return (List<IAdditionalProperty>) getInput();
  }

  @Override
  protected boolean shouldRemoveElement(IAdditionalProperty element, int index)
  {
    // Removes the property from the user and returns true so the base drops the row; when
    // modification is not allowed, false keeps the row.
    if (fModifyable.canModify())
    {
      fUser.removeAdditionalProperty(element);
      return true;
    }
    return false;
  }
}
