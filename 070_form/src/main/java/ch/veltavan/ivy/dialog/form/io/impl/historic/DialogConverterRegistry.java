/*
 * Gathers every form JSON converter into one ordered list and passes it to JsonConverterScenario
 * together with a current and a target version, which picks the converters to run. The list is
 * built once, when the class loads, by appending the LE11, LTS12 and LE13 groups in that order.
 * Each converter reports its own version, and which of them are chosen is decided by the scenario,
 * not here.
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
import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonConverterScenario;
import ch.veltavan.ivy.json.history.JsonVersion;

import java.util.ArrayList;
import java.util.List;

public class DialogConverterRegistry {

  private static List<JsonConverter> LE11 = List.of(
    new InitConverter(),
    new IdConverter()
  );

  private static List<JsonConverter> LTS12 = List.of (
    new ColumnTypeConverter()
  );

  private static List<JsonConverter> LE13 = List.of(
    new SelectItemConverter(),
    new DialogConverter(),
    new ComboboxConverter(),
    new ColumnValueConverter(),
    new FormPropertyRenameConverter(),
    new RemoveFormIdConverter()
  );

  /**
   * The group lists are declared above this field and the static block, so their initialisers run
   * first; if the block moved above them, addAll would receive null and class loading would fail.
   */
  private static final List<JsonConverter> CONVERTERS = new ArrayList<>();
  static {
    CONVERTERS.addAll(LE11);
    CONVERTERS.addAll(LTS12);
    CONVERTERS.addAll(LE13);
  }

  /**
   * Returns what JsonConverterScenario.create builds from the full list; this class does no
   * version filtering itself.
   */
  public static List<JsonConverter> getConverters(JsonVersion current, JsonVersion target) {
    return JsonConverterScenario.create(CONVERTERS, current, target);
  }

}
