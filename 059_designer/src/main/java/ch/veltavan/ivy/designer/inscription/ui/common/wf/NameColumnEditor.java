/*
 * Creates styled-text cell editors for custom field names that complete predefined names of one
 * element type on Ctrl+Space. The proposal adapter's popup state is registered with the parent
 * table. An optional listener is notified when a proposal is accepted, which CustomFieldTable uses
 * to set the row type.
 */
package ch.veltavan.ivy.designer.inscription.ui.common.wf;

import ch.veltavan.ivy.designer.inscription.ui.PredefinedCustomFieldName;
import ch.veltavan.ivy.designer.inscription.ui.PredefinedCustomFieldName.ElementType;
import ch.veltavan.ivy.guiComponents.swt.tables.ScriptableTableComposite;
import ch.veltavan.swt.adapters.StyledTextContentAdapter;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalListener;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;

public class NameColumnEditor
{

  public static CellEditor createEditor(ScriptableTableComposite<?> parent, ElementType forElement)
  {
    return createEditor(parent, forElement, null);
  }

  public static CellEditor createEditor(ScriptableTableComposite<?> parent, ElementType forElement, IContentProposalListener listener)
  {
    var editor = parent.createStyledTextCellEditor();
    var proposal = installProposal(editor, forElement, listener);
    // Lets the table query whether the proposal popup is currently open while the cell is being
    // edited.
    parent.registerEditorPopupIsOpenFunction(proposal::isProposalPopupOpen);
    return editor;
  }

  private static ContentProposalAdapter installProposal(CellEditor editor, ElementType forElement, IContentProposalListener listener)
  {
    // Auto-activation characters are null, so the popup opens only through the Ctrl+Space
    // keystroke.
    ContentProposalAdapter contentProposal = new ContentProposalAdapter(editor.getControl(),
            new StyledTextContentAdapter(),
            (text, position) -> getNameProposals(text, position, forElement),
            KeyStroke.getInstance(SWT.CTRL, SWT.SPACE),
            null);
    if (listener != null)
    {
      contentProposal.addContentProposalListener(listener);
    }
    // Accepting a proposal replaces the cell's whole text with the proposal content instead of
    // inserting it at the cursor.
    contentProposal.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_REPLACE);
    return contentProposal;
  }

  /**
   * Filters using only the text before the cursor, trimmed and matched as a case-insensitive
   * prefix. For example, text "  cus" with the cursor at 5 gives the filter "cus" and proposes
   * every predefined name starting with "cus" in any case. An empty filter proposes all names for
   * the element.
   */
  private static IContentProposal[] getNameProposals(String text, int position, ElementType forElement)
  {
    text = StringUtils.substring(text, 0, position);
    var filter = StringUtils.trim(text);
    return Arrays.stream(PredefinedCustomFieldName.valuesForElement(forElement))
            .filter(proposal -> proposal.name().toLowerCase().startsWith(filter.toLowerCase()))
            .map(proposal -> createNameProposal(proposal))
            .toArray(IContentProposal[]::new);
  }

  private static IContentProposal createNameProposal(PredefinedCustomFieldName proposal)
  {
    return new CustomFieldContentProposal(proposal);
  }
}
