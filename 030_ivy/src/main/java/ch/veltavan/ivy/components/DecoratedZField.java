/*
 * Keeps the texts of an object in a map keyed by the text-port fields of its class, and caches an
 * XML access object built from the text of the field that carries the XML aspect. Writes through
 * putText check the port and drop the cache when the XML text changes. Reads return an empty
 * string for absent keys. textKeys prunes entries whose field is no longer a text port of the
 * class before returning a read-only view.
 */
package ch.veltavan.ivy.components;

import ch.veltavan.ivy.components.exception.ConstraintException;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.components.wrap.ElementInfoAccess;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

class DecoratedZField extends ZField
{
  private static final long serialVersionUID = 8737623208084975970L;
  
  /**
   * Created only on first need by provideTexts; keeps keys in insertion order.
   */
  private LinkedHashMap<ZField,String> texts;
  private ElementInfoAccess xmlAccess;
  
  DecoratedZField(ZClass cl)
  {
    super(cl);
  }

  @Override
  public String getText(ZField key)
  {
    String result = provideTexts().get(key);
    return result != null ? result : "";
  }

  /**
   * Tries to modify one of the assoziated texts of this object.
   */
  @Override
  void putText(ZField key, String value)
  {
    // A null or empty value removes the entry instead of storing it, and removal skips the port
    // check, so getText cannot tell a cleared text from an absent one.
    if (value != null && !value.equals(""))
    {
      if (!hasTextPort(key))
      {
        throw new ConstraintException(key+" is not a text port in "+this);
      }
      provideTexts().put(key, value);
    }
    else
    {
      provideTexts().remove(key);
    }
    // New or cleared text for the XML port drops the cached access object, so the next read parses
    // the new document.
    if (key == getZClass().fieldWithAspect(Aspects.XML))
    {
      xmlAccess = null;
    }
  }

  @Override
  public Set<ZField> textKeys()
  {
    // Avoids creating the map just to report that there are no keys.
    if (texts == null)
    {
      return Collections.emptySet();
    }
    if (getZClass() != null)
    {
      Iterator<ZField> iterator = texts.keySet().iterator();
      while (iterator.hasNext())
      {
        ZField field = iterator.next();
        if (!hasTextPort(field))
        {
          iterator.remove();
        }
      }
    }
    return Collections.unmodifiableSet(texts.keySet());
  }

  @Override
  public void removeXMLAccessObject()
  {
    xmlAccess = null;
  }
  
  @Override
  public ElementInfoAccess getXMLAccessObject()
  {
    if (xmlAccess==null)
    {
      ZField xmlPort = getZClass().fieldWithAspect(Aspects.XML);
      if (xmlPort == null)
      {
        return null;
      }
      try
      {
        // A document that cannot be parsed leaves the cache null, so the next call tries again.
        xmlAccess = getXMLAccessObject(xmlPort);
      }
      catch (Exception e)
      {
        // no access object if the document cannot be read
      }
    }
    return xmlAccess;
  }
  private ElementInfoAccess getXMLAccessObject(ZField key)
  {
    String document = getText(key);
    return new ElementInfoAccess(this, document);
  }
  
  private boolean hasTextPort(ZField field)
  {
    // True only if the field belongs to this object's class and is a text port.
    if (getZClass().hasField(field) && field.isTextPort())
    {
      return true;
    }
    return false;
  }
  
  private Map<ZField,String> provideTexts()
  {
    if (texts == null)
    {
      texts = new LinkedHashMap<ZField,String>(8);
    }
    return texts;
  }
  
  
}
