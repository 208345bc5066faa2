/*
 * Implements the macro expansion bridge for server-side rich dialogs. It expands templates using
 * the project, script context and macro expander that RichDialogMetaData supplies for the current
 * request. Escaping and unescaping are delegated to MacroUtil. One shared instance is created
 * eagerly and returned by getInstance.
 */
package ch.veltavan.ivy.richdialog.widgets;

import ch.veltavan.ivy.macro.IMacroExpander;
import ch.veltavan.ivy.macro.MacroUtil;
import ch.veltavan.ivy.macroexpandbridge.IMacroExpandBridge;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.richdialog.exec.restricted.RichDialogMetaData;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.log.Logger;

public class ServerMacroExpandBridge implements IMacroExpandBridge
{

  private static final Logger LOGGER = Logger.getClassLogger(ServerMacroExpandBridge.class);

  private static ServerMacroExpandBridge singleton = new ServerMacroExpandBridge();

  @Override
  public String macroExpand(String template)
  {
    IIvyProject project = RichDialogMetaData.getProject();
    // Without a project for the current request, the template is returned unexpanded and only a
    // debug message is logged.
    if (project == null)
    {
      LOGGER.debug("Could not expand macro template: '" + template + "'. " +
        "The IIvyProject for the current request could not be determined.");
      return template;
    }

    try
    {
      IIvyScriptEngine engine = project.getIvyScriptEngine();
      IIvyScriptContext context = RichDialogMetaData.getIvyScriptContext();
      IMacroExpander macroExpander = RichDialogMetaData.getMacroExpander();

      return macroExpander.expandMacros(template, context, engine);
    }
    catch (Throwable ex)
    {
      LOGGER.error("Could not expand macro template: " + template, ex);
      // Any failure, errors included, yields the exception's text in place of the template, so the
      // caller still gets a String.
      return ex.toString();
    }
  }

  public String macroEscape(String text)
  {
    return MacroUtil.escapeMacros(text);
  }

  public String macroUnescape(String text)
  {
    return MacroUtil.unescapeMacros(text);
  }

  public static ServerMacroExpandBridge getInstance()
  {
    return singleton;
  }

}
