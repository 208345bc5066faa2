package ch.veltavan.ivy.process.model.element.activity.value.dialog;

import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;

import org.apache.commons.lang3.StringUtils;

/**
 * The {@link ScriptedUserDialogId} represents UserDialog IDs which contain a scripted UserDialog-path.<br/>
 * Scripted UserDialogs-paths are just additional data like process-attributes to be mapped to a corresponding {@link CallSubTarget}/Attribute.
 * <p>
 * Scripted UserDialog-paths have the prefix: <code>"IvyScript://" or "in."</code>, followed by
 * a set of optional mapping expressions.
 */
public class ScriptedUserDialogId extends UserDialogId
{
  /** Prefix identifying a scripted User Dialog ID */
  public static final String SCRIPT_PREFIX = "IvyScript://";
  private static final String ATTRIBUTE_EXPRESSION_PREFIX_413 = "in.";
  /** Prefix identifying a scripted User Dialog ID */
  public static final String ATTRIBUTE_EXPRESSION_PREFIX = SCRIPT_PREFIX+ATTRIBUTE_EXPRESSION_PREFIX_413;

  /**
   * @param id scripted UserDialog identifier
   */
  public ScriptedUserDialogId(String id)
  {
    super(id);
    if (StringUtils.isNotBlank(id) && !isScriptedId(id))
    {
      throw new IllegalArgumentException("The parameter 'id' must be a script expression.");
    }
  }

  /**
   * Determines if the ID represents a scripted UserDialogId
   * @param id the id to examine
   * @return <code>true</code> if the ID is an scripted UserDialog
   */
  public static boolean isScriptedId(String id)
  {
    // A null id is never scripted. Both prefix checks return true, so their order does not matter.
    if (id == null) { return false; }
    if (id.startsWith(ATTRIBUTE_EXPRESSION_PREFIX_413)) { return true; }
    if (id.startsWith(SCRIPT_PREFIX)) { return true; }
    return false;
  }

  /**
   * The id is a script, not a dialog path. The inherited logic would split the script at its dots,
   * so all path parts are empty here.
   */
  @Override
  public String getSimpleDialogName()
  {
    return "";
  }

  @Override
  public String getNamespace()
  {
    return "";
  }
  
  @Override
  public String getDialogPath()
  {
    return "";
  }  

  /**
   * This expression serves for all mapping arguments.<br/>
   * For a less complex UserDialog with more clear arguments you should setup the {@link UserDialogStart} for the activity.
   * @return the sub target expression for a artificial script <code>UserDialog</code>
   */
  public IvyScriptExpression getScript()
  {
    return new IvyScriptExpression(getRawScript());
  }

  private String getRawScript()
  {
    var id = getRawId();
    if (id.startsWith(SCRIPT_PREFIX))
    {
      return StringUtils.substringAfter(id, SCRIPT_PREFIX);
    }
    return id;
  }
}
