package ch.veltavan.ivy.process.acl;

import ch.veltavan.api.API;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.process.model.BaseElement;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Allows to read text based inscriptions (aspects) of process model elements.
 */
public class ZTextPortReader
{
  private final ZField legacyZField;
  
  /**
   * Creates a new instance.
   * @param field the wrapped element
   */
  public ZTextPortReader(ZField field)
  {
    this.legacyZField = field;
  }

  /**
   * Creates a new instance for the given model element.
   * @param element the model element to get the aspects from
   * @return a new instance
   */
  public static ZTextPortReader forElement(BaseElement element)
  {
    API.checkParameterNotNull(element, "element");
    return new ZTextPortReader(element.getLegacyAPI().getZObject().getField());
  }

  /**
   * Gets the value of the given aspect.
   * @param aspectKey name of the aspect
   * @param defaultValue default value if aspect is not filled 
   * @return value of the aspect or the defaultValue if no value could be found by the given aspect name
   */
  public String getAspect(String aspectKey, String defaultValue)
  {
    String value = findAspect(aspectKey);
    // Both a missing aspect (null) and an empty value yield the default. A whitespace-only value
    // is returned as is.
    if (StringUtils.isEmpty(value))
    {
      return defaultValue;
    }
    return value;
  }
  
  /**
   * Gets the value of the entered aspect.
   * @param aspectKey name of the aspect
   * @return key value or null if aspect does not exist
   */
  public String findAspect(String aspectKey)
  {
    ZField aspectField = getAspectField(aspectKey);
    // An unknown aspect gives null, which callers can tell apart from an empty inscription.
    if (aspectField==null)
    {
      return null;
    }
    String rawText = legacyZField.getText(aspectField);
    return decode(rawText);
  }

  /**
   * Gets all inscribed text ports of the containing object.
   * @return a map of the aspect names and corresponding inscriptions
   */
  public Map<String, String> getInscribedTextPorts()
  {
    // A LinkedHashMap keeps the field order of the element's class.
    Map<String, String> textPorts = new LinkedHashMap<>();
    Enumeration<ZField> e = Collections.enumeration(legacyZField.getZClass().fields());
    while(e.hasMoreElements())
    {
      ZField key = e.nextElement();
      if (key.isTextPort())
      {
        String value = legacyZField.getText(key);
        // Empty inscriptions are left out of the map.
        if (!"".equals(value))
        {
          textPorts.put(key.getName(), decode(value));
        }
      }
    }
    return textPorts;
  }
  
  private final ZField getAspectField(String aspectKey)
  {
    // aspectKey must not be null, because intern() would throw.
    return legacyZField.getZClass().fieldWithAspect(aspectKey.intern());
  }
  
  /**
   * Reverses the writer's encoding by collapsing each "$$" to "$", e.g. "a$$b" becomes "a$b".
   */
  private static String decode(String rawText)
  {
    if (StringUtils.isBlank(rawText))
    {
      // Null and blank text is returned unchanged.
      return rawText;
    }
    else
    {
      // The replacement must be quoted, because a bare "$" in a replacement string starts a group
      // reference.
      return DECODE_PATTERN.matcher(rawText).replaceAll(QUOTED_SPECIAL);
    }
  }
  
  private static final String SPECIAL = "$";
  /**
   * Quoted representation of {@link #SPECIAL}.
   */
  private static final String QUOTED_SPECIAL = Matcher.quoteReplacement(SPECIAL);
  /**
   * LITERAL makes "$$" match the two characters rather than end-of-input anchors.
   */
  private static final Pattern DECODE_PATTERN = Pattern.compile(SPECIAL+SPECIAL, Pattern.LITERAL);
}
