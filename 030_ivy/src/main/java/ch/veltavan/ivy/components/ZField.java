package ch.veltavan.ivy.components;

import ch.veltavan.ivy.components.exception.ConstraintException;
import ch.veltavan.ivy.components.exception.WrongClassException;
import ch.veltavan.ivy.components.visual.ArcVisualAttr;
import ch.veltavan.ivy.components.visual.NodeVisualAttr;
import ch.veltavan.ivy.components.visual.VisualAttr;
import ch.veltavan.ivy.components.wrap.ElementInfoAccess;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A field of a ZClass
 * 
 */
public class ZField implements Serializable
{
  private static final long serialVersionUID = 1L;

  /**
   * Text-value field: Default text
   */
  public static final String DEFAULT_TEXT= "";

  private String name;
  /**
   * Not serialized: after deserialization the type and owner are null until set again, so callers
   * must allow null from getZClass and getOwner.
   */
  private transient ZClass zClass;
  private transient ZClass owner= null;


  ZField(ZClass zClass)
  {
    this.zClass= zClass;
  }
  /*
   * name
   */

  /**
   * a readable string representation
   * @see java.lang.Object#toString()
   */
  public String toString()
  {
    String text= this.getVisibleName();
    // A field without a visible name but with an owner shows its module field identifier in angle
    // brackets instead.
    if (text.length() == 0 && this.getOwner() != null) text= "<" + this.getFieldIdentifier() + ">";
    if (zClass != null) text+= ":" + zClass.getName();
    if (owner != null) text+= "<" + owner.getName() + ">";
    return text;
  }


  /**
   * @return the name of the XML access object of this field
   *         or otherwise the internal name of this field
   * @see #getName()
   */
  public final String getVisibleName()
  {
    // Any exception from the access object falls back to the internal name, so this method does
    // not throw from there.
    try
    {
      ElementInfoAccess xmlAcc= this.getXMLAccessObject();
      if (xmlAcc == null) return this.getName();
      else return xmlAcc.getName();
    }
    catch (Exception ex)
    {
      return this.getName();
    }
  }


  /**
   * for debugging
   * @return the name of the field or any alternative name that is good for debugging purposes
   * @see #getName()
   * @see #getVisibleName()
   */
  public final String getDebugName()
  {
    return this.getVisibleName();
  }


  /**
   * @return the internal name of this field
   */
  public final String getName()
  {
    // A null name reads as the empty string, which toString treats as having no visible name.
    return name == null ? "" : name;
  }


  final void setName(String value)
  {
    name= value;
  }


  /*
   * fields
   */

  /**
   * @return the type of the field (null possible)
   */
  public final ZClass getZClass()
  {
    return zClass;
  }


  /**
   * @return the class which the field is belonging to (null possible)
   */
  public final ZClass getOwner()
  {
    return owner;
  }


  final void setOwner(ZClass value)
  {
    owner= value;
  }


  /*
   * access
   */

  /**
   * @return true, if a connection could be established between the given field and this field
   */
  public final boolean canConnectTo(ZField field)
  {
    // Both fields need a type: a null type throws NullPointerException.
    Set<ZClass> set= new LinkedHashSet<ZClass>(16);

    field.getZClass().addPredecessorsTo(set);

    return this.getZClass().canConnectTo(set);
  }


  /**
   * @return true if the class of this field requires permanent objects
   */
  final boolean requiresPermanent()
  {
    return zClass.requiresPermanent();
  }


  /*
   * visual-attributes
   */


  /**
   * @return always the same visual-attribute-object
   */
  public VisualAttr getVisualAttr()
  {
    // Every instance of this class returns the same shared placeholder.
    return dummyVisualAttr;
  }


  /**
   * @param vAttr a top-level or low-level node with layout information
   * @throws WrongClassException if the visual attribute doesn't match the field class
   */
  void setVisualAttr(VisualAttr vAttr)
  {
    // Only an attribute of exactly the placeholder's class is accepted, and it is then ignored;
    // subclasses of VisualAttr are rejected.
    if (vAttr.getClass() == dummyVisualAttr.getClass()) return;
    WrongClassException ex= new WrongClassException(this + " does not support visualization");
    throw ex;
  }


  /**
   * Never changes the real visual attribute objects
   */
  final private static VisualAttr dummyVisualAttr= new VisualAttr();


  /**
   * @return true for a field which provides follow-up texts
   */
  public final boolean isTextPort()
  {
    return this.getZClass().isTextPort();
  }


  /**
   * @return the text of the field or ""
   */
  public String getText(ZField key)
  {
    // This class stores no text, so every key yields the empty default.
    return DEFAULT_TEXT;
  }


  /**
   * set the text of the field
   *
   * @throws ConstraintException if this field can not store text
   */
  void putText(ZField key, String value)
  {
    // All text is refused; quietlyCopyTexts relies on this ConstraintException to skip the text.
    ConstraintException ex= new ConstraintException(this + " can not store text");
    throw ex;
  }


  /**
   * @return a read-only set with the keys of all set follow-up texts
   */
  public Set<ZField> textKeys()
  {
    // Matches getText: no keys are stored here.
    return Collections.emptySet();
  }


  /**
   * @param gateMap can be null; fields missing in the map are mapped to null
   */
  public final ZField applyMap(Map<ZField, ZField> gateMap)
  {
    // A null map means identity; with a map, a field missing from it yields null rather than
    // itself.
    return gateMap == null ? this : gateMap.get(this);
  }


  /**
   * @return the field identifier given by the owner's module, or null without owner
   */
  public final String getFieldIdentifier()
  {
    ZClass o= this.getOwner();
    if (o == null)
    {
      return null;
    }

    // The owner must have a module, or this throws NullPointerException.
    ComponentModule m= o.getModule();
    return m.fieldIdentifier(this);
  }


  public void removeXMLAccessObject()
  {}


  public ElementInfoAccess getXMLAccessObject()
  {
    return null;
  }


  /**
   * @param origin all corresponding texts could refer to this original text
   */
  public final void quietlyCopyTexts(ZField origin, Map<ZField, ZField> gateMap)
  {
    // Keys that map to null are dropped; only ConstraintException is swallowed, other exceptions
    // propagate.
    for (ZField key : origin.textKeys())
    {
      try
      {
        ZField mappedKey= key.applyMap(gateMap);
        if (mappedKey != null)
        {
          putText(mappedKey, origin.getText(key));
        }
      }
      catch (ConstraintException ex)
      {
        // texts that can not be stored are skipped
      }
    }
  }


  /**
   * @param origin not all corresponding texts could refer to this original text
   */
  public void quietlyCopySomeTexts(ZField origin, Map<ZField, ZField> fieldMap)
  {
    // Unlike quietlyCopyTexts, every exception is swallowed and a null map value is passed on to
    // putText.
    for (Map.Entry<ZField, ZField> entry : fieldMap.entrySet())
    {
      ZField key= entry.getKey();
      try
      {
        this.putText(entry.getValue(), origin.getText(key));
      }
      catch(Exception ex)
      {
        // texts that can not be copied are skipped
      }
    }
  }


  /**
   * @param origin all corresponding texts must not refer to this original text
   * @param gateMap maps the fields of the origin to the corresponding fields of the copy
   */
  final void quietlyCopyVisualAndText(ZField origin, Map<ZField, ZField> gateMap)
  {
    // A WrongClassException leaves the visual attribute as it is; the texts are still copied
    // below.
    try
    {
      VisualAttr attr= this.getVisualAttr();
      if (attr instanceof NodeVisualAttr)
      {
        // The successor is read before setVisualAttr so it can be put back on this attribute
        // afterwards.
        NodeVisualAttr successor= ((NodeVisualAttr)attr).getSuccessor();
        this.setVisualAttr(origin.getVisualAttr().cloneWithMap(gateMap));
        ((NodeVisualAttr)attr).setSuccessor(successor);
      }
      else if (attr instanceof ArcVisualAttr)
      {
        ((ArcVisualAttr)attr).copyFrom((ArcVisualAttr)origin.getVisualAttr());
      }
    }
    catch (WrongClassException ex)
    {
      // nothing
    }

    // Runs even when the visual copy was skipped.
    quietlyCopyTexts(origin,gateMap);
  }
}
