package ch.veltavan.ivy.json.history;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Selects all converters needed to convert a json
 * from version {@code current} to {@code target}
 */
public class JsonConverterScenario
{
  public static List<JsonConverter> create(List<JsonConverter> converters, JsonVersion current, JsonVersion target)
  {
    // Keeps versions after current up to and including target, oldest first; e.g. current 1,
    // target 3 selects the converters for 2 and 3.
    return converters.stream()
      .filter(convert -> current.isOlderThan(convert.version()))
      .filter(convert -> convert.version().compareTo(target) <= 0)
      .sorted(olderBeforeNewer())
      .collect(Collectors.toList());
  }

  /**
   * Order the converters from old to new.
   * JsonConverter will be chained so the order is important.
   */
  private static Comparator<? super JsonConverter> olderBeforeNewer()
  {
    return Comparator.comparing(JsonConverter::version);
  }
}
