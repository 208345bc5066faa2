/*
 * Gives old-model access to a process element, such as its aspects, ZClass and ZObject. The static
 * of method finds this access for a BaseElementZ, either directly or through one editable-element
 * proxy layer.
 */
package ch.veltavan.ivy.process.model.zimpl;

import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZClassType;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.process.acl.BaseElementZ;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.proxy.EditableProcessElement;

import java.lang.reflect.Proxy;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Defines access to Legacy APIs of Processes
 *
 */
public interface LegacyAPI
{
  String findAspect(String value);
  Set<String> findInscribedAspectsByValue(Pattern value);
  ZClassType getZClassType();
  ZClass getZClass();
  ZObject getZObject();

  static LegacyAPI of(BaseElement e)
  {
    // Elements of the Z model give their legacy access directly.
    if (e instanceof BaseElementZ)
    {
      return ((BaseElementZ)e).getLegacyAPI();
    }
    // A null element gets past the instanceof check and then fails with a NullPointerException at
    // getClass.
    var isProxy = Proxy.isProxyClass(e.getClass());
    if (isProxy)
    {
      var handler = Proxy.getInvocationHandler(e);
      if (handler instanceof EditableProcessElement.ProcessElementProxyInovcationHandler)
      {
        var pex = (EditableProcessElement.ProcessElementProxyInovcationHandler) handler;
        BaseElement handledElement = pex.getElement();
        // Only one proxy layer is unwrapped; a proxy around another proxy falls through to the
        // exception.
        if (handledElement instanceof BaseElementZ)
        {
          return ((BaseElementZ)handledElement).getLegacyAPI();
        }
      }
    }
    throw new IllegalArgumentException("Element "+e+" is not implemented in LegacyZ model!");
  }
}
