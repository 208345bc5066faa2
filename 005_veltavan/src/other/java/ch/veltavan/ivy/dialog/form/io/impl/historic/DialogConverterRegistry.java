/*
 * Gathers every historic form converter into one ordered list, grouped by release line, and lets
 * JsonConverterScenario pick from it for a version span. The static block appends the groups in
 * release order, so the converters keep that order in the combined list. The registry holds no
 * per-call state; each lookup works on the same shared list.
 */
package ch.veltavan.ivy.dialog.form.io.impl.historic;

import ch.veltavan.ivy.dialog.form.io.impl.historic.v113.init.IdConverter;
import ch.veltavan.ivy.dialog.form.io.impl.historic.v113.init.InitConverter;
import ch.veltavan.ivy.dialog.form.io.impl.historic.v120.column.ColumnTypeConverter;
import ch.veltavan.ivy.dialog.form.io.impl.historic.v120.selectitem.SelectItemConverter;
import ch.veltavan.ivy.dialog.form.io.impl.historic.v132.column.ColumnValueConverter;
import ch.veltavan.ivy.dialog.form.io.impl.historic.v132.combobox.ComboboxConverter;
import ch.veltavan.ivy.dialog.form.io.impl.historic.v132.dialog.DialogConverter;
import ch.veltavan.ivy.dialog.form.io.impl.historic.v132.formId.RemoveFormIdConverter;
import ch.veltavan.ivy.dialog.form.io.impl.historic.v132.streamlineProperties.FormPropertyRenameConverter;
import ch.veltavan.ivy.dialog.form.io.impl.historic.v140.schema.SchemaRefConverter;
import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonConverterScenario;
import ch.veltavan.ivy.json.history.JsonVersion;

import java.util.ArrayList;
import java.util.List;

public class DialogConverterRegistry
{
  /**
   * The static block below reads these lists, which works because static initializers run in
   * textual order and these come first.
   */
  private static List<JsonConverter> LE11 = List.of(
          new InitConverter(),
          new IdConverter());
  private static List<JsonConverter> LTS12 = List.of(
          new ColumnTypeConverter());
  private static List<JsonConverter> LE13 = List.of(
          new SelectItemConverter(),
          new DialogConverter(),
          new ComboboxConverter(),
          new ColumnValueConverter(),
          new FormPropertyRenameConverter(),
          new RemoveFormIdConverter(),
          new SchemaRefConverter());
  
  /**
   * Holds LE11, then LTS12, then LE13, each group in its declared order: InitConverter first,
   * SchemaRefConverter last.
   */
  private static final List<JsonConverter> CONVERTERS = new ArrayList<>();
  static
  {
    CONVERTERS.addAll(LE11);
    CONVERTERS.addAll(LTS12);
    CONVERTERS.addAll(LE13);
  }
  
  /**
   * Performs no filtering of its own; the full list and both versions go to
   * JsonConverterScenario.create, whose result is returned as is.
   */
  public static List<JsonConverter> getConverters(JsonVersion current, JsonVersion target)
  {
    return JsonConverterScenario.create(CONVERTERS, current, target);
  }
}
