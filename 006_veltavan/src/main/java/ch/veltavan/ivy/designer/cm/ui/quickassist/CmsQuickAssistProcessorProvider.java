/*
 * Supplies the IvyScript editor with a CmsQuickAssistProcessor. Its expression generator hands the
 * selected content object's path and downloadable flag to the editor mode, which produces the
 * expression text.
 */
package ch.veltavan.ivy.designer.cm.ui.quickassist;

import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.IIvyScriptQuickAssistProcessorProvider;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.editormodus.IIvyScriptEditorModus;

import org.eclipse.jface.text.quickassist.IQuickAssistProcessor;

public class CmsQuickAssistProcessorProvider implements IIvyScriptQuickAssistProcessorProvider
{

  @Override
  public IQuickAssistProcessor getQuickAssistProcessor(IIvyScriptEditorModus modus)
  {
    // A new processor and generator are created on each call, bound to the given mode.
    return new CmsQuickAssistProcessor(new IvyScriptCmsCoExpressionGenerator(modus));
  }

  private final class IvyScriptCmsCoExpressionGenerator implements CmsCompletionProposalFactory.ICmsCoExpressionGenerator
  {

    private final IIvyScriptEditorModus modus;

    private IvyScriptCmsCoExpressionGenerator(IIvyScriptEditorModus modus)
    {
      this.modus = modus;
    }

    @Override
    public String convertToExpression(SelectedContentObject selected)
    {
      // Copies the path and downloadable flag into the mode's own SelectedContentObject type
      // before delegating.
      return modus.convertToExpression(new IIvyScriptEditorModus.SelectedContentObject(selected.path(), selected.isDownloadable()));
    }
  }

}
