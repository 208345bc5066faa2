package ch.veltavan.ivy.designer.inscription.ui.activity.database.action;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.db.adapter.DbColumn;
import ch.veltavan.ivy.guiComponents.swt.dialogs.AbstractStructuredContentProvider;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.AbstractSelectableElement;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.ImageProvider;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.StylerProvider;
import ch.veltavan.ivy.process.config.activity.db.DatabaseQueryConfigurator;
import ch.veltavan.ivy.process.model.element.activity.Database;
import ch.veltavan.ivy.process.model.element.activity.value.db.QueryKind;
import ch.veltavan.ivy.process.model.element.activity.value.db.SqlStatement;

import java.util.List;
import java.util.stream.Stream;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

/**
 * Content provider that provides a list of database table columns as filterable
 * items for use in the SelectionDialog.
 */
final class ColumnContentProvider extends AbstractStructuredContentProvider
{
  @Override
  public Object[] getElements(Object inputElement)
  {
    // Any input other than a DatabaseQueryConfigurator yields an empty array, so the dialog shows
    // no columns rather than failing.
    if (inputElement instanceof DatabaseQueryConfigurator configurator)
    {
      return getColumns(configurator)
              .map(ColumnElement::new)
              .toArray(ColumnElement[]::new);
    }
    return new ColumnElement[0];
  }

  /**
   * Only a READ query with an explicit select list narrows the columns. Columns are then matched
   * on their unmodified name against the query's select.
   */
  private static Stream<DbColumn> getColumns(DatabaseQueryConfigurator configurator)
  {
    List<DbColumn> columns = configurator.getColumns();
    // The configurator's element must be a Database activity. Any other element throws
    // ClassCastException here.
    SqlStatement sql = configurator.getElement().getQuery().getSql();
    // for SELECT (*) queries we offer the whole table
    if (sql.getKind() == QueryKind.READ && !sql.isSelectAll())
    {
      // otherwise filter out only the columns which are contained in the query
      return columns.stream()
              .filter(col -> sql.getSelect().contains(col.name()));
    }
    return columns.stream();
  }

  /**
   * SelectionDialog is able to show a list of selectable items that may be
   * filtered.
   */
  static class ColumnElement extends AbstractSelectableElement<DbColumn>
  {
    ColumnElement(DbColumn column)
    {
      super(column);
    }

    @Override
    protected StyledString getStyledText(StylerProvider provider)
    {
      // The label lower-cases the name, but getSimpleName and getId return it unchanged.
      return new StyledString(data.name().toLowerCase())
              .append(' ')
              .append(data.type().name(), provider.getDecorationsStyler());
    }

    @Override
    protected Image getImage(ImageProvider provider)
    {
      return provider.getIconFactory().getTable(Size.SIZE_16);
    }

    @Override
    public String getSimpleName()
    {
      return data.name();
    }

    /**
     * The id is the bare column name, so two columns with the same name share one id.
     */
    @Override
    public String getId()
    {
      return data.name();
    }
  }

}
