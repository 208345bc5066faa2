/*
 * Models one attribute of a data class as a tree node with in, out and ui flags and an editable
 * field name; the node without a parent stands for the data class itself. Setting in or out clears
 * that flag on every descendant and drops ui where it is no longer possible, while setting ui
 * pushes the value down the subtree and rolls it up through the ancestors. Mapping states are not
 * stored but worked out on each call by walking up through the parents. The collector methods walk
 * the tree depth first and stop each branch at its first flagged node, filling lists of mappings,
 * parameters or fields. Change events reach listeners only through the model set on the root.
 */
package ch.veltavan.ivy.guiComponents.swt.inoutmapping;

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

/*tree structure modeling attributes of a data class and its mapping configuration.
 * root node is data class itself.*/
class InOutMappingNode
{
  /**
   * PARENT_MAPPED means an ancestor, not this node, carries the flag; MAPPING_NOT_POSSIBLE is
   * returned only for ui, when no in or out mapping covers the node.
   */
  enum MappingState {
    MAPPING_NOT_POSSIBLE,
    NOT_MAPPED,
    MAPPED,
    PARENT_MAPPED;

    boolean isMappedOrParentMapped()
    {
      return this == MAPPED || this == PARENT_MAPPED;
    }
  }

  /**
   * MAPPING_NOT_POSSIBLE and PARENT_MAPPED are left out, so a flag can be set only on a node that
   * decides its own mapping.
   */
  private static final EnumSet<MappingState> EDITABLE_MAPPING_STATES =
      EnumSet.of(MappingState.MAPPED, MappingState.NOT_MAPPED);

  private InOutMappingNode parent;
  /**
   * Filled by each child's constructor, in construction order.
   */
  private List<InOutMappingNode> children = new ArrayList<InOutMappingNode>();

  private String attributeName;
  private String attributeType;
  private boolean in;
  private boolean out;
  private boolean ui;

  /**
   * Starts equal to attributeName; a differing value counts as a modification.
   */
  private String fieldName;

  /**
   * Read only on the root; other nodes reach it through getRoot().
   */
  private InOutMappingModel model;

  InOutMappingNode(final String attributeName, final String attributeType, final InOutMappingNode parent)
  {
    this.attributeName = attributeName;
    this.fieldName = attributeName;
    this.attributeType = attributeType;
    this.parent = parent;
    if (parent != null)
    {
      // No duplicate check: building a node twice with the same parent adds it twice.
      parent.children.add(this);
    }
  }

  @Override
  public String toString()
  {
    // With root name "data", a child customer holding name gives "data.customer.name".
    return getAttributePath("data");
  }

  InOutMappingNode[] getChildren()
  {
    // Returns a new array, so changing it leaves the tree as it is.
    return children.toArray(new InOutMappingNode[children.size()]);
  }

  InOutMappingNode getParent()
  {
    return parent;
  }

  String getAttributeName()
  {
    return attributeName;
  }

  String getFieldName()
  {
    return fieldName;
  }

  /**
   * Both the in and the out state are checked. The name can be edited only on
   * a node whose own flag is set and that has no mapped ancestor.
   */
  boolean isFieldNameEditable()
  {
    // With in or out set on this node, a PARENT_MAPPED state can only come from the other
    // direction being mapped higher up, which also blocks renaming.
    return (isIn() || isOut()) &&
           getInMappingState() != MappingState.PARENT_MAPPED &&
           getOutMappingState() != MappingState.PARENT_MAPPED;
  }

  boolean isFieldNameModified()
  {
    return !fieldName.equals(attributeName);
  }

  void setFieldName(final String fieldName)
  {
    if (!isFieldNameEditable())
    {
      throw new IllegalStateException("Attribute fieldName is not editable");
    }
    // Events fire only on a real change.
    if (!this.fieldName.equals(fieldName))
    {
      this.fieldName = fieldName;
      fireNodeChanged();
    }
  }
  
  boolean isFieldNameValid()
  {
    // Runs the same checks as the full validation into a builder that is thrown away after the
    // success test.
    ValidationResultBuilder builder = ValidationResult.build();
    addFieldNameValidationMessages(builder);
    return builder.toResult().isSuccess();
  }
  
  void addFieldNameValidationMessages(ValidationResultBuilder builder)
  {
    if (isFieldNameEditable())
    {
      checkFieldNameIsValidJavaIdentifier(builder);
      checkFieldNameIsUnique(builder);
    }
  }

  boolean isIn()
  {
    return in;
  }

  MappingState getInMappingState()
  {
    // Recurses to the root on every call. If the root has in set, every descendant reports
    // PARENT_MAPPED, whatever its own flag.
    if (parent != null && parent.getInMappingState().isMappedOrParentMapped())
    {
      return MappingState.PARENT_MAPPED;
    }
    else if (in)
    {
      return MappingState.MAPPED;
    }
    return MappingState.NOT_MAPPED;
  }

  boolean isInEditable()
  {
    return EDITABLE_MAPPING_STATES.contains(getInMappingState());
  }

  void setIn(final boolean in)
  {
    if (!isInEditable())
    {
      throw new IllegalStateException("Attribute in is not editable");
    }
    setInInternal(in);
  }

  /**
   * Unlike setIn, there is no editability check, so the cascade can reach nodes inside a mapped
   * ancestor.
   */
  private void setInInternal(final boolean in)
  {
    if (this.in != in)
    {
      this.in = in;
      fireNodeChanged();
    }
    for (InOutMappingNode child : children)
    {
      // Descendants never keep their own flag under a flagged node; the ancestor's mapping covers
      // them.
      child.setInInternal(false);
    }
    // Clearing in can leave ui with nothing to belong to, so it is dropped here; each child does
    // the same for itself during its own call.
    resetUiIfNotEditable();
  }

  boolean isOut()
  {
    return out;
  }

  MappingState getOutMappingState()
  {
    if (parent != null && parent.getOutMappingState().isMappedOrParentMapped())
    {
      return MappingState.PARENT_MAPPED;
    }
    else if (out)
    {
      return MappingState.MAPPED;
    }
    return MappingState.NOT_MAPPED;
  }

  boolean isOutEditable()
  {
    return EDITABLE_MAPPING_STATES.contains(getOutMappingState());
  }

  void setOut(final boolean out)
  {
    if (!isOutEditable())
    {
      throw new IllegalStateException("Attribute out is not editable");
    }
    setOutInternal(out);
  }

  private void setOutInternal(final boolean out)
  {
    if (this.out != out)
    {
      this.out = out;
      fireNodeChanged();
    }
    for (InOutMappingNode child : children)
    {
      // Same cascade as setInInternal, applied to out.
      child.setOutInternal(false);
    }
    resetUiIfNotEditable();
  }

  boolean isUi()
  {
    return ui;
  }

  MappingState getUiMappingState()
  {
    // Example: root with in set and out unset; a child's ui is MAPPED or NOT_MAPPED, because in
    // covers it through the parent.
    if (getInMappingState().isMappedOrParentMapped() ||
        getOutMappingState().isMappedOrParentMapped())
    {
      if (ui)
      {
        return MappingState.MAPPED;
      }
      return MappingState.NOT_MAPPED;
    }
    return MappingState.MAPPING_NOT_POSSIBLE;
  }

  boolean isUiEditable()
  {
    return EDITABLE_MAPPING_STATES.contains(getUiMappingState());
  }

  void setUi(final boolean edit)
  {
    if (!isUiEditable())
    {
      throw new IllegalStateException("Attribute ui is not editable");
    }
    setUiInternal(edit);
  }

  private void setUiInternal(final boolean ui)
  {
    if (this.ui != ui)
    {
      this.ui = ui;
      fireNodeChanged();
    }
    for (InOutMappingNode child : children)
    {
      // Each child then reports back to this node through childChangedUi, which does nothing
      // because this ui already matches.
      child.setUiInternal(ui);
    }
    if (parent != null)
    {
      // Runs after the subtree is updated, so the parent sees the children's final values.
      parent.childChangedUi(ui);
    }
  }

  private void childChangedUi(final boolean childUi)
  {
    // One child losing ui clears the parent and, in turn, every ancestor up to the root that has
    // it set.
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
      // all children have to be ui
      for (InOutMappingNode child : children)
      {
        // Example: children a and b; setting a leaves the parent unset while b is false, and
        // setting b then sets the parent and continues upward.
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
    if (!isUiEditable() && ui)
    {
      ui = false;
      fireNodeChanged();
    }
  }

  boolean hasChildren()
  {
    return !children.isEmpty();
  }

  void addCallerInMappings(final List<Mapping> inMappings, final String inObjectName,
          final String paramObjectName)
  {
    if (!in)
    {
      for (InOutMappingNode node : children)
      {
        node.addCallerInMappings(inMappings, inObjectName, paramObjectName);
      }
      return;
    }
    // Example: fieldName "cust" on node customer, inObjectName "in", paramObjectName "param" gives
    // the pair "param.cust", "in.customer".
    inMappings.add(new Mapping(paramObjectName + "." + fieldName, getAttributePath(inObjectName)));
  }

  void addCalleeParamMappings(final List<Mapping> calleeParamMappings,
          final String paramObjectName, String outObjectPath)
  {
    if (!in)
    {
      if (getOutMappingState().isMappedOrParentMapped())
      {
        // The path grows by field names only through out-mapped nodes, so it follows the nesting
        // on the out side.
        outObjectPath = outObjectPath + "." + fieldName;
      }
      for (InOutMappingNode node : children)
      {
        node.addCalleeParamMappings(calleeParamMappings, paramObjectName, outObjectPath);
      }
      return;
    }

    if (useFullAttributePathForCalleeMapping())
    {
      // Keeps the text before the first dot: "out.cust" becomes "out", and the path is then
      // rebuilt from attribute names, e.g. "out.customer.name".
      String outObjectName = StringUtils.substringBefore(outObjectPath, ".");
      String outAttributePath = getAttributePath(outObjectName);
      calleeParamMappings.add(new Mapping(outAttributePath, paramObjectName + "." + fieldName));
    }
    else
    {
      // False when an ancestor is out-mapped: the node then sits inside that ancestor's field and
      // keeps its attribute name.
      String outAttributeName = isFieldForDataclass() ? fieldName : attributeName;
      calleeParamMappings.add(new Mapping(outObjectPath + "." + outAttributeName, paramObjectName
              + "." + fieldName));
    }
  }

  private boolean useFullAttributePathForCalleeMapping()
  {
    // Needs a model set on the root before any callee mapping is built.
    return getRoot().model.useFullAttributePathForCalleeMapping();
  }

  void addCalleeResultMappings(final List<Mapping> calleeResultMappings,
          String inObjectPath, final String resultObjectName)
  {
    if (!out)
    {
      if (getInMappingState().isMappedOrParentMapped())
      {
        // Mirror of addCalleeParamMappings, with in and out swapped.
        inObjectPath = inObjectPath + "." + fieldName;
      }
      for (InOutMappingNode node : children)
      {
        node.addCalleeResultMappings(calleeResultMappings, inObjectPath, resultObjectName);
      }
      return;
    }

    if (useFullAttributePathForCalleeMapping())
    {
      String inObjectName = StringUtils.substringBefore(inObjectPath, ".");
      String inAttributePath = getAttributePath(inObjectName);
      calleeResultMappings.add(new Mapping(resultObjectName + "." + fieldName, inAttributePath));
    }
    else
    {
      String resultAttributeName = isFieldForDataclass() ? fieldName : attributeName;
      calleeResultMappings.add(new Mapping(resultObjectName + "." + fieldName, inObjectPath + "."
              + resultAttributeName));
    }
  }

  void addCallerOutMappings(final List<Mapping> outMappings, final String outObjectName,
          final String resultObjectName)
  {
    if (!out)
    {
      for (InOutMappingNode node : children)
      {
        node.addCallerOutMappings(outMappings, outObjectName, resultObjectName);
      }
      return;
    }
    // The argument order is the reverse of addCallerInMappings: object path first, result field
    // second.
    outMappings.add(new Mapping(getAttributePath(outObjectName), resultObjectName + "."
            + fieldName));
  }

  void addUiFields(final List<VariableDesc> uiFields)
  {
    // Only leaves are added, so a covered branch yields one field per leaf.
    if (getUiMappingState().isMappedOrParentMapped() && !hasChildren())
    {
      uiFields.add(new VariableDesc(getUiFieldName(), attributeType));
    }
    for (InOutMappingNode node : children)
    {
      node.addUiFields(uiFields);
    }
  }

  void addInternalDataClassFields(final List<VariableDesc> fields)
  {
    if (!isFieldForDataclass())
    {
      for (InOutMappingNode node : children)
      {
        node.addInternalDataClassFields(fields);
      }
    }
    else
    {
      // The first node that is its own field stops the descent; its subtree is part of that field.
      fields.add(new VariableDesc(fieldName, attributeType));
    }
  }

  private boolean isFieldForDataclass()
  {
    // A flag inherited from an ancestor alone never makes a field.
    if (!isIn() && !isOut())
    {
      return false;
    }
    return getInMappingState() != MappingState.PARENT_MAPPED &&
           getOutMappingState() != MappingState.PARENT_MAPPED;
  }

  void addInParameters(final List<VariableDesc> fields)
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
      // In-flags are cleared under a flagged node, so each in-mapped branch adds one parameter.
      fields.add(new VariableDesc(fieldName, attributeType));
    }
  }

  void addOutParameters(final List<VariableDesc> fields)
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
      fields.add(new VariableDesc(fieldName, attributeType));
    }
  }

  String getAttributePath()
  {
    return getAttributePath(getRootAttributeName());
  }

  private String getRootAttributeName()
  {
    if (parent == null)
    {
      // The root's attributeName, which is the default root object name for paths.
      return attributeName;
    }
    return parent.getRootAttributeName();
  }

  String getAttributePath(final String rootObjectName)
  {
    if (parent == null)
    {
      // The root contributes the given name, not its attribute name.
      return rootObjectName;
    }
    StringBuilder path = new StringBuilder();
    path.append(parent.getAttributePath(rootObjectName));
    path.append(".");
    path.append(attributeName);
    return path.toString();
  }

  void setModel(final InOutMappingModel model)
  {
    this.model = model;
  }
  
  void addValidationMessages(ValidationResultBuilder builder)
  {
    // Covers the whole subtree; errors go into the shared builder in depth-first order.
    addFieldNameValidationMessages(builder);
    for (InOutMappingNode child : children)
    {
      child.addValidationMessages(builder);
    }
  }

  private String getUiFieldName()
  {
    if (isFieldNameEditable())
    {
      return fieldName;
    }
    // Climbs to the nearest node with an editable name and joins field names with dots, e.g.
    // "cust" and "name" give "cust.name".
    return parent.getUiFieldName() + "." + fieldName;
  }

  private void checkFieldNameIsValidJavaIdentifier(ValidationResultBuilder builder)
  {
    FormatCheckMessage validationMessage = CommonFormats.JAVA_IDENTIFIER_NO_KEYWORD.getValidationMessage(fieldName);
    if (validationMessage.isError())
    {
      // The error position is given as the length of the name.
      builder.error(validationMessage.toString(), fieldName.length());
    }
  }

  private void checkFieldNameIsUnique(ValidationResultBuilder builder)
  {
    // The search starts at the root so every node in the tree is compared.
    getRoot().checkFieldNameIsUnique(this, builder);
  }

  private void checkFieldNameIsUnique(final InOutMappingNode nodeToCheck, ValidationResultBuilder builder)
  {
    // Only nodes with editable names are compared, so a clash with a fixed name is not reported.
    if (isFieldNameEditable())
    {
      // skip check if fieldNames are not editable, because its not possible to change uniqueness
      if (this != nodeToCheck && fieldName.equals(nodeToCheck.fieldName))
      {
        // A duplicate pair is reported once from each side when both nodes are validated.
        builder.error("Field name '" + fieldName + "' of '" + nodeToCheck.getAttributePath("data") + "' is equal to '" + getAttributePath("data") + "'. Must be unique.", fieldName.length());
      }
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
    // Without a model on the root, changes are applied silently.
    if (getRoot().model != null)
    {
      getRoot().model.fireNodeChanged(this);
    }
  }

}
