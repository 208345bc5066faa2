/*
 * Holds a single static quick assist provider for the whole application. Until one is set, or
 * after null is set, getQuickAssistProcessor returns null for every modus; setting a new provider
 * replaces the previous one.
 */
package ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript;

import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.editormodus.IIvyScriptEditorModus;

import org.eclipse.jface.text.quickassist.IQuickAssistProcessor;

public class IvyScriptQuickAssistProcessorProviderRegistry
{
  private static IIvyScriptQuickAssistProcessorProvider provider;

  public static IQuickAssistProcessor getQuickAssistProcessor(IIvyScriptEditorModus modus)
  {
    if(provider == null)
    {
      return null;
    }
    return provider.getQuickAssistProcessor(modus);
  }

  public static void setQuickAssistProcessorProvider(IIvyScriptQuickAssistProcessorProvider provider)
  {
    IvyScriptQuickAssistProcessorProviderRegistry.provider = provider;
  }

}
