package ch.veltavan.ivy.awtGuiComponents.dialogs;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;

/**
 * Attribute insert styles
 */
public enum AttributeInsertStyle
{
  /**
   * The attribute name is inserted into the <code>source</code> 
   * without macro delimiters. 
   * The display format is ignored.
   *  
   * <pre> [attribute name] </pre>
   */
  PURE_IVY_SCRIPT_REPLACE,

  /**
   * The attribute name is inserted into the <code>source</code> 
   * without macro delimiters. 
   * The display format is ignored.
   *  
   * <pre> [attribute name] </pre>
   */
  PURE_IVY_SCRIPT,

  /**
   * The attribute name surrounded by '<%=' and '%>'  
   *  
   * <pre> &lt;%= [attribute name] %&gt; </pre>
   */
  MACRO,

  /**
   * Insert HTML macro (<%= .. %>) with ivy.html.get(..)
   * ivy.html.get("[Attribute name]") 
   * ivy.html.get("[Attribute name]", "[Display Format]")
   * 
   * <pre>&lt;%= ivy.html.get("[Attribute name]") %&gt;</pre>
   */
  HTML_GET_MACRO,

  /**
   * Insert HTML macro (<%= .. %>) with ivy.html.getObject(..)
   * ivy.html.getObject("[Attribute name]") 
   * 
   * <pre>&lt;%= ivy.html.getObject("[Attribute name]") %&gt;</pre>
   */
  HTML_GET_OBJECT_MACRO,

  /**
   * Insert expression (<%= .. %>) with ivy.html.get(..); 
   * a condition is checked with ivy.evaluateCondition(..)
   * <code>
   *   &lt;%=(ivy.evaluateCondition("[Condition]")
   *      ? ivy.html.get("[Attribute name]")
   *      : "")%&gt;
   * </code>
   * <pre>&lt;%= ivy.html.get("[Attribute name]") %&gt;</pre>
   */
  JSP_GET;


  /**
   * Create the insert string of the attribute in the corresponding style
   * @param attribute is the fully qualified name of the attribute
   * @param format is the chosen display format (e.g. for a date), or empty if no format is applied.
   * @param condition is the condition which must be evaluated to render the attribute e.g. "ivy.cms.isContentAvailable("/Menus/MyTree")"
   * @param insertStyle the insert style
   * @return a string that can be inserted into the source e.g. &lt;%=ivy.html.get("in.name")%&gt;
   */
  public static String createInsertText(String attribute, String format, String condition, AttributeInsertStyle insertStyle)
  {
    //
    // Begin
    //
    StringBuilder sb = new StringBuilder();
    // Only the two PURE_IVY_SCRIPT styles are left without the "<%=" opener. The closing switch
    // below must list the same constants, or the delimiters no longer pair. A null insertStyle
    // throws NullPointerException here.
    switch(insertStyle)
    {
      case PURE_IVY_SCRIPT_REPLACE:
      case PURE_IVY_SCRIPT:
        break;
      default:
        sb.append("<%=");
        break;
    }
    
    //
    // "(CONDITION ? " | "(ivy.evaluateCondition("CONDITION") ? "
    //
    boolean hasContidion = StringUtils.isNotBlank(condition);
    // A null, empty or whitespace-only condition adds no ternary at all.
    if (hasContidion)
    {
      switch(insertStyle)
      {
        case PURE_IVY_SCRIPT_REPLACE:
        case PURE_IVY_SCRIPT:
        case MACRO:
        case HTML_GET_MACRO:
        case HTML_GET_OBJECT_MACRO:
          // The condition is inserted unchanged as a script expression.
          sb.append("(");
          sb.append(condition);
          sb.append(" ? ");
          break;
        // The condition becomes a Java string literal, so quotes and backslashes are escaped, e.g.
        // a == "x" gives ivy.evaluateCondition("a == \"x\"").
        case JSP_GET:
          sb.append("(ivy.evaluateCondition(\"");
          sb.append(StringEscapeUtils.escapeJava(condition));
          sb.append("\") ? ");
          break;
        // Every constant must be listed here, or the " : \"\")" appended later has no matching
        // "(".
        default:
          break;
      }
    }
    
    
    //
    // "ATTRIBUTE" | "ivy.html.get(...)" | "ivy.html.getObject(...)"
    //
    if (StringUtils.isNotBlank(format))
    {
      // Only HTML_GET_MACRO and JSP_GET use the format; the other styles drop it. Example for
      // JSP_GET with attribute in.date, format dd.MM.yyyy and condition in.show:
      // <%=(ivy.evaluateCondition("in.show") ? ivy.html.get("in.date", "dd.MM.yyyy") : "")%>
      switch(insertStyle)
      {
        case PURE_IVY_SCRIPT_REPLACE:
        case PURE_IVY_SCRIPT:
        case MACRO:
          sb.append(attribute);
          break;
        case HTML_GET_MACRO:
        case JSP_GET:
          sb.append("ivy.html.get(\"");
          sb.append(attribute);
          sb.append("\", \"");
          sb.append(format);
          sb.append("\")");
          break;
        case HTML_GET_OBJECT_MACRO:
          sb.append("ivy.html.getObject(\"");
          sb.append(attribute);
          sb.append("\")");
          break;
        default:
          break;
      }
    }
    else 
    {
      // Same output as above, but ivy.html.get gets no format argument. A null attribute is
      // appended as the text null.
      switch(insertStyle)
      {
        case PURE_IVY_SCRIPT_REPLACE:
        case PURE_IVY_SCRIPT:
        case MACRO:
          sb.append(attribute);
          break;
        case HTML_GET_MACRO:
        case JSP_GET:
          sb.append("ivy.html.get(\"");
          sb.append(attribute);
          sb.append("\")");
          break;
        case HTML_GET_OBJECT_MACRO:
          sb.append("ivy.html.getObject(\"");
          sb.append(attribute);
          sb.append("\")");
          break;
        default:
          break;
      }
    }

    //
    //  " : "")"
    //
    if (hasContidion)
    {
      // Gives the ternary opened above an empty-string else branch, so a false condition renders
      // nothing.
      sb.append(" : \"\")");
    }
    
    //
    //  "%>"
    //
    switch(insertStyle)
    {
      case PURE_IVY_SCRIPT_REPLACE:
      case PURE_IVY_SCRIPT:
        break;
      default:
        sb.append("%>");
        break;
    }
    
    return sb.toString();
  }
}
