/*
 * Collects the start request elements of a process by walking its object tree depth-first from the
 * facade's root object. Each visited node whose class is the start request class is recorded.
 */
package ch.veltavan.ivy.process.internal;

import ch.veltavan.ivy.components.ClassFinderAssistant;
import ch.veltavan.ivy.components.StandardModule;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.DepthFirstVisitor;

import java.util.HashSet;
import java.util.Set;

public class ProcessStartFinder extends DepthFirstVisitor
{
  /**
   * Each finder has its own set, and the private constructor leaves getProcessStarts as the only
   * way to get one, so every call returns a new set.
   */
  private Set<ZObject> processStarts = new HashSet<>();

  private ProcessStartFinder()
  {
  }

  @Override
  @SuppressWarnings("restriction")
  protected boolean topDownAction(ZObject node)
  {
    // A start request is recorded and answers false, as does any other node whose class belongs to
    // StandardModule; only nodes whose class comes from another module answer true.
    if (node.getZClass() == ClassFinderAssistant.getInstance().startRequestZClass)
    {
      processStarts.add(node);
      return false;
    }
    if (node.getZClass().getModule() != StandardModule.getInstance())
    {
      return true;
    }
    return false;
  }

  public static Set<ZObject> getProcessStarts(ZFacade zFacade)
  {
    ProcessStartFinder finder = new ProcessStartFinder();
    finder.visitZObject(zFacade.rootObject());
    return finder.processStarts;
  }

}
