package ch.veltavan.ivy.components;

import ch.veltavan.ivy.components.exception.ObjectLostException;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.util.adapter.IvyAdapterManager;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * A node belonging to a ZField
 *
 */
public abstract class ZObject implements Serializable
{
  /**
   * Both are fixed at construction; a null supernode marks a root object.
   */
  private final ZField field;
  private final ZObject supernode;


  ZObject(ZObject supernode, ZField field)
  {
    this.supernode= supernode;
    this.field= field;
  }


  /**
   * @return the visible field name, or the field identifier and class name
   * @see #getField()
   */
  public String toString()
  {
    String name= this.getField().getVisibleName();
    if (name.length() > 0) return name;

    name= this.getFieldIdentifier();
    // A field without an owner has no identifier and is shown as deleted.
    if (name == null) name= "#deleted#";
    if (this.getZClass() != null) name+= ":" + this.getZClass().getName();
    return "<" + name + ">";
  }

  /**
   * Appends the {@link #toString()} form of this object to the builder.
   */
  public void appendTo(StringBuilder builder)
  {
    builder.append(this);
  }


  /**
   * @return the field
   */
  public final ZField getField()
  {
    return field;
  }


  /**
   * @return the supernode
   * @throws ObjectLostException if not set
   */
  public final ZObject getSupernode()
  {
    // Use getSupernodeOrNull where a root object is possible.
    if (supernode == null)
    {
      ObjectLostException ex= new ObjectLostException(this + " has no supernode");
      throw ex;
    }

    return supernode;
  }


  /**
   * @return the supernode or null for a root object
   */
  public final ZObject getSupernodeOrNull()
  {
    return supernode;
  }


  /**
   * @return the map of the subnodes, empty by default
   */
  ZObjectMap getSubnodeMap()
  {
    // A shared empty map; the base class has no permanent subnodes.
    return ZObjectMap.emptyMap();
  }


  /**
   * @return the type
   */
  public final ZClass getZClass()
  {
    return this.getField().getZClass();
  }


  /**
   * @return the internal name of this field
   * @see #getField()
   */
  public final String getName()
  {
    return this.getField().getName();
  }


  /**
   * @return all subnodes of this object
   */
  public Iterable<ZObject> getSubnodes()
  {
    return new SubnodesIterable(this, false);
  }


  /**
   * @return only the subnodes with a class that doesn't belong to the standard module
   */
  public ZObject[] getSubProcessNodes()
  {
    ArrayList<ZObject> children= new ArrayList<ZObject>();
    for (ZObject zObject : this.getSubnodes())
    {
      // Null subnodes and subnodes without a type are skipped; the module is compared by identity
      // with the standard module singleton.
      if (zObject == null) continue;

      if (zObject.getZClass() == null || zObject.getZClass().getModule() == StandardModule.getInstance()) continue;

      children.add(zObject);
    }

    return children.toArray(ZObject[]::new);
  }


  /**
   * @return a new volatile subnode for the given field
   */
  public ZObject findSubnode(ZField fld)
  {
    // Always creates a new object, so repeated calls with the same field return distinct
    // instances.
    return newVolatileSubnode(fld);
  }


  /**
   * @return the new ZObject with its field under this node
   * @throws ObjectLostException if the class of this node doesn't have the field
   */
  final VolatileZObject newVolatileSubnode(ZField fld)
  {
    if (!this.getZClass().hasField(fld))
    {
      ObjectLostException ex= new ObjectLostException("Attemp to create illegal volatile " + fld + " under " + this);
      throw ex;
    }

    return new VolatileZObject(this, fld);
  }


  /**
   * create all permanent subnodes for this object, has to be called before using subnode-map
   */
  void createSubnodes()
  {}


  /**
   * @return the identification of the field
   */
  public final String getFieldIdentifier()
  {
    return this.getField().getFieldIdentifier();
  }


  /**
   * @return a simple string representation for showing to the user
   * @see #getDebugQualifiedName()
   * @see ZField#getVisibleName()
   */
  public String getVisibleName()
  {
    return this.getField().getVisibleName();
  }


  /**
   * @return the visible names of the supernodes with a BigZClass and of this node, separated by ':'
   */
  public String getDebugQualifiedName()
  {
    // Recursion stops at the first supernode whose class is not a BigZClass. For example, root > A
    // (BigZClass) > B gives "A:B".
    return supernode != null && supernode.getZClass() instanceof BigZClass ? supernode.getDebugQualifiedName() + ":" + this.getVisibleName() : this.getVisibleName();
  }


  /**
   * only for debugging
   *
   * @return the visible names of the supernodes with a BigZClass and of this node, separated by ':'
   */
  public String getDebugQualifiedNameWithZClasses()
  {
    String result= supernode != null && supernode.getZClass() instanceof BigZClass ? supernode.getDebugQualifiedNameWithZClasses() + ":" : "";
    result+= this.getVisibleName();
    return result;
  }


  public final ComponentModule getModule()
  {
    return this.getZClass().getModule();
  }


  public boolean isProcessNode()
  {
    // Any module other than the standard module counts as a process node.
    if (this.getZClass().getModule() != StandardModule.getInstance()) return true;

    return false;
  }


  public boolean isRootProcessNode()
  {
    // True only for a non-standard node whose supernode has no supernode, that is, a node directly
    // under a root.
    if (this.getZClass().getModule() != StandardModule.getInstance())
      if (supernode != null)
        if (this.getSupernode().getSupernodeOrNull() == null) return true;

    return false;
  }


  public boolean isExecutableProcessElementNode()
  {
    // Info buttons are visible but not executable.
    if (this.isVisibleProcessElementNode())
      if (ZClassType.valueOf(this.getZClass()) != ZClassType.INFO_BUTTON) return true;

    return false;
  }


  public boolean isVisibleProcessElementNode()
  {
    // Only standard-module BigZObjects without an arc type count as visible process elements.
    if (this.getZClass().getModule() == StandardModule.getInstance())
      if (this instanceof BigZObject)
        if (this.getZClass().getArcType() == null) return true;

    return false;
  }


  public ProcessKind getProcessKind()
  {
    ZObject processZObject= this;
    // Walks up from this node to the nearest object whose class is a process class; null when
    // there is none.
    while (processZObject != null && !processZObject.getZClass().isProcessZClass() )
    {
        processZObject = processZObject.getSupernodeOrNull();
    }

    if (processZObject != null && processZObject.getZClass().isProcessZClass())
    {
      ZField zField = processZObject.getZClass().fieldWithAspect(Aspects.B_PROCESS_KIND);

      if (zField != null)
      {
        String processKind = processZObject.getField().getText(zField);
        if (StringUtils.isNotEmpty(processKind))
        {
          // valueOf throws IllegalArgumentException if the stored text is not a ProcessKind
          // constant name; missing or empty text yields null.
          return ProcessKind.valueOf(processKind);
        }
      }
    }

    return null;
  }


  /**
   * @return this node adapted to the given type, or null
   */
  public <T> T getAdapter(Class<T> adapter)
  {
    return IvyAdapterManager.getAdapterManager().getAdapter(this, adapter);
  }
}
