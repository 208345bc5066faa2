/*
 * Lets another component supply the quick assist processor for each editor modus, through
 * IvyScriptQuickAssistProcessorProviderRegistry.
 */
package ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript;

import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.editormodus.IIvyScriptEditorModus;

import org.eclipse.jface.text.quickassist.IQuickAssistProcessor;

public interface IIvyScriptQuickAssistProcessorProvider
{
  public IQuickAssistProcessor getQuickAssistProcessor(IIvyScriptEditorModus mode);
}
