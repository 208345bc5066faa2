package ch.veltavan.ivy.components;

import ch.veltavan.ivy.components.exception.ObjectLostException;
import ch.veltavan.ivy.components.more.QueryAssistant;

/** 
 * Leichte Facade, welche nur das Root-Objekt haelt und Abfragen
 * an den QueryAssistant weitergibt.
 */
public class LightZFacade
{
  private ZObject rootObject;
  private QueryAssistant queryAssistant;

  @Override
  public String toString()
  {
    return "LightZFacade";
  }

  protected final void setQueryAssistant(QueryAssistant _queryAssistant)
  {
    queryAssistant = _queryAssistant;
  }

  public final QueryAssistant getQueryAssistant()
  {
    return queryAssistant;
  }

  protected final void setRootObject(ZObject _rootObject)
  {
    rootObject = _rootObject;
  }

  public final ZObject rootObject()
  {
    return rootObject;
  }

  /**
   * Requires setRootObject to have been called first.
   */
  public final ZClass rootZClass()
  {
    return rootObject.getZClass();
  }

  public final ZObject findSubnodeWithAspect(String aspect, ZObject bigObject)
    throws ObjectLostException
  {
    // The query assistant takes the object first and the aspect second.
    return getQueryAssistant().findAspect(bigObject, aspect);
  }

  /**
   * Liefert zu einem beliebigen ZObjekt den Vorfahren (oder das Objekt selbst),
   * dessen Supernode zu einer CollectionZClass gehoert.
   */
  public static ZObject getCurrentProcess(ZObject obj)
  {
    ZObject parent = obj;
    ZObject net;
    do
    {
      // net trails parent by one step, so the node just under the collection is returned, or obj
      // itself if its supernode is already one.
      net = parent;
      parent = net.getSupernode();
    }
    while (!(parent.getZClass() instanceof CollectionZClass));
    return net;
  }
}
