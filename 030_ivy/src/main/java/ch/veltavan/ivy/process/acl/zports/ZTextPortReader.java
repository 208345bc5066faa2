package ch.veltavan.ivy.process.acl.zports;

import ch.veltavan.ivy.components.ZField;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Encapsulates a legacyZ field reader providing algorithms to extract special values
 */
public class ZTextPortReader
{

  private final ZField legacyZField;
  private static final String SPECIAL = "$";
  
  /**
   * Creates a new ZTextPortReader instance
   * @param field the field that will be read from
   */
  public ZTextPortReader(ZField field)
  {
    this.legacyZField = field;
  }

  /**
   * Searches the aspect of the object and returns <code>defaultValue</code> if not found
   * @param aspectKey aspect key
   * @param defaultValue default value
   * @return string or default value
   */
  public String getAspect(String aspectKey, String defaultValue)
  {
    // Null and empty both yield defaultValue, but a blank value such as " " is returned as is.
    String value = findAspect(aspectKey);
    if(StringUtils.isEmpty(value)) {
      return defaultValue;
    }
    return value;
  }

  /**
   * Searches the aspect of the legacyZ object and returns <code>null</code> if not found
   * @param aspectKey aspect key
   * @return string or <code>null</code> if not found
   */
  public String findAspect(String aspectKey)
  {
    // Null means the ZClass has no field for this aspect, as opposed to a field with no text.
    ZField aspectField = getAspectField(aspectKey);
    if(aspectField == null)
    {
      return null;
    }
    
    String rawText = legacyZField.getText(aspectField);
    return decode(rawText);
  }

  /**
   * Extracts the set inscriptions of the legacyZ
   * 
   * @return Key-value map of aspect-keys and their values set in this legacyZ. An empty map if the legacyZ has no inscriptions
   */
  public Map<String, String> getInscribedTextPorts()
  {
    Map<String, String> textPorts = new LinkedHashMap<>();
    // Only text port fields are collected, in the order returned by fields().
    for(ZField key : legacyZField.getZClass().fields())
    {
      if(key.isTextPort())
      {
        String value = legacyZField.getText(key);
        if(!"".equals(value))
        {
          textPorts.put(key.getName(), decode(value));
        }
      }
    }
    return textPorts;
  }

  private final ZField getAspectField(String aspectKey)
  {
    // The key is interned before the lookup, so callers may pass any equal String.
    return legacyZField.getZClass().fieldWithAspect(aspectKey.intern());
  }
  
  /**
   * Reverses the writer's encoding: each "$$" becomes "$", e.g. "a$$b" reads as "a$b". Null and
   * blank text is returned unchanged.
   */
  private static String decode(String rawText)
  {
    if(StringUtils.isBlank(rawText)) {
      return rawText;
    }
    return DECODE_PATTERN.matcher(rawText).replaceAll(QUOTED_SPECIAL);
  }
  
  private static final String QUOTED_SPECIAL = Matcher.quoteReplacement(SPECIAL);
  private static final Pattern DECODE_PATTERN = Pattern.compile("$$", Pattern.LITERAL);
}
