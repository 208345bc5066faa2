/*
 * Supplies cell text and icons for the persistence unit table: column 0 shows the unit name with a
 * unit icon, and column 1 shows its non-JTA data source.
 */
package ch.veltavan.ivy.designer.persistence.ui;

import ch.veltavan.ivy.process.data.persistence.model.Persistence.PersistenceUnit;
import ch.veltavan.swt.icons.IconFactory;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class PersistenceConfigTableLabelProvider extends LabelProvider implements ITableLabelProvider
{
  /**
   * Static, so the icon is fetched once when the class loads and is shared by all instances.
   */
  private static final Image persistenceUnitImage = IconFactory.get().getPersistenceUnit16();

  @Override
  public Image getColumnImage(Object element, int columnIndex)
  {
    if (columnIndex == 0)
    {
      return persistenceUnitImage;
    }
    return null;
  }

  @Override
  public String getColumnText(Object element, int columnIndex)
  {
    if (element instanceof PersistenceUnit unit)
    {
      if (columnIndex == 0)
      {
        return unit.getName();
      }
      else if (columnIndex == 1)
      {
        return unit.getNonJtaDataSource();
      }
    }
    // Elements that are not persistence units, and columns other than 0 and 1, get no text.
    return null;
  }
}
