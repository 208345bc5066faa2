/*
 * Builds a tree of label/data widget pairs from which panel code is generated. Each pair observes
 * its own two Widgets and re-broadcasts their changes with a prefix naming the widget that
 * changed, while the structural setters notify directly; child pairs are not observed, so their
 * changes do not reach the parent's observers. The first child added and the last one removed both
 * clear the data widget's type. Java identifiers are built by walking parent links from the root
 * down.
 */
package ch.veltavan.ivy.richdialog.config.codegen;

import ch.veltavan.ivy.richdialog.config.databinding.DataBindingDirection;
import ch.veltavan.ivy.scripting.types.IVariable;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.apache.commons.collections.list.UnmodifiableList;
import org.apache.commons.lang.ObjectUtils;

/**
 * A label widget and a data widget forming a node in a tree of widget pairs.
 * Changes of the contained widgets are forwarded to the observers of the pair.
 */
public class WidgetPair extends Observable implements Observer
{
  private String fName;
  private List<IVariable> fDataClassFieldPath;
  private Widget fLabelWidget;
  private Widget fDataWidget;
  private DataBindingDirection fBindingDirection;
  private List<WidgetPair> fChildren = new ArrayList<WidgetPair>(0);

	private WidgetPair fParent;

  public WidgetPair(WidgetPair parent)
  {
    fParent = parent;
    fName = "";
    fDataClassFieldPath = new ArrayList<IVariable>();
    this.fBindingDirection = DataBindingDirection.BOTH;
    fLabelWidget = new Widget(this);
    fDataWidget = new Widget(this);
    fChildren = new ArrayList<WidgetPair>();
    fLabelWidget.addObserver(this);
    fDataWidget.addObserver(this);
  }

  public WidgetPair(WidgetPair parent, WidgetPair pair)
  {
    // Copies deeply: new widgets and recursively copied children whose parent is this pair, but
    // the data class field path list is shared with the source pair.
    assert parent != null : "parameter fParent must not be null.";
    fParent = parent;
    fName = pair.fName;
    fDataClassFieldPath = pair.fDataClassFieldPath;
    this.fBindingDirection = pair.fBindingDirection;
    fLabelWidget = new Widget(this, pair.fLabelWidget);
    fDataWidget = new Widget(this, pair.fDataWidget);
    fChildren = new ArrayList<WidgetPair>(pair.fChildren.size());
    for (WidgetPair wp : pair.fChildren)
    {
      fChildren.add(new WidgetPair(this, wp));
    }
    fLabelWidget.addObserver(this);
    fDataWidget.addObserver(this);
  }

  public List<WidgetPair> getChildren()
  {
    // The returned view cannot be modified but reflects later add and remove calls.
    return UnmodifiableList.decorate(fChildren);
  }
  
  public void setChildren(List<WidgetPair> children)
  {
    assert children != null : "parameter children must not be null.";
    // The given list is stored, not copied, so later add and remove calls change the caller's
    // list.
    fChildren = children;
    setChanged();
    notifyObservers();
  }

  public Widget getDataWidget()
  {
    return fDataWidget;
  }

  public void setDataWidget(Widget data)
  {
    if (fDataWidget != null)
    {
      // Detaching the old widget stops its later changes from reaching this pair's observers.
      this.fDataWidget.deleteObserver(this);
    }
    this.fDataWidget = data;
    this.fDataWidget.addObserver(this);
    setChanged();
    notifyObservers();
  }

  public Widget getLabelWidget()
  {
    return fLabelWidget;
  }

  public void setLabelWidget(Widget label)
  {
    if (fLabelWidget != null)
    {
      this.fLabelWidget.deleteObserver(this);
    }
    this.fLabelWidget = label;
    fLabelWidget.addObserver(this);
    setChanged();
    notifyObservers();
  }

  public String getName()
  {
    return fName;
  }

  public void setName(String name)
  {
    this.fName = name;
    setChanged();
    notifyObservers();
  }
  
	public void add(WidgetPair pair)
  {
    fChildren.add(pair);
    // Size 1 after adding means the list was empty, so the first child clears the data widget
    // type.
    if (fChildren.size() == 1)
    {
      this.getDataWidget().setFullType(null);
    }
    setChanged();
    notifyObservers();
  }

  public void add(int index, WidgetPair pair)
  {
    // An index below 0 or above the size throws before any notification is sent.
    fChildren.add(index, pair);
    if (fChildren.size() == 1)
    {
      this.getDataWidget().setFullType(null);
    }
    setChanged();
    notifyObservers();
  }

  public void remove(WidgetPair widgetPair)
  {
    fChildren.remove(widgetPair);
    // Removing the last child clears the data widget type. That sends one notification forwarded
    // from the widget, then the one below.
    if (fChildren.size() == 0)
    {
      this.getDataWidget().setFullType(null);
    }
    setChanged();
    notifyObservers();
  }

  public WidgetPair getParent()
  {
    return fParent;
  }

  public DataBindingDirection getBindingDirection()
  {
    return this.fBindingDirection;
  }
  
  public void setBindingDirection(DataBindingDirection dbDirection)
  {
    // Unlike most setters, this one and setDataClassFieldPath notify no observers.
    this.fBindingDirection = dbDirection;
  }

  @Override
  public void update(Observable o, Object arg)
  {
    setChanged();
    // setFullType notifies with "fFullType", giving "fDataWidget.fFullType"; the other widget
    // setters pass no argument, which arrives as "fDataWidget.null" or "fLabelWidget.null".
    if (ObjectUtils.equals(o, fDataWidget))
    {
      arg = "fDataWidget." + arg;
    }
    if (ObjectUtils.equals(o, fLabelWidget))
    {
      arg = "fLabelWidget." + arg;
    }
    this.notifyObservers(arg);
  }
    
  public void asJavaIdentifier(StringBuilder id)
  {
    if (fParent != null)
    {
      // Recursion appends ancestors first; with root name "" and children "address" then "street",
      // the id is "_address_street_", to which Widget appends its type's simple name.
      fParent.asJavaIdentifier(id);
    }
    id.append(getName());
    id.append("_");
  }

  public String asFullName()
  {
    StringBuilder id  = new StringBuilder();
    // Each field name gets a leading dot: [address, street] gives ".address.street", and an empty
    // path gives an empty string.
    for (IVariable field : fDataClassFieldPath)
    {
      id.append(".");
      id.append(field.getName());
    }
    return id.toString();
  }
  
  /** Path in data class which attribute this widget is bound to in order to receive its data
   * (data binding relation) and to write its data to (inverse data binding relation)
   * @return list of attributes in data class */
  public List<IVariable> getDataClassFieldPath()
  {
    return this.fDataClassFieldPath;
  }
  
  /** @param dataClassFieldPath, must not be null */
  public void setDataClassFieldPath(List<IVariable> dataClassFieldPath)
  {
    this.fDataClassFieldPath = dataClassFieldPath;
  }
}
