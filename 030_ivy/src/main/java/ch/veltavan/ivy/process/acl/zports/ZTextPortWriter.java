/*
 * Writes text-port aspects of a ZField through the facade, running one ZFTextCommand per changed
 * aspect. Every $ is doubled on the way so that ZTextPortReader's decoding gives back the original
 * text. Before writing, each aspect's current value is read back and compared, so unchanged
 * aspects issue no command.
 */
package ch.veltavan.ivy.process.acl.zports;

import ch.veltavan.ivy.components.ZFTextCommand;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.exception.ObjectLostException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ZTextPortWriter
{
  private final ZFacade zFacade;
  private final ZField zField;

  public ZTextPortWriter(ZFacade zFacade, ZField zField)
  {
    this.zFacade = zFacade;
    this.zField = zField;
  }

  /**
   * Sets an aspect.
   *
   * @param aspect aspect to set
   * @param value value to set
   */
  public void setAspect(String aspect, String value)
  {
    // The current value is already decoded, so it is compared with the unencoded new value. An
    // aspect with no field reads as null, so writing null to it neither runs a command nor throws.
    if (!Objects.equals(getCurrentAspectValue(aspect), value))
    {
      try
      {
        new ZFTextCommand(zField, aspect, encode(value), zFacade).execute();
      }
      catch (ObjectLostException ex)
      {
        throw new IllegalArgumentException("The aspect '" + aspect + "' does not exist", ex);
      }
    }
  }

  public void setPortInscriptions(Map<String, String> attributes)
  {
    List<String> illegal = new ArrayList<>();
    // A failing key does not stop the loop: the other entries are still written, and then all
    // failing keys are reported together.
    for(Map.Entry<String, String> entry : attributes.entrySet())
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
    if(!illegal.isEmpty())
    {
      throw new IllegalArgumentException("The aspects "+ illegal+" do not exist");
    }
  }

  private String getCurrentAspectValue(String aspect)
  {
    return new ZTextPortReader(zField).findAspect(aspect);
  }

  // $ is the escape character of text ports, so every $ is written doubled
  private static String encode(String text)
  {
    if(text == null) {
      return null;
    }
    return ENCODE_PATTERN
            .matcher(text)
            .replaceAll(QUOTED_DOUBLE_SPECIAL);
  }
  
  private static final String SPECIAL = String.valueOf('$');
  /**
   * quoteReplacement is needed because $ in a replacement string refers to a group; with it, "a$b"
   * becomes "a$$b".
   */
  private static final String QUOTED_DOUBLE_SPECIAL = Matcher.quoteReplacement(SPECIAL+SPECIAL);
  private static final Pattern ENCODE_PATTERN = Pattern.compile(SPECIAL, Pattern.LITERAL);
}
