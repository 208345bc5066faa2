/*
 * Runs an IvyScript instruction for a rich component in the data-binding context of the panel that
 * owns it. The context is taken first from a panel attribute, then from RichDialogMetaData. The
 * instruction is compiled and executed through the panel API. Script errors propagate as
 * IvyScriptException, and every other missing piece yields null.
 */
package ch.veltavan.ivy.richdialog.widgets.internal;

import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanelAPI;
import ch.veltavan.ivy.richdialog.exec.restricted.RichDialogMetaData;
import ch.veltavan.ivy.richdialog.widgets.IRichComponentAPI;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptInstruction;
import ch.veltavan.log.Logger;

public final class RichComponentUtil {

  private static final Logger PACKAGE_LOGGER = Logger.getPackageLogger(RichComponentUtil.class);

  private RichComponentUtil() {
    // prevent instantiation
  }
  
  public static Object executeIvyScriptWithDatabindingContext(IRichComponentAPI componentAPI, String instruction) throws IvyScriptException {
    
    Object result = null;
    // A null or blank instruction returns null without touching componentAPI. For example, "   "
    // trims to length 0.
    if (instruction != null && instruction.trim().length() > 0) {
      IRichDialogPanel panel = componentAPI.getPanel();
  
      if (panel != null) {
        IRichDialogPanelAPI panelApi = panel.getPanelAPI();
        // The attribute is cast without a type check, so a value of another type here causes a
        // ClassCastException.
        IIvyScriptContext context = (IIvyScriptContext) panelApi.getAttribute("richdialog.runtimedata.Context");
        if (context == null) {
          try {
            context = RichDialogMetaData.getIvyScriptContext();
          } catch (PersistencyException e) {
            PACKAGE_LOGGER.warn("No IvyScriptContext found from Databinding, fall back to context of RichDialogProcessModelRequest (no 'in' declared)");
          }
        }
        
        if (context != null) {
          // The instruction is compiled again on every call, with no caching.
          IIvyScriptInstruction instr = panelApi.compileIvyScript(instruction);
          result = panelApi.executeIvyScript(instr, context);
        }
      }
    }
    return result;
  }
}
