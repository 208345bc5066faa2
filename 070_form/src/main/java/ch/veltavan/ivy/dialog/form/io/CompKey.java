/*
 * Holds the JSON property names that the form reader, writer and default reducer look up. The
 * top-level keys shape each serialized component as an outer object with cid, type and config.
 * Config holds the component's own properties and, for containers, the nested components and
 * buttons arrays. The nested interfaces group the property names of single component types, and
 * Generic holds the shared layout and validation flags.
 */
package ch.veltavan.ivy.dialog.form.io;

public interface CompKey {
  /**
   * Its value is the simple class name of the component, which the reader resolves through
   * ComponentRegistry.
   */
  String TYPE = "type";
  String CONFIG = "config";
  String CID = "cid";
  String ID = "id";
  /**
   * Child arrays sit inside a component's config and are read separately from the component
   * itself.
   */
  String COMPONENTS = "components";
  String BUTTONS = "buttons";

  interface Textarea {
    String LABEL = "label";
    String VALUE = "value";
    String ROWS = "rows";
  }
  interface Text {
    String CONTENT = "content";
  }
  interface TableColumn {
    String VALUE = "value";
    String HEADER = "header";
    String VISIBLE = "visible";
  }
  interface Table {
    String VALUE = "value";
    String MAX_ROWS = "maxRows";
  }
  interface Select {
    String LABEL = "label";
    String VALUE = "value";
    String DYNAMIC_ITEMS_LIST = "dynamicItemsList";
    String DYNAMIC_ITEMS_LABEL = "dynamicItemsLabel";
    String DYNAMIC_ITEMS_VALUE = "dynamicItemsValue";
    String STATIC_ITEMS_LIST = "staticItems";
  }
  interface Radio {
    String LABEL = "label";
    String VALUE = "value";
  }
  interface Panel {
    String TITLE = "title";
  }
  interface Link {
    String NAME = "name";
    String HREF = "href";
  }
  interface Input {
    String LABEL = "label";
    String VALUE = "value";
    String DECIMAL_PLACES = "decimalPlaces";
    String SYMBOL = "symbol";
  }
  interface Generic {
    String LG_SPAN = "lgSpan";
    String MD_SPAN = "mdSpan";
    String VISIBLE = "visible";
    String DISABLED = "disabled";
    String REQUIRED = "required";
    String REQUIRED_MSG = "requiredMessage";
  }
  interface Fieldset {
    String LEGEND = "legend";
  }
  interface DatePicker {
    String LABEL = "label";
    String VALUE = "value";
    String DATE_PATTERN = "datePattern";
    String TIME_PATTERN = "timePattern";
  }
  interface Composite {
    String NAME = "name";
    String START_METHOD = "startMethod";
    String PARAMS = "parameters";
  }
  interface Combobox {
    String LABEL = "label";
    String VALUE = "value";
    String ITEMVALUE = "itemValue";
    String ITEMLABEL = "itemLabel";
    String COMPLETE_METHOD = "completeMethod";
  }
  interface Checkbox {
    String LABEL = "label";
    String SELECTED = "selected";
  }
  interface Button {
    String NAME = "name";
    String ACTION = "action";
  }
}
