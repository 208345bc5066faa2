/*
 * Models one attribute in a tree of data-class attributes and records whether it is mapped in, out
 * and to the UI, plus the field name it gets in the generated class. The constructor links each
 * node into its parent's children, and every mapping state is derived by walking up through the
 * parents. Setters check editability, cascade the change through the subtree and notify the model
 * held by the root. The package-private add methods walk the tree recursively to collect caller
 * and callee mappings, parameters, UI fields, data-class fields and validation messages.
 */
package ch.veltavan.ivy.scripting.dataclass.inoutmapping;

import static ch.veltavan.ivy.scripting.dataclass.inoutmapping.InOutMappingNode.MappingState.*;

import ch.veltavan.checking.FormatCheckMessage;
import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.process.model.element.value.Mapping;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;
import ch.veltavan.validation.ValidationResult;
import ch.veltavan.validation.ValidationResultBuilder;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class InOutMappingNode
{
  /**
   * PARENT_MAPPED means an ancestor is MAPPED or PARENT_MAPPED, so the ancestor's mapping already
   * carries this node. MAPPING_NOT_POSSIBLE is returned only by the UI state.
   */
  public enum MappingState
  {
    MAPPING_NOT_POSSIBLE,
    NOT_MAPPED,
    MAPPED,
    PARENT_MAPPED;

    boolean isMappedOrParentMapped()
    {
      if (this == MAPPED || this == PARENT_MAPPED)
      {
        return true;
      }
      return false;
    }
  }

  /**
   * Only these states can be toggled; the public setters throw IllegalStateException in
   * PARENT_MAPPED or MAPPING_NOT_POSSIBLE.
   */
  private final static EnumSet<MappingState> EDITABLE_MAPPING_STATES = EnumSet.of(MAPPED, NOT_MAPPED);

  private final InOutMappingNode parent;
  private final List<InOutMappingNode> children = new ArrayList<InOutMappingNode>();
  private final String attributeName;
  private final String attributeType;
  private boolean in;
  private boolean out;
  private boolean ui;
  private String fieldName;
  /**
   * Only the root's model is read, by fireNodeChanged and useFullAttributePathForCalleeMapping, so
   * a model set on a non-root node has no effect.
   */
  private InOutMappingModel model;

  /**
   * The field name starts equal to the attribute name, so isFieldNameModified is false until it is
   * renamed. Children are kept in construction order.
   */
  public InOutMappingNode(String attributeName, String attributeType, InOutMappingNode parent)
  {
    this.attributeName = attributeName;
    this.fieldName = attributeName;
    this.attributeType = attributeType;
    this.parent = parent;
    if (parent != null)
    {
      parent.children.add(this);
    }
  }

  @Override
  public String toString()
  {
    // Uses "data" as the root segment, so child "b" of child "a" prints as "data.a.b".
    return getAttributePath("data");
  }

  public InOutMappingNode[] getChildren()
  {
    // Returns a new array, so changing it does not alter this node's children.
    return children.toArray(new InOutMappingNode[children.size()]);
  }

  public InOutMappingNode getParent()
  {
    return parent;
  }

  public String getAttributeName()
  {
    return attributeName;
  }

  public String getFieldName()
  {
    return fieldName;
  }

  public boolean isFieldNameEditable()
  {
    // Both the in and the out state are checked, so a node under a mapped ancestor in either
    // direction is not editable.
    return (isIn() || isOut())
            && getInMappingState() != PARENT_MAPPED && getOutMappingState() != PARENT_MAPPED;
  }

  public boolean isFieldNameModified()
  {
    // True only after a rename; renaming "name" to "customerName" gives true, and renaming it back
    // gives false.
    return !fieldName.equals(attributeName);
  }

  public void setFieldName(String fieldName)
  {
    if (!isFieldNameEditable())
    {
      throw new IllegalStateException("Attribute fieldName is not editable");
    }
    // Listeners are notified only on an actual change; setting the same name is silent.
    if (!this.fieldName.equals(fieldName))
    {
      this.fieldName = fieldName;
      fireNodeChanged();
    }
  }

  public boolean isFieldNameValid()
  {
    ValidationResultBuilder builder = ValidationResult.build();
    addFieldNameValidationMessages(builder);
    return builder.toResult().isSuccess();
  }

  public void addFieldNameValidationMessages(ValidationResultBuilder builder)
  {
    // Nodes that are not editable are skipped, so only nodes that become their own data-class
    // field are checked.
    if (isFieldNameEditable())
    {
      checkFieldNameIsValidJavaIdentifier(builder);
      checkFieldNameIsUnique(builder);
    }
  }

  public boolean isIn()
  {
    return in;
  }

  public MappingState getInMappingState()
  {
    // A node whose own in flag is false still reports PARENT_MAPPED under a mapped ancestor. With
    // root.in true, the root is MAPPED and its child and grandchild are both PARENT_MAPPED.
    if (parent != null && parent.getInMappingState().isMappedOrParentMapped())
    {
      return PARENT_MAPPED;
    }
    else if (in)
    {
      return MAPPED;
    }
    return NOT_MAPPED;
  }

  public boolean isInEditable()
  {
    return EDITABLE_MAPPING_STATES.contains(getInMappingState());
  }

  public void setIn(boolean in)
  {
    if (!isInEditable())
    {
      throw new IllegalStateException("Attribute in is not editable");
    }
    setInInternal(in);
  }

  private void setInInternal(boolean in)
  {
    if (this.in != in)
    {
      this.in = in;
      fireNodeChanged();
    }

    // Clears in on the whole subtree in both directions: mapping this node makes the children
    // PARENT_MAPPED, and unmapping starts them unmapped. The UI reset runs last because the UI
    // state depends on in and out.
    for (InOutMappingNode child : children)
    {
      child.setInInternal(false);
    }
    resetUiIfNotEditable();
  }

  public boolean isOut()
  {
    return out;
  }

  public MappingState getOutMappingState()
  {
    // Mirrors getInMappingState for the out direction.
    if (parent != null && parent.getOutMappingState().isMappedOrParentMapped())
    {
      return PARENT_MAPPED;
    }
    else if (out)
    {
      return MAPPED;
    }
    return NOT_MAPPED;
  }

  public boolean isOutEditable()
  {
    return EDITABLE_MAPPING_STATES.contains(getOutMappingState());
  }

  public void setOut(boolean out)
  {
    if (!isOutEditable())
    {
      throw new IllegalStateException("Attribute out is not editable");
    }
    setOutInternal(out);
  }

  private void setOutInternal(boolean out)
  {
    if (this.out != out)
    {
      this.out = out;
      fireNodeChanged();
    }

    // Same subtree clearing as setInInternal, for out.
    for (InOutMappingNode child : children)
    {
      child.setOutInternal(false);
    }
    resetUiIfNotEditable();
  }

  public boolean isUi()
  {
    return ui;
  }

  public MappingState getUiMappingState()
  {
    // The UI state never returns PARENT_MAPPED; it is MAPPING_NOT_POSSIBLE unless in or out covers
    // this node, either directly or through an ancestor.
    if (!getInMappingState().isMappedOrParentMapped() &&
        !getOutMappingState().isMappedOrParentMapped())
    {
      return MAPPING_NOT_POSSIBLE;
    }
    else if (ui)
    {
      return MAPPED;
    }
    return NOT_MAPPED;
  }

  public boolean isUiEditable()
  {
    return EDITABLE_MAPPING_STATES.contains(getUiMappingState());
  }

  public void setUi(boolean edit)
  {
    if (!isUiEditable())
    {
      throw new IllegalStateException("Attribute ui is not editable");
    }
    setUiInternal(edit);
  }

  private void setUiInternal(boolean ui)
  {
    if (this.ui != ui)
    {
      this.ui = ui;
      fireNodeChanged();
    }
    // A UI change is pushed down to every descendant and then reported upward so ancestors can
    // recompute.
    for (InOutMappingNode child : children)
    {
      child.setUiInternal(ui);
    }
    if (parent != null)
    {
      parent.childChangedUi(ui);
    }
  }

  private void childChangedUi(boolean childUi)
  {
    // Sets the field directly instead of calling setUiInternal, so siblings are untouched. A
    // parent switches on only when all children are on: with children a and b, turning a on while
    // b is off stops at b and the parent stays off. Turning one child off switches each ancestor
    // off in turn.
    if (ui && !childUi)
    {
      ui = false;
      fireNodeChanged();
      if (parent != null)
      {
        parent.childChangedUi(false);
      }
    }
    else if (!ui && childUi)
    {
      for (InOutMappingNode child : children)
      {
        if (!child.isUi())
        {
          return;
        }
      }
      ui = true;
      fireNodeChanged();
      if (parent != null)
      {
        parent.childChangedUi(true);
      }
    }
  }

  private void resetUiIfNotEditable()
  {
    // Called after in or out changes, so UI is dropped once neither direction covers the node.
    if (!isUiEditable() && ui)
    {
      ui = false;
      fireNodeChanged();
    }
  }

  public boolean hasChildren()
  {
    return !children.isEmpty();
  }

  void addCallerInMappings(List<Mapping> inMappings, String inObjectName, String paramObjectName)
  {
    // Descent stops at the first node with in set; one mapping covers its whole subtree. For child
    // "a" with in set and field name "x", the mapping is ("param.x", "in.a").
    if (!in)
    {
      for (InOutMappingNode node : children)
      {
        node.addCallerInMappings(inMappings, inObjectName, paramObjectName);
      }
    }
    else
    {
      inMappings.add(new Mapping(paramObjectName + "." + fieldName, getAttributePath(inObjectName)));
    }
  }

  void addCalleeParamMappings(List<Mapping> calleeParamMappings, String paramObjectName, String outObjectPath)
  {
    if (!in)
    {
      // The path follows the out data-class nesting. If "a" has out set with field name "x" and
      // its child "b" has in set, the path becomes "out.x". At "b" the out state is PARENT_MAPPED,
      // so isFieldForDataclass is false and the attribute name is used, giving "out.x.b".
      if (getOutMappingState().isMappedOrParentMapped())
      {
        outObjectPath = outObjectPath + "." + this.fieldName;
      }

      for (InOutMappingNode node : children)
      {
        node.addCalleeParamMappings(calleeParamMappings, paramObjectName, outObjectPath);
      }
    }
    else
    {
      if (useFullAttributePathForCalleeMapping())
      {
        // Keeps only the first segment of the path, such as "out" from "out.x", and rebuilds the
        // node's full attribute path from there, such as "out.a.b".
        String outObjectName = StringUtils.substringBefore(outObjectPath, ".");
        String outAttributePath = getAttributePath(outObjectName);
        calleeParamMappings.add(new Mapping(outAttributePath, paramObjectName + "." + fieldName));
      }
      else
      {
        String outAttributeName = isFieldForDataclass() ? this.fieldName : this.attributeName;
        calleeParamMappings.add(new Mapping(outObjectPath + "." + outAttributeName,
                paramObjectName + "." + fieldName));
      }
    }
  }

  private boolean useFullAttributePathForCalleeMapping()
  {
    return getRoot().model.useFullAttributePathForCalleeMapping();
  }

  void addCalleeResultMappings(List<Mapping> calleeResultMappings, String inObjectPath, String resultObjectName)
  {
    if (!out)
    {
      // Mirrors addCalleeParamMappings with in and out swapped; the result mapping has the result
      // field first and the in-side path second.
      if (getInMappingState().isMappedOrParentMapped())
      {
        inObjectPath = inObjectPath + "." + this.fieldName;
      }

      for (InOutMappingNode node : children)
      {
        node.addCalleeResultMappings(calleeResultMappings, inObjectPath, resultObjectName);
      }
    }
    else
    {
      if (useFullAttributePathForCalleeMapping())
      {
        String inObjectName = StringUtils.substringBefore(inObjectPath, ".");
        String inAttributePath = getAttributePath(inObjectName);
        calleeResultMappings.add(new Mapping(resultObjectName + "." + fieldName, inAttributePath));
      }
      else
      {
        String resultAttributeName = isFieldForDataclass() ? this.fieldName : this.attributeName;
        calleeResultMappings.add(new Mapping(resultObjectName + "." + fieldName, inObjectPath
                + "." + resultAttributeName));
      }
    }
  }

  void addCallerOutMappings(List<Mapping> outMappings, String outObjectName, String resultObjectName)
  {
    // Descent stops at the first node with out set, which maps the whole subtree.
    if (!out)
    {
      for (InOutMappingNode node : children)
      {
        node.addCallerOutMappings(outMappings, outObjectName, resultObjectName);
      }
    }
    else
    {
      outMappings.add(new Mapping(getAttributePath(outObjectName), resultObjectName + "." + fieldName));
    }
  }

  void addUiFields(List<VariableDesc> uiFields)
  {
    // Only leaves whose UI state is MAPPED are emitted; recursion continues either way, because
    // the UI state of children can differ.
    if (getUiMappingState().isMappedOrParentMapped() && !hasChildren())
    {
      uiFields.add(new VariableDesc(getUiFieldName(), this.attributeType));
    }
    for (InOutMappingNode node : children)
    {
      node.addUiFields(uiFields);
    }
  }

  void addInternalDataClassFields(List<VariableDesc> fields)
  {
    // Descent stops at nodes that become their own field; their descendants are reached through
    // that field.
    if (!isFieldForDataclass())
    {
      for (InOutMappingNode node : children)
      {
        node.addInternalDataClassFields(fields);
      }
    }
    else
    {
      fields.add(new VariableDesc(this.fieldName, this.attributeType));
    }
  }

  private boolean isFieldForDataclass()
  {
    // Same condition as isFieldNameEditable: the node is mapped itself and has no mapped ancestor
    // in either direction.
    if (isIn() || isOut())
    {
      if (getInMappingState() != PARENT_MAPPED &&
              getOutMappingState() != PARENT_MAPPED)
      {
        return true;
      }
    }
    return false;
  }

  void addInParameters(List<VariableDesc> fields)
  {
    if (!in)
    {
      for (InOutMappingNode node : children)
      {
        node.addInParameters(fields);
      }
    }
    else
    {
      fields.add(new VariableDesc(this.fieldName, this.attributeType));
    }
  }

  void addOutParameters(List<VariableDesc> fields)
  {
    if (!out)
    {
      for (InOutMappingNode node : children)
      {
        node.addOutParameters(fields);
      }
    }
    else
    {
      fields.add(new VariableDesc(this.fieldName, this.attributeType));
    }
  }

  public String getAttributePath()
  {
    return getAttributePath(getRootAttributeName());
  }

  /**
   * The root's attribute name is used only by the no-argument getAttributePath.
   */
  private String getRootAttributeName()
  {
    if (parent == null)
    {
      return attributeName;
    }
    return parent.getRootAttributeName();
  }

  String getAttributePath(String rootObjectName)
  {
    // The root segment is replaced by rootObjectName. For root "person", child "address" and
    // grandchild "street", getAttributePath("in") gives "in.address.street".
    if (this.parent == null)
    {
      return rootObjectName;
    }
    StringBuilder path = new StringBuilder();
    path.append(this.parent.getAttributePath(rootObjectName));
    path.append(".");
    path.append(attributeName);
    return path.toString();
  }

  void setModel(InOutMappingModel model)
  {
    this.model = model;
  }

  /**
   * Validates every node in the subtree, but only editable ones add messages.
   */
  void addValidationMessages(ValidationResultBuilder builder)
  {
    addFieldNameValidationMessages(builder);
    for (InOutMappingNode child : children)
    {
      child.addValidationMessages(builder);
    }
  }

  private String getUiFieldName()
  {
    // Walks up to the nearest editable ancestor and joins field names, so child "b" of an editable
    // node named "x" gives "x.b". addUiFields calls it only for nodes covered by in or out, whose
    // topmost mapped ancestor is editable.
    if (isFieldNameEditable())
    {
      return fieldName;
    }
    return parent.getUiFieldName() + "." + fieldName;
  }

  private void checkFieldNameIsValidJavaIdentifier(ValidationResultBuilder builder)
  {
    FormatCheckMessage validationMessage = CommonFormats.JAVA_IDENTIFIER_NO_KEYWORD.getValidationMessage(this.fieldName);
    if (validationMessage.isError())
    {
      builder.error(validationMessage.toString(),
              fieldName.length());
    }
  }

  private void checkFieldNameIsUnique(ValidationResultBuilder builder)
  {
    getRoot().checkFieldNameIsUnique(this, builder);
  }

  private void checkFieldNameIsUnique(InOutMappingNode nodeToCheck, ValidationResultBuilder builder)
  {
    // The whole tree is scanned from the root, and the node being checked is skipped. Each of two
    // clashing nodes reports the clash when it is validated.
    if (isFieldNameEditable() && this != nodeToCheck && this.fieldName.equals(
            nodeToCheck.fieldName))
    {
      builder.error("Field name '" + fieldName + "' of '" + nodeToCheck.getAttributePath("data") + "' is equal to '" + getAttributePath(
              "data") + "'. Must be unique.",
              fieldName.length());
    }

    for (InOutMappingNode child : children)
    {
      child.checkFieldNameIsUnique(nodeToCheck, builder);
    }
  }

  private InOutMappingNode getRoot()
  {
    if (parent == null)
    {
      return this;
    }
    return parent.getRoot();
  }

  private void fireNodeChanged()
  {
    // Without a model on the root, changes are not reported.
    if (getRoot().model != null)
    {
      getRoot().model.fireNodeChanged(this);
    }
  }
}
