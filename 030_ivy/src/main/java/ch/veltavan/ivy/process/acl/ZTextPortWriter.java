package ch.veltavan.ivy.process.acl;

import ch.veltavan.api.API;
import ch.veltavan.ivy.components.ZFTextCommand;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.exception.ObjectLostException;
import ch.veltavan.ivy.process.model.BaseElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Allows to write text based aspects of process model elements.
 */
public class ZTextPortWriter
{
  private final ZFacade zFacade;
  private final ZField zField;

  /**
   * Creates a new instance.
   * @param zFacade the facade to be used for executing the set command
   * @param zField the field with the aspects to be set
   */
  public ZTextPortWriter(ZFacade zFacade, ZField zField)
  {
    this.zFacade = zFacade;
    this.zField = zField;
  }

  /**
   * Creates a new instance for the given process model element.
   * @param element the model element whose aspects are to be set
   * @return a new instance
   */
  public static ZTextPortWriter forElement(BaseElement element)
  {
    API.checkParameterNotNull(element, "element");
    ZFacade zFacade = ((ProcessZ)element.getRootProcess()).internal().getZFacade();
    ZField zField = element.getLegacyAPI().getZObject().getField();
    return new ZTextPortWriter(zFacade, zField);
  }

  /**
   * Sets the value of the entered aspect.
   * @param aspect name of the aspect 
   * @param value value of the aspect 
   */
  public void setAspect(String aspect, String value)
  {
    // Reads the decoded current value so it compares with the caller's plain value. An equal value
    // executes no command.
    if (!Objects.equals(getCurrentAspectValue(aspect), value))
    {
      try
      {
        new ZFTextCommand(zField, aspect, encode(value), zFacade).execute();
      }
      catch (ObjectLostException ex)
      {
        // Translated to IllegalArgumentException, which setPortInscriptions relies on to collect
        // unknown aspects.
        throw new IllegalArgumentException("The aspect '"+aspect+"' does not exist", ex);
      }
    }
  }

  /**
   * Sets the values of the entered map of text ports, where an entry's key is the aspect name and its value is the text port value.
   * @param attributes text ports to be set
   */
  public void setPortInscriptions(Map<String, String> attributes)
  {
    // Collects every unknown key instead of stopping at the first. Known aspects are still written
    // before the exception is thrown, so the update is not all-or-nothing.
    List<String> illegal = new ArrayList<>();
    for (Map.Entry<String, String> entry : attributes.entrySet())
    {
      try
      {
        setAspect(entry.getKey(), entry.getValue());
      }
      catch (IllegalArgumentException ex)
      {
        illegal.add(entry.getKey());
      }
    }
    if (!illegal.isEmpty())
    {
      throw new IllegalArgumentException("The aspects "+illegal+" do not exist");
    }
  }

  private String getCurrentAspectValue(String aspect)
  {
    return new ZTextPortReader(zField).findAspect(aspect);
  }
  
  /**
   * Inverse of the reader's decode: each "$" is doubled, e.g. "a$b" becomes "a$$b".
   */
  private static String encode(String text)
  {
    if (text == null)
    {
      // Null is passed through without encoding.
      return null;
    }
    else
    {
      return ENCODE_PATTERN.matcher(text).replaceAll(QUOTED_DOUBLE_SPECIAL);
    }
  }
  
  private static final String SPECIAL = String.valueOf('$');
  /**
   * Quoted representation of twice repetition of character {@link #SPECIAL}.
   */
  private static final String QUOTED_DOUBLE_SPECIAL = Matcher.quoteReplacement(SPECIAL + SPECIAL);
  /**
   * LITERAL makes "$" match the character, not the end-of-input anchor.
   */
  private static final Pattern ENCODE_PATTERN = Pattern.compile(SPECIAL, Pattern.LITERAL);
}
