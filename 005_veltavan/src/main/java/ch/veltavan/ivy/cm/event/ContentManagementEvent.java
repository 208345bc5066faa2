/*
 * Describes a created, changed or deleted item of a content management system: the whole system,
 * one content object or one value. Each constructor sets just one of the three subject fields. The
 * is-methods and accessors test those fields in the order system, object, value to decide which
 * subject the event is about.
 */
package ch.veltavan.ivy.cm.event;

import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.ContentObjectValue;

public class ContentManagementEvent
{

  private ContentManagementSystem cms;
  private ContentObject co;
  private ContentObjectValue cov;
  private final Kind kind;

  public static enum Kind
  {
    CREATED,
    CHANGED,
    DELETED
  }

  public ContentManagementEvent(ContentManagementSystem cms, Kind t) 
  {
    this.cms = cms;
    kind = t;
  }

  public ContentManagementEvent(ContentObject co, Kind t) 
  {
    this.co = co;
    kind = t;
  }

  public ContentManagementEvent(ContentObjectValue cov, Kind t) 
  {
    this.cov = cov;
    kind = t;
  }

  public boolean isContentObject()
  {
    if(co != null)
    {
      return true;
    }
    return false;
  }

  public boolean isContentObjectValue()
  {
    if(cov != null)
    {
      return true;
    }
    return false;
  }

  public boolean isCms()
  {
    if(cms != null)
    {
      return true;
    }
    return false;
  }

  /**
   * A system event gives null, and a value event reports its parent object's uri. An event built
   * with a null subject matches no case and throws.
   */
  public String getCoUri()
  {
    if(isCms())
    {
      return null;
    }
    if(isContentObject())
    {
      return co.uri();
    }
    if(isContentObjectValue())
    {
      return cov.parent().uri();
    }
    throw new IllegalStateException("unkown object");
  }

  public ContentManagementSystem cms()
  {
    if(isCms())
    {
      return cms;
    }
    if(isContentObject())
    {
      return co.cms();
    }
    if(isContentObjectValue())
    {
      return cov.parent().cms();
    }
    throw new IllegalStateException("unkown object");
  }

  @Override
  public String toString()
  {
    return "CmEvent:"+kind+"->"+getCoUri();
  }

  public Kind kind()
  {
    return kind;
  }
}
