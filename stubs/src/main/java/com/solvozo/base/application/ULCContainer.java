// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application;

import java.util.ArrayList;
import java.util.List;

/** A component that holds components, each with optional layout constraints. */
public class ULCContainer extends ULCComponent
{
  private static final long serialVersionUID = 1L;

  private final List<ULCComponent> components = new ArrayList<>();
  private final List<Object> constraints = new ArrayList<>();

  public void add(ULCComponent component)
  {
    addImpl(component, null);
  }

  public void add(ULCComponent component, Object constraint)
  {
    addImpl(component, constraint);
  }

  /** adds the component at the end; subclasses hook in here to treat each component added */
  protected ULCComponent addImpl(ULCComponent component, Object constraint)
  {
    add(component, constraint, -1);
    return component;
  }

  public void add(ULCComponent component, int index)
  {
    add(component, null, index);
  }

  /** adds the component at the index (-1: at the end); it is removed from its former parent first */
  public void add(ULCComponent component, Object constraint, int index)
  {
    if (component == null)
    {
      throw new IllegalArgumentException("component must not be null");
    }
    if (component.getParent() != null)
    {
      component.getParent().remove(component);
    }
    int position = index < 0 || index > components.size() ? components.size() : index;
    components.add(position, component);
    constraints.add(position, constraint);
    component.setParent(this);
    invokeUI("addComponent", new Object[] {component, constraint, position});
  }

  public void remove(ULCComponent component)
  {
    int index = components.indexOf(component);
    if (index >= 0)
    {
      components.remove(index);
      constraints.remove(index);
      component.setParent(null);
      invokeUI("removeComponent", new Object[] {component});
    }
  }

  public void removeAll()
  {
    for (ULCComponent component : getComponents())
    {
      remove(component);
    }
  }

  public ULCComponent[] getComponents()
  {
    return components.toArray(new ULCComponent[0]);
  }

  public int getComponentCount()
  {
    return components.size();
  }

  public ULCComponent getComponent(int index)
  {
    return components.get(index);
  }

  public int indexOf(ULCComponent component)
  {
    return components.indexOf(component);
  }

  /** the constraints the component was added with, or null */
  protected Object getConstraintsOf(ULCComponent component)
  {
    int index = components.indexOf(component);
    return index < 0 ? null : constraints.get(index);
  }

  protected void setConstraintsOf(ULCComponent component, Object constraint)
  {
    int index = components.indexOf(component);
    if (index >= 0)
    {
      constraints.set(index, constraint);
      invokeUI("setConstraints", new Object[] {component, constraint});
    }
  }

  /** uploads the components and adds them to the client half */
  @Override
  protected void uploadStateUI()
  {
    super.uploadStateUI();
    for (int index = 0; index < components.size(); index++)
    {
      invokeUI("addComponent", new Object[] {components.get(index), constraints.get(index), index});
    }
  }

  /** asks the client to lay out the container again */
  public void revalidate()
  {
    invokeUI("revalidate");
  }
}
