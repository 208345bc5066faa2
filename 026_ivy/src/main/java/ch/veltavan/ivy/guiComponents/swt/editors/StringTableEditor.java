/*
 * Edits table rows that are String arrays, with one array slot per column, matched to columns by
 * column title. Each column gets a text cell editor. The cell modifier reads and writes the slot
 * whose column title equals the viewer's property and records the value it hands to the editor.
 * Every write marks the parent page dirty. New rows come from an input dialog whose answer fills
 * slot 0, and columns past the end of a row's array show as empty.
 */
package ch.veltavan.ivy.guiComponents.swt.editors;

import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.swt.editors.FastTextCellEditor;
import ch.veltavan.swt.wizard.CommonWizards;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Item;

public class StringTableEditor extends TableEditorAbstract<String[]>
{
  /**
   * Text last handed to a cell editor by getValue, with null turned into "". It stays null until
   * the first edit starts, and subclasses read it through getLastEditedFieldInitValue.
   */
  private String fLastEditedFieldInitValue = null;

  public StringTableEditor(IPageParent formPart, int maxEntries, boolean showTableButtons)
  {
    super(formPart, maxEntries, showTableButtons);
  }

  @Override
  protected CellEditor[] provideCellEditorSettings()
  {
    // One editor per column, indexed like fTitlesOfTableColumns, which createComponent sets before
    // calling this; the viewer pairs editors with column properties by index.
    CellEditor[] myCellEditors = new CellEditor[fTitlesOfTableColumns.length];
    for (int i = 0; i < fTitlesOfTableColumns.length; i++)
    {
      myCellEditors[i] = new FastTextCellEditor(fTableViewer.getTable());
    }
    return myCellEditors;
  }

  @Override
  protected ICellModifier provideCellModifiers()
  {
    ICellModifier returnValue = new ICellModifier()
    {
      @Override
      public boolean canModify(Object element, String property)
      {
        // Returning true for every cell makes addElement start editing the first column of a newly
        // added row.
        return true;
      }

      @Override
      public Object getValue(Object element, String property)
      {
        String[] listElement = (String[]) element;
        // Only columns present both in the titles and in the row are searched, so a short row
        // cannot be indexed out of range; e.g. 3 titles and a 2-slot row search indexes 0 and 1,
        // and the third column yields null.
        int maxColumns = fTitlesOfTableColumns.length;
        if (listElement.length < maxColumns)
        {
          maxColumns = listElement.length;
        }
        for (int i = 0; i < maxColumns; i++)
        {
          if (fTitlesOfTableColumns[i].equals(property))
          {
            // Null slots become "" so the text editor always receives a string.
            fLastEditedFieldInitValue = (listElement[i] != null) ? listElement[i] : "";
            return fLastEditedFieldInitValue;
          }
        }
        return null;
      }

      @Override
      public void modify(Object element, String property, Object value)
      {
        // The viewer may pass the table Item rather than the row; the Item's data is the row
        // array.
        if (element instanceof Item)
        {
          element = ((Item) element).getData();
        }
        String[] listElement = (String[]) element;
        int maxColumns = fTitlesOfTableColumns.length;
        if (listElement.length < maxColumns)
        {
          maxColumns = listElement.length;
        }
        for (int i = 0; i < maxColumns; i++)
        {
          // There is no break, so every column whose title equals the property is written, and
          // duplicate titles all receive the value.
          if (fTitlesOfTableColumns[i].equals(property))
          {
            listElement[i] = (String) value;
          }
        }
        // The page is marked dirty on every call, whether or not a slot matched; only this row is
        // then redrawn.
        notifyParentDirty();
        fTableViewer.refresh(listElement);
      }
    };
    return returnValue;
  }

  @Override
  protected String[] provideNewElement()
  {
    String newName = CommonWizards.openInputDialog(fParentGUI.getShell(),
            "Add ...",
            "New table entry",
            "Element",
            "Enter name of a new element",
            CommonFormats.JAVA_IDENTIFIER_NO_KEYWORD);
    
    // A null answer abandons the add; the base class's Add handler skips null elements.
    if (newName == null)
    {
      return null;
    }
    
    // Sized to the column count so every column has a slot; slots after 0 stay null until edited,
    // and getValue shows them as "".
    String[] returnValue = new String[fTitlesOfTableColumns.length];
    returnValue[0] = newName;
    return returnValue;
  }

  @Override
  protected ITableLabelProvider provideLabelProvider()
  {
    return new ITableLabelProvider()
    {
      @Override
      public Image getColumnImage(Object element, int columnIndex)
      {
        return null;
      }

      @Override
      public String getColumnText(Object element, int columnIndex)
      {
        String[] paramDescr = (String[]) element;
        // Bounded by both the title count and the row length so a short row renders blank cells.
        if (columnIndex < fTitlesOfTableColumns.length && columnIndex < paramDescr.length)
        {
          return paramDescr[columnIndex];
        }
        return "";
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
   * @return Returns the fLastEditedFieldInitValue.
   */
  protected String getLastEditedFieldInitValue()
  {
    return fLastEditedFieldInitValue;
  }
}
