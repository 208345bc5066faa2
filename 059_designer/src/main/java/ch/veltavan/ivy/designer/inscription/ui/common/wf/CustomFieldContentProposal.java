/*
 * Content proposal for one predefined custom field name. Content and label are the name, the
 * description is the name's description, and the cursor lands after the inserted text. type() lets
 * the table apply the field type when the proposal is accepted.
 */
package ch.veltavan.ivy.designer.inscription.ui.common.wf;

import ch.veltavan.ivy.designer.inscription.ui.PredefinedCustomFieldName;
import ch.veltavan.ivy.process.model.element.value.task.CustomField;

import org.eclipse.jface.fieldassist.ContentProposal;

public class CustomFieldContentProposal extends ContentProposal
{

  private final PredefinedCustomFieldName proposal;

  public CustomFieldContentProposal(PredefinedCustomFieldName proposal)
  {
    super(proposal.name(), proposal.name(), proposal.description(), proposal.name().length());
    this.proposal = proposal;
  }

  public CustomField.Type type()
  {
    return proposal.type();
  }

}
