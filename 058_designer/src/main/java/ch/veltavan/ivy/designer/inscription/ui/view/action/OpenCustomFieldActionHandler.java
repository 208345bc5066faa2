/*
 * Handles the "openCustomField" action. The action payload is converted to an OpenCustomField
 * record and passed, together with the selected project, to OpenCustomFieldEditor on the SWT
 * thread.
 */
package ch.veltavan.ivy.designer.inscription.ui.view.action;

import ch.veltavan.ivy.designer.inscription.ui.view.action.open.OpenCustomFieldEditor;
import ch.veltavan.ivy.inscription.lsp.meta.workflow.WorkflowTypeRequest;
import ch.veltavan.ivy.inscription.lsp.server.protocol.ElementSelection;
import ch.veltavan.ivy.lsp.common.action.ActionContext;
import ch.veltavan.ivy.process.config.collector.customfield.PredefinedCustomFieldName;
import ch.veltavan.ivy.process.model.BaseElement;

public class OpenCustomFieldActionHandler extends SwtInscriptionActionHandler
{
  /**
   * The payload type pairs a workflow type with a custom field name.
   */
  public record OpenCustomField(WorkflowTypeRequest.WorkflowType type, String name)
  {
    /**
     * This constructor maps a CustomFieldConfigType to the workflow type that has the same
     * constant name.
     */
    public OpenCustomField(PredefinedCustomFieldName.CustomFieldConfigType type, String name)
    {
      this(toWfType(type), name);
    }

    private static WorkflowTypeRequest.WorkflowType toWfType(PredefinedCustomFieldName.CustomFieldConfigType type)
    {
      // valueOf throws IllegalArgumentException if WorkflowType has no constant named like the
      // config type.
      return WorkflowTypeRequest.WorkflowType.valueOf(type.name());
    }
  }

  private static final String ID = "openCustomField";

  @Override
  public String kindId()
  {
    return ID;
  }

  @Override
  protected void swtRunnable(ElementSelection<BaseElement> selection, ActionContext action)
  {
    // payload() tells the action context which class to convert the payload into.
    var field = action.payload(payload());
    new OpenCustomFieldEditor(selection.project().get(), field).open();
  }

  public Class<OpenCustomField> payload()
  {
    return OpenCustomField.class;
  }

}
