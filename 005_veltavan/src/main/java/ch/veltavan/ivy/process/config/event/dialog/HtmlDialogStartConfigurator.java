/*
 * Builds the configurator for an HtmlDialogStart by passing the element and its context to the
 * shared html-dialog start base, always with the CALLEE help context for process variables.
 */
package ch.veltavan.ivy.process.config.event.dialog;

import ch.veltavan.ivy.process.config.element.ElementConfiguratorContext;
import ch.veltavan.ivy.process.model.element.event.start.dialog.html.HtmlDialogStart;
import ch.veltavan.ivy.scripting.help.IvyScriptProcessVariableHelp;

/**
 * Configurator for an HD Start Element.
 */
public class HtmlDialogStartConfigurator
extends AbstractHtmlDialogStartConfigurator<HtmlDialogStart>
{
  public HtmlDialogStartConfigurator(HtmlDialogStart start, ElementConfiguratorContext ctx)
  {
    super(start, ctx, IvyScriptProcessVariableHelp.HelpContext.CALLEE);
  }
}
