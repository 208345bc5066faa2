/*
 * Collects the xhtml view files under src_hd as candidates for the data class combine refactoring
 * and gives each one an ElExpressionChange that rewrites the field accesses in its EL expressions.
 */
package ch.veltavan.ivy.dialog.jsf.ui.internal.refactor.dataclass;

import ch.veltavan.ivy.designer.dataClasses.ui.restricted.refactor.DataClassCombineParameters;
import ch.veltavan.ivy.designer.dataClasses.ui.restricted.refactor.TextResourceCompositeChange;
import ch.veltavan.ivy.designer.refactor.restricted.change.MultiEditTextFileChange;

import java.util.Collection;

import org.eclipse.core.resources.IFile;

public class HtmlDialogViewChange extends TextResourceCompositeChange
{

  public HtmlDialogViewChange(DataClassCombineParameters parameters)
  {
    super("Modify HtmlDialog view references", parameters);
  }

  @Override
  protected Collection<IFile> collectChangeCandidates()
  {
    // Only files with the extension "xhtml" in the src_hd folder are candidates.
    return collectChangeCandidates("src_hd", new String[]
    { "xhtml" });
  }

  @Override
  public MultiEditTextFileChange getTextChange(IFile changeCandidate)
  {
    return new ElExpressionChange("Update attribute references in El-Expresssions", changeCandidate,
            this.parameters);
  }

}
