package ch.veltavan.ivy.dialog.configuration.view;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Parses metadata out of an XHTML view definition
 */
public class ViewParser
{
  
  /**
   * Result of a view
   * @param isComponent
   * @param isIvyComponent
   * @param isOffline
   * @param params - formal parameter list
   */
  public static record Result(boolean isComponent, boolean isIvyComponent, boolean isOffline, List<Param> params) {}
  
  /**
   * Definition of a component parameter
   * @param name
   * @param type
   * @param description
   */
  public static record Param(String name, String type, String description) {}
  
  /**
   * Parse specified {@link InputStream} of a dialog view
   * 
   * @param view stream
   * @return parsed view
   */
  public static Result parse(InputStream view)
  {
    try
    {
      // The whole stream is read and decoded as UTF-8. It is not closed here, so the caller owns
      // it.
      var xml = new String(view.readAllBytes(), StandardCharsets.UTF_8);
      // These are plain substring checks. For example, an extra attribute before componentType
      // makes isIvyComponent false.
      var isOffline = xml.contains("<f:view renderKitId=\"IVY_MOBILE_OFFLINE\"");
      var isComponent = xml.contains("<cc:interface");
      var isIvyComponent = xml.contains("<cc:interface componentType=\"IvyComponent\"");
      var params = ViewAttributeParser.paramsOf(xml);
      return new Result(isComponent, isIvyComponent, isOffline, params);
    }
    catch (IOException ex)
    {
      // Read failures are rethrown unchecked, so the method declares no exceptions.
      throw new RuntimeException(ex);
    }
  }
}
