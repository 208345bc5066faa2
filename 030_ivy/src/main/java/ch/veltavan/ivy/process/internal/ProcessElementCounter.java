package ch.veltavan.ivy.process.internal;

import ch.veltavan.ivy.components.BigZClass;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.DepthFirstVisitor;

/**
 * Counts a process's elements by walking its object tree depth-first and counting objects whose
 * class is both standard and a BigZClass.
 */
public class ProcessElementCounter extends DepthFirstVisitor {

  /**
   * Starts at zero for each call, since the static method creates a new counter every time.
   */
  private int fCounter = 0;

  public static int countProcessElements(ZObject rootZObject) {
    // -1 marks a process without a root, distinct from a real count of 0.
    if (rootZObject == null) {
      return -1;
    }
    var processElementCounter = new ProcessElementCounter();
    processElementCounter.visitZObject(rootZObject);
    return processElementCounter.fCounter;
  }

  @Override
  protected boolean topDownAction(ZObject object) {
    if (object.getZClass().isStandard() && object.getZClass() instanceof BigZClass) {
      fCounter++;
    }
    return !object.getZClass().isStandard();
  }

}
