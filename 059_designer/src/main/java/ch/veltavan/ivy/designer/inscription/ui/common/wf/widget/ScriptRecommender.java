/*
 * Adds fixed favourite completions to an IvyScript editor by wrapping the processor registered for
 * the default content type in a FavouriteContentAssistant that carries the given proposal strings.
 */
package ch.veltavan.ivy.designer.inscription.ui.common.wf.widget;

import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.IvyScriptEditor;
import ch.veltavan.log.Logger;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;

public final class ScriptRecommender
{
  private static final Logger LOGGER = Logger.getClassLogger(ScriptRecommender.class);

  private ScriptRecommender()
  {
    //noop!
  }

  public static void addFavouriteProposals(IvyScriptEditor scriptEditor, String... proposals)
  {
    var svConfig = scriptEditor.getIvyScriptSourceViewConfig();
    var contentAssistant = svConfig.getContentAssistant(scriptEditor.getSourceViewer());

    if (contentAssistant instanceof ContentAssistant assistant)
    {
      IContentAssistProcessor original = assistant.getContentAssistProcessor(IDocument.DEFAULT_CONTENT_TYPE);
      var wrapper = new FavouriteContentAssistant(original, proposals);
      assistant.setContentAssistProcessor(wrapper, IDocument.DEFAULT_CONTENT_TYPE);
      return;
    }
    // Reached only when the viewer configuration's assistant is not a ContentAssistant; the editor
    // then keeps its plain completions.
    LOGGER.warn("Failed to add favourite proposals on " + scriptEditor);

  }

}
