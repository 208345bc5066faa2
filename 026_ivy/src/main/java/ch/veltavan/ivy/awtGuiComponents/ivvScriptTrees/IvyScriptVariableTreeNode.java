/*
 * Represents a script variable as a lazily expanded tree node whose children are the non-static
 * fields of the variable's visible type. The visible type is fixed at construction, either mapped
 * through the adapter rule repository or taken straight from the variable. The repository and the
 * mapping flag pass from parent to child, so a subtree built through these constructors keeps one
 * setting. Subclasses supply createChild, which evalChildren calls for each field after capping
 * its visibility and checking the path to the root for recursion.
 */
package ch.veltavan.ivy.awtGuiComponents.ivvScriptTrees;

import ch.veltavan.ivy.scripting.help.IHelpTextProvider;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyField;
import ch.veltavan.ivy.scripting.types.classmembers.IVariable;
import ch.veltavan.ivy.scripting.types.IvyAdapterRuleRepository;
import ch.veltavan.ivy.scripting.types.VisibilityLevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class IvyScriptVariableTreeNode extends IvyScriptTreeNode
{
  private static final IvyScriptTreeNode[] EMPTY_NODE_ARRAY = new IvyScriptTreeNode[0];
  private static final Logger LOGGER = LogManager.getLogger(IvyScriptVariableTreeNode.class);
  private final IVariable variable;
  private IIvyClass<?> visibleType;
  private final IIvyScriptClassRepository repository;
  private final boolean useTypeMapRules;

  public IvyScriptVariableTreeNode(IVariable variable, IvyScriptVariableTreeNode parent, VisibilityLevel visibilityLevel)
  {
    // The parent must be non-null here, because its repository is read directly.
    this(variable, parent.repository, parent, visibilityLevel);
  }

  IvyScriptVariableTreeNode(IVariable variable, IIvyScriptClassRepository classRepository,
          IvyScriptVariableTreeNode parent, VisibilityLevel visibilityLevel)
  {
    // A root node without a parent uses type mapping rules by default; otherwise the child
    // inherits the parent's setting.
    this(variable, classRepository, parent, visibilityLevel, parent!=null?parent.useTypeMapRules : true);
  }

  IvyScriptVariableTreeNode(IVariable variable, IIvyScriptClassRepository repository, IvyScriptVariableTreeNode parent, VisibilityLevel visibilityLevel, boolean useTypeMapRules)
  {
    super(parent, visibilityLevel);
    this.repository = repository;
    this.useTypeMapRules = useTypeMapRules;
    this.variable = variable;

    if (useTypeMapRules) {
      // A null result is tolerated: getVisibleType then returns empty and createChildren yields no
      // children.
      visibleType = IvyAdapterRuleRepository.getInstance().mapClassToIvy(variable.getType(), repository);
    } else {
      visibleType = variable.getType();
    }
  }

  public String getName()
  {
    return variable.getName();
  }

  public IIvyClass<?> getType()
  {
    // Returns the declared type, not the mapped visible type used for children.
    return variable.getType();
  }

  @Override
  public Optional<IIvyClass<?>> getVisibleType()
  {
    return Optional.ofNullable(visibleType);
  }

  public IHelpTextProvider getHelpTextProvider()
  {
    return variable;
  }

  public String getSimpleVisibleTypeName()
  {
    // Yields an empty string when there is no visible type.
    return getVisibleType().map(IIvyClass::getSimpleName).orElse("");
  }

  @Override
  protected IvyScriptTreeNode[] createChildren()
  {
     if (visibleType == null)
       return new IvyScriptTreeNode[0];
    List<IvyScriptTreeNode> children = new ArrayList<>();

    try
    {
      // Fields are requested at EXPERT level, and each child's level is then capped in
      // evalChildren.
      List<IIvyField> fields = visibleType.getVisibleFields(VisibilityLevel.EXPERT, IIvyClass.MemberMode.ONLY_NON_STATIC);
      children.addAll(evalChildren(fields));
    }
    catch (RuntimeException ex)
    {
      // A failure is logged and leaves the node with no children, because children is only filled
      // after evalChildren returns.
      LOGGER.warn("Failed to resolve children of " + visibleType, ex);
    }

    return children.toArray(EMPTY_NODE_ARRAY);
  }

  private List<IvyScriptTreeNode> evalChildren(List<IIvyField> fields)
  {
    List<IvyScriptTreeNode> children = new ArrayList<>();
    for (IIvyField field : fields)
    {
      // a child is never more visible than this node
      VisibilityLevel nodeVisibility = field.getVisibilityLevel();
      // A field without its own level takes this node's level. Otherwise the higher ordinal wins:
      // a field at ordinal 3 under a node at ordinal 1 gets ordinal 1.
      if ((nodeVisibility == null) && (getVisibilityLevel() != null))
      {
        nodeVisibility = getVisibilityLevel();
      }
      else if ((nodeVisibility != null) && (getVisibilityLevel() != null) && (nodeVisibility.ordinal() > getVisibilityLevel().ordinal()))
      {
        nodeVisibility = getVisibilityLevel();
      }
      if (hasTooManyDuplicatedFieldsOnPath(field, 1)) {
        // One recursive field drops every child of this node, including those already built.
        return Collections.emptyList();
      }
      IvyScriptVariableTreeNode fieldNode = createChild(field, nodeVisibility);
      children.add(fieldNode);
    }
    return children;
  }

  // detects recursive structures: same field name and type repeated on the path to the root
  private boolean hasTooManyDuplicatedFieldsOnPath(IIvyField field, int numAllowedDuplicates) {
    // Each path node with the same field name and type uses up one allowed duplicate. With one
    // allowed, the first match leaves 0 and the second makes it -1, which returns true.
    for (IvyScriptTreeNode parentNode : getPathArray()) {
      if (field.getType().equals(parentNode.getType()) && field.getName().equals(parentNode.getName()))
      {
        numAllowedDuplicates--;
      }
      if (numAllowedDuplicates < 0) {
        return true;
      }
    }
    return false;
  }

  /**
   * Builds the concrete child node for a field at its capped visibility level.
   */
  protected abstract IvyScriptVariableTreeNode createChild(IVariable field, VisibilityLevel nodeVisibility);

}
