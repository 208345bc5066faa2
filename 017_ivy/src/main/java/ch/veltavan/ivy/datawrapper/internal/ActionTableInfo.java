/*
 * Keeps a node's action table, a list of assignments stored as text in an aspect, together with an
 * output declaration aspect. updateElement runs four steps in a fixed order: refresh the type,
 * inscribe the outgoing arcs, rewrite the output declaration, then rebuild the action table. The
 * rebuild keeps only assignments whose dotted path starts at a known input or output variable and
 * resolves further. An empty table is instead filled with default assignments from the
 * configurator. Subclasses can override the aspect getters to store the table and declaration
 * under other aspects.
 */
package ch.veltavan.ivy.datawrapper.internal;

import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.datawrapper.AssignmentDescription;
import ch.veltavan.ivy.datawrapper.AssignmentDescriptionsUtil;
import ch.veltavan.ivy.datawrapper.DataWrapperNode;
import ch.veltavan.ivy.datawrapper.IActionTableInfo;
import ch.veltavan.ivy.process.DefaultActionInscription;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationEvent;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;
import ch.veltavan.ivy.scripting.ScriptHelper;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.util.Variable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

public class ActionTableInfo
  extends ActionBaseInfo
  implements IActionTableInfo
{
  /**
   * Shared zero-length array handed to toArray, so the filtered list comes back typed as
   * AssignmentDescription[].
   */
  private static final AssignmentDescription[] EMPTY_ARRAY = new AssignmentDescription[0];

  public ActionTableInfo(DataWrapperNode<?> dw)
  {
    super(dw);
  }

  public String getAspectActionTable()
  {
    return Aspects.ACTION_TABLE;
  }

  public String getAspectOutDecl()
  {
    return Aspects.ACTION_DECL;
  }

  public AssignmentDescription[] getActionTable()
  {
    return getActionTable(getAspectActionTable());
  }

  /**
   * Reads the aspect's text, or an empty string when it is absent, and parses it. Subclasses pass
   * their own aspect name.
   */
  protected AssignmentDescription[] getActionTable(String aspect)
  {
    String action = getText(aspect, "");
    return AssignmentDescriptionsUtil.parse(action);
  }

  public void setActionTable(AssignmentDescription[] actionTable)
  {
    setActionTable(actionTable, getAspectActionTable());
  }

  /**
   * Writes the table in its serialized form, the counterpart of getActionTable, so a read after a
   * write parses the same descriptions back.
   */
  protected void setActionTable(AssignmentDescription[] actionTable, String aspect)
  {
    setText(aspect, AssignmentDescriptionsUtil.toString(actionTable));
  }

  public void updateElement(IProcessConfigurator configurator)
  {
    updateType();

    DatawrapperHelper.inscribeOutArcs(getZObject(), getZFacade());

    updateOutDecl();
    updateActionTable(configurator);
  }

  /**
   * Reports whether the declaration text changed by comparing the aspect before and after
   * DatawrapperHelper.setOutDecl. An aspect name equal to Aspects.NONE turns the step off and
   * reports no change.
   */
  public boolean updateOutDecl()
  {
    String aspectOutDeclName = getAspectOutDecl();
    if (aspectOutDeclName.equals(Aspects.NONE)) {
      return false;
    }

    String oldText = getText(aspectOutDeclName, "");

    DatawrapperHelper.setOutDecl(getZObject(), getOutputVariableDescriptions(), getZFacade(), aspectOutDeclName);

    String newText = getText(aspectOutDeclName, "");
    return !oldText.equals(newText);
  }

  public void updateActionTable(IProcessConfigurator configurator)
  {
    AssignmentDescription[] table = getActionTable();
    // Only an empty table gets defaults. If every entry of a non-empty table fails the check, an
    // empty table is written back, and the next update seeds it with defaults.
    if (table.length != 0)
    {
      // keep only the assignments whose target path still resolves
      List assignementList = new ArrayList();
      AssignmentDescription[] descriptions = table; int length = table.length; for (int i = 0; i < length; i++) { AssignmentDescription description = descriptions[i];
        String ivyScriptAttributePath = description.getPath();
        // Example: "out.customer.name" gives the root "out", and the tokens "customer" and "name"
        // are left for validation against the root's type. A path with no tokens is dropped.
        StringTokenizer path = new StringTokenizer(ivyScriptAttributePath, ".");
        if (path.hasMoreElements())
        {
          String rootName = (String)path.nextElement();
          IIvyClass baseType = findRootObject(rootName);
          if (baseType != null)
          {
            // Consumes the remaining tokens. A null result means some segment does not resolve, so
            // the assignment is dropped.
            IIvyClass attributeType = ScriptHelper.validateIvyScriptPath(baseType, path);
            if (attributeType != null) {
              assignementList.add(description);
            }
          }

        }

      }

      table = (AssignmentDescription[])assignementList.toArray(EMPTY_ARRAY);
    }
    else
    {
      table = getDefaultAssignments(configurator).toArray(new AssignmentDescription[0]);
    }
    // The table is written back even when nothing was removed.
    setActionTable(table);
  }

  /**
   * The NONE setting gives no defaults. Subclasses override this to take defaults from elsewhere.
   */
  protected List<AssignmentDescription> getDefaultAssignments(IProcessConfigurator configurator)
  {
    DefaultActionInscription defaultInscription = configurator.getDefaultActionTableInscription();
    if (defaultInscription == DefaultActionInscription.ACTION_INSCRIPTION_NONE) {
      return Collections.emptyList();
    }
    return getDefaultAssignmentsInternal(defaultInscription);
  }

  /**
   * For each output variable, takes the first input variable whose type name is the same and maps
   * it through the inscription. Example: output "out" of type X and inputs "in" of type X give one
   * assignment "out" = inscription("in"). An output with no match gets no assignment. Types are
   * matched by name string only.
   */
  private List<AssignmentDescription> getDefaultAssignmentsInternal(DefaultActionInscription defaultInscription)
  {
    List<AssignmentDescription> assignmentList = new ArrayList();

    List<VariableDesc> outVariables = getOutputVariableDescriptions();
    for (int i = 0; i < outVariables.size(); i++) {
      List<VariableDesc> inVariables = getInputVariableDescriptions();
      for (int j = 0; j < inVariables.size(); j++) {
        VariableDesc outVariable = outVariables.get(i);
        if (inVariables.get(j).getType().getName().equals(outVariable.getType().getName())) {
          assignmentList.add(new AssignmentDescription(outVariable.getName(), defaultInscription.getInscription(inVariables.get(j).getName())));

          break;
        }
      }
    }

    return assignmentList;
  }

  /**
   * Inputs are searched before outputs, so a name that exists in both resolves to the input's
   * type. Returns null when neither has the name.
   */
  private IIvyClass<?> findRootObject(String rootName)
  {
    Variable[] dataInputVariables = getDataInputVariables(); int length = dataInputVariables.length; for (int i = 0; i < length; i++) { Variable variable = dataInputVariables[i];
      if (variable.name.equals(rootName)) {
        return variable.type;
      }
    }
    for (Variable variable : getOutputVariables()) {
      if (variable.name.equals(rootName)) {
        return variable.type;
      }
    }

    return null;
  }

  /**
   * Element-wise comparison using AssignmentDescription.equals, so the order matters: the same
   * assignments in another order do not count as the default.
   */
  public boolean isDefaultInscription(AssignmentDescription[] assignments, DefaultActionInscription defaultInscription)
  {
    return Arrays.equals(assignments, getDefaultAssignmentsInternal(defaultInscription).toArray(new AssignmentDescription[0]));
  }

  public void validate(IvyValidationEvent event, IvyValidationResult result)
  {
    super.validate(event, result);

    String code = getText(getAspectActionTable(), "");
    // Newlines in the element's string are replaced with spaces so the message stays on one line.
    // The {0} placeholder is left for validateCode to fill.
    String message = new StringBuilder().append("Error in process element \"").append(getZObject().toString().replace('\n', ' ')).append("\": {0}").toString();
    validateCode(event, result, code, message, null);
  }

  public boolean representsAspect(String aspect)
  {
    // Claims both the action table aspect and the output declaration aspect.
    if ((!getAspectActionTable().equals(aspect)) && (!getAspectOutDecl().equals(aspect))) {
      return false;
    }
    return true;
  }
}
