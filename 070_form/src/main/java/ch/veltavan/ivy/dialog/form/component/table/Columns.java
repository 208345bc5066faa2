/*
 * Types a table's column list as TableComponent elements, and TableComponents names
 * DataTableColumn as their only implementation, over the ComponentImpl base.
 */
package ch.veltavan.ivy.dialog.form.component.table;

import ch.veltavan.ivy.dialog.form.component.ComponentImpl;

import com.fasterxml.jackson.annotation.JsonFilter;

import io.github.axonivy.json.schema.annotations.Implementations;

import java.util.List;
import java.util.Set;

public interface Columns extends List<Columns.TableComponent> {

  static class TableComponents implements Implementations.TypeReqistry {
    @Override
    public Set<Class<?>> types() {
      return Set.of(DataTableColumn.class);
    }

    @Override
    public Class<?> base() {
      return ComponentImpl.class;
    }
  }

  /**
   * Shares the "component" filter id, so cid is left out of each column's config.
   */
  @Implementations(TableComponents.class)
  @JsonFilter("component")
  public interface TableComponent {}
}
