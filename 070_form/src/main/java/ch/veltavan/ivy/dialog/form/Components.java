/*
 * Feeds the schema Implementations annotation: every registered component class except
 * DataTableColumn, with ComponentImpl as the base type.
 */
package ch.veltavan.ivy.dialog.form;

import ch.veltavan.ivy.dialog.form.component.ComponentImpl;
import ch.veltavan.ivy.dialog.form.component.table.DataTableColumn;

import io.github.axonivy.json.schema.annotations.Implementations;

import java.util.HashSet;
import java.util.Set;

public class Components implements Implementations.TypeReqistry {

  @Override
  public Set<Class<?>> types() {
    // Copies into a new set so the removal below leaves the registry untouched.
    Set<Class<?>> set = new HashSet<>();
    set.addAll(ComponentRegistry.types());
    // data table columns are excluded
    set.remove(DataTableColumn.class);
    return set;
  }

  @Override
  public Class<?> base() {
    return ComponentImpl.class;
  }
}
