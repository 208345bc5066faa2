/*
 * Edits the name/value properties of a persistence unit in a three-column table: an icon column, a
 * name column and a value column. The superclass drives the viewer through the provide hooks
 * below: column setup, text cell editors, a cell modifier that writes edits onto the Property
 * objects, and a label provider. setProperties binds the properties object and makes its property
 * list the viewer input, and both isStale and shouldRemoveElement read that bound object. New
 * elements, edits and removals are all refused while the modifyable reports that it cannot be
 * modified.
 */
package ch.veltavan.ivy.designer.persistence.ui;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.designer.ui.editor.AbstractModifiableTable;
import ch.veltavan.ivy.designer.ui.editor.IModifyable;
import ch.veltavan.ivy.guiComponents.swt.editors.IPageParent;
import ch.veltavan.ivy.process.data.persistence.model.Persistence;
import ch.veltavan.swt.editors.FastTextCellEditor;
import ch.veltavan.swt.icons.IconFactory;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class PersistenceUnitPropertiesTableEditor extends AbstractModifiableTable<Persistence.PersistenceUnit.Properties.Property> 
{
  private static final String TABLE_HEADER_TEXT_NAME = "Name";
  private static final String TABLE_HEADER_TEXT_VALUE = "Value";

  /**
   * Loaded once when the class is loaded and shared by all instances; it is drawn in column 0 of
   * every row.
   */
  private static Image propertyImage =
      ((Image)IconFactory.get().getPreferences(Size.SIZE_16));

  private final IModifyable modifyable;

  private Persistence.PersistenceUnit.Properties properties;

  /**
   * These titles are also the viewer's column properties, so the 'property' string the cell
   * modifier receives is one of them; the empty first title marks the icon column.
   */
  protected String[] tableColumnsTitles = {"", TABLE_HEADER_TEXT_NAME, TABLE_HEADER_TEXT_VALUE};

  public PersistenceUnitPropertiesTableEditor(IModifyable modifyable, IPageParent pageParent)
  {
    super(pageParent, modifyable, true);
    this.modifyable = modifyable;
  }

  @Override
  protected void provideColumnProperties(Table table, TableViewer tableViewer)
  {
    tableViewer.setColumnProperties(tableColumnsTitles);

    // Widths pair with tableColumnsTitles by index, so a new title needs a width here too or the
    // loop throws ArrayIndexOutOfBoundsException.
    int columnWiths[]= {20, 150, 150};
    for (int i = 0; i < tableColumnsTitles.length; i++) 
    {
      TableColumn column = new TableColumn(table, SWT.NONE);
      column.setText(tableColumnsTitles[i]);
      column.setWidth(columnWiths[i]);
    }
  }

  @Override
  protected CellEditor[] provideCellEditorSettings() 
  {
    // One editor per column in title order; the icon column's editor never opens because canModify
    // rejects its empty property.
    return new CellEditor[]
    {
    new FastTextCellEditor(fTableViewer.getTable()), 
    new FastTextCellEditor(fTableViewer.getTable()), 
    new FastTextCellEditor(fTableViewer.getTable())};
  }

  @Override
  protected ICellModifier provideCellModifiers()
  {
    return new ICellModifier()
    {
      @Override
      public boolean canModify(Object element, String property)
      {
        // Only the icon column has a zero-length property, so it is never editable, whatever the
        // modifyable says.
        if (property.length() <= 0)
        {
          return false;
        }
        return modifyable.canModify();
      }

      @Override
      public Object getValue(Object element, String property)
      {
        Persistence.PersistenceUnit.Properties.Property propertyValue = (Persistence.PersistenceUnit.Properties.Property) element;
        if (TABLE_HEADER_TEXT_NAME.equals(property))
        {
          // A null name becomes "", so the text editor never starts from null and modify compares
          // against "" rather than null.
          return StringUtils.defaultString(propertyValue.getName());
        }
        else if (TABLE_HEADER_TEXT_VALUE.equals(property))
        {
          return StringUtils.defaultString(propertyValue.getValue());
        }
        // The icon column has no editable value.
        return null;
      }

      @Override
      public void modify(Object element, String property, Object value)
      {
        // The viewer can hand over the table Item instead of the model element, so the Property
        // stored as its data is taken out first.
        if (element instanceof Item)
        {
          element = ((Item) element).getData();
        }
        Object oldValue = getValue(element, property);
        // The model is written and the parent marked dirty only on a real change; for example, if
        // a name is null and the user commits "", getValue returns "" and nothing is set.
        if (!value.equals(oldValue))
        {
          Persistence.PersistenceUnit.Properties.Property propertyValue = (Persistence.PersistenceUnit.Properties.Property) element;
          if (TABLE_HEADER_TEXT_NAME.equals(property))
          {
            propertyValue.setName((String)value);
          }
          if (TABLE_HEADER_TEXT_VALUE.equals(property))
          {
            propertyValue.setValue((String)value);
          }
          notifyParentDirty();
        }
        // The row is refreshed even when nothing changed, so it redraws from the model after the
        // editor closes.
        fTableViewer.refresh(element);
      }
    };
  }

  @Override
  protected Persistence.PersistenceUnit.Properties.Property provideNewElement()
  {
    // A read-only editor yields no new element.
    if (!this.modifyable.canModify())
    {
      return null;
    }
    return new Persistence.PersistenceUnit.Properties.Property();
  }

  @Override
  protected ITableLabelProvider provideLabelProvider()
  {
    return new ITableLabelProvider()
    {
      @Override
      public Image getColumnImage(Object element, int columnIndex)
      {
        if (columnIndex == 0)
        {
          return PersistenceUnitPropertiesTableEditor.propertyImage;
        }
        return null;
      }

      @Override
      public String getColumnText(Object element, int columnIndex)
      {
        if (element instanceof Persistence.PersistenceUnit.Properties.Property)
        {
          Persistence.PersistenceUnit.Properties.Property property = (Persistence.PersistenceUnit.Properties.Property) element;
          // The cell text is looked up by the title at columnIndex, so column 0 returns null and
          // shows only the image.
          if (TABLE_HEADER_TEXT_NAME.equals(tableColumnsTitles[columnIndex]))
          {
            return property.getName();
          }
          else if (TABLE_HEADER_TEXT_VALUE.equals(tableColumnsTitles[columnIndex]))
          {
            return property.getValue();
          }
        }
        return null;
      }

      @Override
      public void addListener(ILabelProviderListener listener)
      {
      }

      @Override
      public void dispose()
      {
      }

      @Override
      public boolean isLabelProperty(Object element, String property)
      {
        return false;
      }

      @Override
      public void removeListener(ILabelProviderListener listener)
      {
      }
    };
  }

  /**
   * Must run before isStale or shouldRemoveElement, since both dereference the bound properties
   * object.
   */
  void setProperties(Persistence.PersistenceUnit.Properties properties)
  {
    this.properties = properties;
    setInput(properties.getProperty());
  }

  public Composite createComponent(FormToolkit toolkit, Composite parentGui)
  {
    return super.createComponent(toolkit, parentGui, tableColumnsTitles);
  }

  /**
   * The table is not stale when its input has as many entries as the bound list and every one of
   * them is in it, using Property equality; for example, an input of [a, b] against a bound list
   * of [a, b, c] fails the size check and is stale.
   */
  public boolean isStale()
  {
    List<Persistence.PersistenceUnit.Properties.Property> currentProperties = getProperties();
      if (currentProperties.size() ==PersistenceUnitPropertiesTableEditor.this.properties.getProperty().size()
          && PersistenceUnitPropertiesTableEditor.this.properties.getProperty().containsAll(currentProperties))
      {
        return false;
      }
      return true;
  }

  @SuppressWarnings("unchecked")
  private List<Persistence.PersistenceUnit.Properties.Property> getProperties()
  {
    // The unchecked cast holds because setProperties sets the input to the property list.
    return (List<Persistence.PersistenceUnit.Properties.Property>)getInput();
  }

  @Override
  protected boolean shouldRemoveElement(Persistence.PersistenceUnit.Properties.Property element, int index)
  {
    if (modifyable.canModify())
    {
      // The element is removed from the bound list before the superclass is told to drop it from
      // the table.
      properties.getProperty().remove(element);
      return true;
    }
    return false;
  }
}
