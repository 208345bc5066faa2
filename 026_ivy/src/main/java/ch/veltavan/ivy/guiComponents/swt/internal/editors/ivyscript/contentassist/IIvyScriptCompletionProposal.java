package ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.contentassist;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * A proposal of the IvyScript content assist. Proposals are sorted by their name, and neighbours
 * with an equal name count as duplicates.
 */
public interface IIvyScriptCompletionProposal extends ICompletionProposal
{
  /**
   * The name the proposal list is sorted by.
   */
  String getName();
}
