package ch.veltavan.ivy.components.more;

import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.ZPath;
import ch.veltavan.ivy.components.exception.ObjectLostException;
import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * A text collector allows some sort of macro expansion only using the pure knowledge contained
 * inside the ZFacade embedded in it. This leaves the burden of handling the library issues on the
 * caller/initializer side. A TextCollector also allows to track all involved ZPaths for the
 * expansion.
 */
public final class TextCollector
{

  private static final Logger LOGGER = Logger.getClassLogger(TextCollector.class);

  /**
   * The character which enables the expansion or - if doubled - the insertion of itself.
   */
  public static final char SPECIAL = '$';

  /**
   * The character which enables backslash escaping of quotes and backslashes in the inserted text.
   */
  public static final char ESCAPE = '!';

  /**
   * The property string for inserting the id of the component.
   */
  public static final String ID_PROPERTY = ".id";
  /**
   * The property string for inserting the id of the parent component (aka supernode).
   */
  public static final String PID_PROPERTY = ".pid";

  private StringBuilder builder = new StringBuilder();
  private List<ZPath> involvedPaths = new ArrayList<ZPath>();
  private final ZFacade zFacade;

  /**
   * @param zf
   *            Initializing ZFacade
   */
  public TextCollector(ZFacade zf)
  {
    zFacade = zf;
  }

  /**
   * Activate/deactivate recording of involved ZPaths during expansion.
   * @param newMode
   *            new mode
   */
  public void setInvolvedPathsMode(boolean newMode)
  {
    // Switching the mode replaces the list, which drops any paths recorded so far.
    involvedPaths = newMode ? new ArrayList<ZPath>() : null;
  }

  /**
   * Appends the expanded text of a text port to the builder. With doEscape set, double quotes and
   * backslashes are prefixed with a backslash before expansion, so '$' properties inside the text
   * are still expanded.
   */
  private void processTextPort(boolean doEscape, ZObject portO) throws MissingPropertyDelimiterException
  {
    String text = "";
    try
    {
      ZObject portSupO = portO.getSupernode();
      text = portSupO.getField().getText(portO.getField());
      if(doEscape)
      {
        StringBuilder escaped = new StringBuilder();
        for(char c : text.toCharArray())
        {
          switch(c)
          {
            case '"':
            case '\\':
              escaped.append('\\').append(c);
            break;
            default:
              escaped.append(c);
            break;
          }
        }
        text = escaped.toString();
      }
      expand(text, portO);
      // The path is recorded after its nested expansions, so ports referenced from this text
      // appear before this one.
      if(involvedPaths != null)
      {
        involvedPaths.add(new ZPath(portSupO.getField(), portO.getField()));
      }
    }
    catch(ObjectLostException ex)
    {
      // Anything appended before the failure stays in the builder; the remainder of this port's
      // text is dropped.
      LOGGER.error("Cannot expand text {0}. Assuming empty string", ex, new Object[] { text });
      assert false : new StringBuilder("Cannot expand text ").append(text).append(
              ". Assuming empty string ").append(ex).toString();
    }
  }

  private void appendChar(char c)
  {
    builder.append(c);
  }

  private void appendText(String s)
  {
    builder.append(s);
  }

  private void expand(String source, ZObject portO)
          throws MissingPropertyDelimiterException
  {
    // "$$" inserts '$', "$name$" inserts a property, and all other text is copied. For example,
    // "a$$b$.id$c" gives "a$b", then the id path, then "c".
    int begin = source.indexOf(SPECIAL);
    if(begin == -1)
    {
      appendText(source);
    }
    else // SPECIAL found
    {
      appendText(source.substring(0, begin)); // Text before SPECIAL
      if((source.length() > begin + 1) && (source.charAt(begin + 1) == SPECIAL))
      {
        appendChar(SPECIAL);
        expand(source.substring(begin + 2), portO);
      }
      else
      {
        int end = source.indexOf(SPECIAL, begin + 1);
        if(end == -1)
        {
          // A '$' with no closing '$' throws. Text before it has already been appended.
          throw new MissingPropertyDelimiterException();
        }
        processProperty(source.substring(begin + 1, end), portO);
        expand(source.substring(end + 1), portO);
      }
    }
  }

  /**
   * Inserts the expansion of a property: the id, the parent id or the text of a text port.
   * @param property
   *            property to process
   * @param portO
   *            port object
   * @throws MissingPropertyDelimiterException
   *             if property name not started or ended
   */
  private void processProperty(String property, ZObject portO)
          throws MissingPropertyDelimiterException
  {
    ZObject portSupO = portO.getSupernode();
    if(property.equals(ID_PROPERTY))
    { // ID property
      // ".id" inserts the path of the port itself, while ".pid" inserts the path of its owning
      // component.
      appendText(PathUtil.getPathString(portO));
    }
    else if(property.equals(PID_PROPERTY))
    { // PID property
      appendText(PathUtil.getPathString(portO.getSupernode()));
    }
    else
    {
      // The property is never empty here, because "$$" is handled as a literal '$' before this
      // point. A leading '!' requests escaping and is removed before the port lookup.
      boolean doEscape = property.charAt(0) == ESCAPE;
      if(doEscape)
      {
        property = property.substring(1);
      }
      processTextPort(doEscape, findPortCalled(property, portSupO));
    }
  }

  /**
   * Searches the component and then each supernode in turn. At every level, the field carrying the
   * aspect of that name is tried first, then any text port with that name. The loop ends only by
   * returning a port or by an exception, which is rethrown as ObjectLostException.
   */
  private static ZObject findPortCalled(String portName, ZObject bigO)
  {
    try
    {
      ZObject portO;
      do
      {
        // First run through the special aspect
        ZField portF = bigO.getZClass().fieldWithAspect(portName);
        if(portF != null) // May not be a TEXT_PORT in that class
        {
          portO = tryTextPort(portName, bigO, portF);
          if(portO != null)
          {
            return portO;
          }
        }
        for(ZField porttF : bigO.getZClass().fields())
        {
          portO = tryTextPort(portName, bigO, porttF);
          if(portO != null)
          {
            return portO; // Valid textport was found
          }
        }
        bigO = bigO.getSupernode(); // Continue with big supernode
      }
      while(true);
    }
    catch(Exception ex)
    {
      throw new ObjectLostException("Unexpected exception " + ex);
    }
  }

  private static ZObject tryTextPort(String portName, ZObject bigO, ZField armF)
  {
    // Null unless the field is a text port with exactly this name.
    return (!armF.isTextPort()) || (!armF.getName().equals(portName)) ? null : bigO
            .findSubnode(armF);
  }

  /***
   * Return the contents of the text collector
   * @return the text contained in this collector
   */
  public String contents()
  {
    return builder.toString();
  }

  /**
   * Get the list of paths involved in the last expansion.
   * @return list of involved paths, or null if recording is deactivated
   */
  public List<ZPath> getInvolvedPaths()
  {
    // The same list is cleared and refilled by the next expansion.
    return involvedPaths;
  }

  private void prepareForExpansion()
  {
    // Each public expansion starts from an empty builder, so contents() returns only the last
    // result.
    builder = new StringBuilder();
    if(involvedPaths != null)
    {
      involvedPaths.clear();
    }
  }

  /**
   * Get the total expansion of the text port specified.
   * @param port
   *            Text port to expand
   * @return Expanded contents of the text port
   * @throws MissingPropertyDelimiterException
   *             if a property is not terminated
   */
  public String expandedTextOf(ZObject port) throws MissingPropertyDelimiterException
  {
    prepareForExpansion();
    processTextPort(false, port);
    return builder.toString();
  }

  /**
   * Expand the name of the text port specified.
   * @param field
   *            Text port a name should be expanded for
   * @return Result of expansion
   * @throws MissingPropertyDelimiterException
   *             if a property is not terminated
   */
  public String expandedFieldnameOf(ZObject field) throws MissingPropertyDelimiterException
  {
    prepareForExpansion();
    try
    {
      // The field's own name is expanded with the field as context, so properties resolve against
      // its supernode.
      expand(field.getName(), field);
    }
    catch(ObjectLostException ex)
    {
      LOGGER.error("Assuming empty string", ex);
      assert false : new StringBuilder("Assuming empty string").append(ex).toString();
    }
    return builder.toString();
  }

  /**
   * Expands the text port found for the aspect found in the component.
   * @param aspect
   *            Aspect of the text port to expand
   * @param bigO
   *            Component to search the text port in
   * @return Totally expanded contents of the text port in the component.
   * @throws MissingPropertyDelimiterException
   *             if a property is not terminated
   */
  public String expandedTextOf(String aspect, ZObject bigO)
          throws MissingPropertyDelimiterException
  {
    return expandedTextOf(zFacade.findSubnodeWithAspect(aspect, bigO));
  }

}
