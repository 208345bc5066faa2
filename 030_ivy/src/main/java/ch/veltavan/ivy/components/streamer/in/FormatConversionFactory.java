/*
 * Picks the FormatConversion for the format version a module file declares. A static table, filled
 * once when the class loads, maps each older version string to a constructor. getConverter applies
 * that constructor to the parser, so every call yields a new converter bound to that parser.
 */
package ch.veltavan.ivy.components.streamer.in;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class FormatConversionFactory
{

  /**
   * Keys must match the version string exactly; apart from "11.1.0", a version not listed here has
   * no converter.
   */
  private static Map<String, Function<AbstractFileInParser, FormatConversion>> CONVERTERS = new HashMap<>();
  static
  {
    CONVERTERS.put("9.4.9",(Function<AbstractFileInParser, FormatConversion>) FormatConversion_11_1_0_TasksUnqualified::new);
    CONVERTERS.put("9.4.8",(Function<AbstractFileInParser, FormatConversion>) FormatConversion_9_4_9_NameAspect::new);
    CONVERTERS.put("9.4.7",(Function<AbstractFileInParser, FormatConversion>) FormatConversion_9_4_8_RemoveCallAndWait::new);
    CONVERTERS.put("9.4.6",(Function<AbstractFileInParser, FormatConversion>) FormatConversion_9_4_7_DeprecateWebPagesAspects::new);
    CONVERTERS.put("9.4.5",(Function<AbstractFileInParser, FormatConversion>) FormatConversion_9_4_6_AnnotateConnect::new);
    CONVERTERS.put("9.4.4",(Function<AbstractFileInParser, FormatConversion>) FormatConversion_9_4_5_CleanCache::new);
    CONVERTERS.put("9.4.3",(Function<AbstractFileInParser, FormatConversion>) FormatConversion_9_4_4_ActionDecl::new);
    CONVERTERS.put("9.4.2",(Function<AbstractFileInParser, FormatConversion>) FormatConversion_9_4_3_RequestStartBoolean::new);
    CONVERTERS.put("9.4.1",(Function<AbstractFileInParser, FormatConversion>) FormatConversion_9_4_2_IntermediateEvents_categorization::new);
    CONVERTERS.put("9.4.0",(Function<AbstractFileInParser, FormatConversion>) FormatConversion_9_4_1_Colors::new);
    CONVERTERS.put("9.3.1",(Function<AbstractFileInParser, FormatConversion>) FormatConversion_9_4_0_NameStyle::new);
    CONVERTERS.put("9.3.0",(Function<AbstractFileInParser, FormatConversion>) FormatConversion_9_3_1_WsProcSecurity::new);
    CONVERTERS.put("9.2.0",(Function<AbstractFileInParser, FormatConversion>) FormatConversion_9_3_StartSubTags::new);
    CONVERTERS.put("7.5.0",(Function<AbstractFileInParser, FormatConversion>) FormatConversion_9_2_RestBodyEntity::new);    
  }

  public static FormatConversion getConverter(AbstractFileInParser parser, String version)
  {
    // "11.1.0" needs no conversion and returns null, so callers must handle a null converter.
    if("11.1.0".equals(version))
    {
      return null;
    }
    // An unlisted version fails with IllegalArgumentException rather than a FileInException.
    if(!CONVERTERS.containsKey(version))
    {
      throw new IllegalArgumentException("Can not create mod converter for unknown version: "+version);
    }
    return CONVERTERS.get(version).apply(parser);
  }
}
