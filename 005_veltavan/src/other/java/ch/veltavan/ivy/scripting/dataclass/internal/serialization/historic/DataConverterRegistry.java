/*
 * Holds every data class converter in one ordered list and lets JsonConverterScenario choose the
 * ones for a version range.
 */
package ch.veltavan.ivy.scripting.dataclass.internal.serialization.historic;

import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonConverterScenario;
import ch.veltavan.ivy.json.history.JsonVersion;
import ch.veltavan.ivy.scripting.dataclass.internal.serialization.historic.v12.init.InitConverter;
import ch.veltavan.ivy.scripting.dataclass.internal.serialization.historic.v132.diet.DefaultDietConverter;
import ch.veltavan.ivy.scripting.dataclass.internal.serialization.historic.v140.ref.SchemaRefConverter;

import java.util.ArrayList;
import java.util.List;

public class DataConverterRegistry {

  /**
   * Declared before the static block, so both lists are already set when it copies them.
   */
  private static List<JsonConverter> LTS12 = List.of(
      new InitConverter());
  private static List<JsonConverter> LE13 = List.of(
      new DefaultDietConverter(),
      new SchemaRefConverter());

  private final static List<JsonConverter> CONVERTERS = new ArrayList<>();

  static {
    // The older LTS12 converter goes in before the LE13 ones, so the combined list runs from
    // oldest to newest.
    CONVERTERS.addAll(LTS12);
    CONVERTERS.addAll(LE13);
  }

  /**
   * Selection is left to JsonConverterScenario, which gets the full list with the current and
   * target versions.
   */
  public static List<JsonConverter> getConverters(JsonVersion current, JsonVersion target) {
    return JsonConverterScenario.create(CONVERTERS, current, target);
  }
  
}
