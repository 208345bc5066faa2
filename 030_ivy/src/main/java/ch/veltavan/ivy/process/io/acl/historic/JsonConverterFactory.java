package ch.veltavan.ivy.process.io.acl.historic;

import ch.veltavan.ivy.process.io.JsonVersion;
import ch.veltavan.ivy.process.io.acl.historic.v100.LTS10VersionConverter;
import ch.veltavan.ivy.process.io.acl.historic.v94.db.DbConditionMacroConverter;
import ch.veltavan.ivy.process.io.acl.historic.v94.db.DbFieldScriptingConverter;
import ch.veltavan.ivy.process.io.acl.historic.v94.db.DbXmlConversion;
import ch.veltavan.ivy.process.io.acl.historic.v94.db.DbXmlCrudConversion;
import ch.veltavan.ivy.process.io.acl.historic.v94.label.ActivityLabelOffsetRemoveConverter;
import ch.veltavan.ivy.process.io.acl.historic.v94.label.ClassicStyleConverter;
import ch.veltavan.ivy.process.io.acl.historic.v94.label.LabelOffsetAndDefaultHeightConverter;
import ch.veltavan.ivy.process.io.acl.historic.v94.mail.MailConversion;
import ch.veltavan.ivy.process.io.acl.historic.v94.pi.PiWaitEnhancedConverter;
import ch.veltavan.ivy.process.io.acl.historic.v94.process.ProcessConfigConverter;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public class JsonConverterFactory
{

  /**
   * Every converter must be listed here to ever run. Converters sharing a version run in this
   * listed order, because the sort in selectConverters is stable.
   */
  private static final List<JsonConverter> CONVERTERS = List.of(
          new MailConversion(),
          new DbXmlConversion(),
          new DbXmlCrudConversion(),
          new DbFieldScriptingConverter(),
          new DbConditionMacroConverter(),
          new PiWaitEnhancedConverter(),
          new ActivityLabelOffsetRemoveConverter(),
          new ClassicStyleConverter(),
          new LabelOffsetAndDefaultHeightConverter(),
          new ProcessConfigConverter(),
          new LTS10VersionConverter());

  /**
   * @return maintained converters
   */
  public static List<JsonConverter> getConverters(JsonVersion version)
  {
    return selectConverters(CONVERTERS, version);
  }

  /**
   * Provides a sorted list that contains all converters legacy enough for <code>version</code>.
   */
  static List<JsonConverter> selectConverters(List<JsonConverter> converters, JsonVersion version)
  {
    return converters.stream()
            .filter(converter -> version.isOlderThan(converter.version()))
            .sorted(olderBeforeNewer())
            .collect(Collectors.toList());
  }

  private static Comparator<? super JsonConverter> olderBeforeNewer()
  {
    return (c1, c2) -> c1.version().compareTo(c2.version());
  }

}
