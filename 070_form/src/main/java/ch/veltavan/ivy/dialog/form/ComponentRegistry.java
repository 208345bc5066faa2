/*
 * Central table of supported component classes, each mapped to its no-argument constructor and
 * filled once in the static block. types exposes the registered classes, ofSimpleName finds one by
 * its exact simple class name, and create builds a new instance from that name. Components derives
 * the schema type list from types, so registering a class here also adds it there unless it is
 * removed.
 */
package ch.veltavan.ivy.dialog.form;

import ch.veltavan.ivy.dialog.form.Form.Component;
import ch.veltavan.ivy.dialog.form.component.Composite;
import ch.veltavan.ivy.dialog.form.component.action.Button;
import ch.veltavan.ivy.dialog.form.component.action.Link;
import ch.veltavan.ivy.dialog.form.component.input.Checkbox;
import ch.veltavan.ivy.dialog.form.component.input.Combobox;
import ch.veltavan.ivy.dialog.form.component.input.DatePicker;
import ch.veltavan.ivy.dialog.form.component.input.Input;
import ch.veltavan.ivy.dialog.form.component.input.Radio;
import ch.veltavan.ivy.dialog.form.component.input.Select;
import ch.veltavan.ivy.dialog.form.component.input.Textarea;
import ch.veltavan.ivy.dialog.form.component.output.Text;
import ch.veltavan.ivy.dialog.form.component.structure.Dialog;
import ch.veltavan.ivy.dialog.form.component.structure.Fieldset;
import ch.veltavan.ivy.dialog.form.component.structure.Layout;
import ch.veltavan.ivy.dialog.form.component.structure.Panel;
import ch.veltavan.ivy.dialog.form.component.table.DataTable;
import ch.veltavan.ivy.dialog.form.component.table.DataTableColumn;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;

public class ComponentRegistry {

  /**
   * A HashMap, so iteration order of types is unspecified; lookups that must be stable should not
   * depend on it.
   */
  private static final Map<Class<? extends Component>, Supplier<Component>> TYPES = new HashMap<>();
  static {
    TYPES.put(Button.class, Button::new);
    TYPES.put(Input.class, Input::new);
    TYPES.put(Link.class, Link::new);
    TYPES.put(Text.class, Text::new);
    TYPES.put(Checkbox.class, Checkbox::new);
    TYPES.put(Select.class, Select::new);
    TYPES.put(Combobox.class, Combobox::new);
    TYPES.put(Radio.class, Radio::new);
    TYPES.put(DatePicker.class, DatePicker::new);
    TYPES.put(Textarea.class, Textarea::new);
    TYPES.put(Composite.class, Composite::new);
    TYPES.put(DataTable.class, DataTable::new);
    // structuring components
    TYPES.put(Layout.class, Layout::new);
    TYPES.put(Dialog.class, Dialog::new);
    TYPES.put(Fieldset.class, Fieldset::new);
    TYPES.put(Panel.class, Panel::new);
    // data table
    TYPES.put(DataTableColumn.class, DataTableColumn::new);
  }

  public static Set<Class<? extends Component>> types() {
    // Returns the map's own live key set, not a copy; removing from it would drop the entry from
    // the registry, which is why Components copies it first.
    return TYPES.keySet();
  }

  public static Optional<Class<? extends Component>> ofSimpleName(String simpleName) {
    // Linear scan with a case-sensitive match; "panel" finds nothing while "Panel" finds Panel. A
    // null name throws NullPointerException from equals. Each registered simple name is distinct,
    // so findAny has one possible result.
    return types().stream().filter(type -> simpleName.equals(type.getSimpleName())).findAny();
  }

  /**
   * Each call returns a fresh instance; an unknown name throws IllegalArgumentException naming the
   * type.
   */
  public static Component create(String simpleName) {
    Class<? extends Component> type = ComponentRegistry.ofSimpleName(simpleName)
      .orElseThrow(() -> new IllegalArgumentException("Unsupported type " + simpleName));

    // The lookup cannot miss, because the class came from the map's own key set.
    return TYPES.get(type).get();
  }
}
