package ch.veltavan.ivy.scripting.vars;

import ch.veltavan.ivy.scripting.help.IvyScriptProcessVariableHelp;

import java.util.stream.Stream;

/**
 * Implementations of this interface contribute members of the 'ivy' object.
 */
public interface IvyMemberVariableProvider
{
  /**
   * Returns all 'ivy' members that are contributed by this provider
   * @return stream of all members
   */
  Stream<ScriptVar> ivyMembers();

  /**
   * This record represents a member variable of the 'ivy'
   * @param name name without 'ivy.' prefix
   * @param type of the member variable
   * @param helpText description of the member
   * @param context help context of the member
   * @see IvyScriptProcessVariableHelp.HelpContext
   */
  record ScriptVar(String name, Class<?> type, String helpText, IvyScriptProcessVariableHelp.HelpContext context)
  {
    /**
     * Creates a member without help text or context; add those with the copying methods below.
     */
    public static ScriptVar create(String name, Class<?> type)
    {
      return new ScriptVar(name, type, null, null);
    }

    /**
     * Returns a copy with the new text; the record itself is never changed.
     */
    public ScriptVar helpText(String text)
    {
      return new ScriptVar(name, type, text, context);
    }

    public ScriptVar helpContext(IvyScriptProcessVariableHelp.HelpContext helpContext)
    {
      return new ScriptVar(name, type, helpText, helpContext);
    }
  }
}
