package ch.veltavan.ivy.process.init;

import ch.veltavan.ivy.components.ProcessKind;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.model.diagram.Diagram;
import ch.veltavan.ivy.process.model.diagram.value.Position;

import org.apache.commons.lang3.ArrayUtils;

public abstract class DefaultContentProvider
{
  public static class DefaultPositions
  {
    public static final Position START = new Position(grid(3), grid(2));
    public static final Position END_NEAR = new Position(grid(7), grid(2));
    public static final Position END_FAR = new Position(grid(11), grid(2));
  }

  /**
   * Converts grid cells to diagram coordinates at 32 units per cell, e.g. grid(3) = 96, so START
   * is (96, 64) and END_FAR is (352, 64).
   */
  public static int grid(int times)
  {
    return times * 32;
  }

  protected ZFacade zFacade;
  protected IProcessConfigurator configurator;
  private ProcessKind[] processKind;

  /**
   * Creates a new default content provider for processes.
   * @param zFacade the process facade
   * @param configurator the process configurator.
   * @param kind the process kinds this provider can fill
   */
  protected DefaultContentProvider(ZFacade zFacade, IProcessConfigurator configurator, ProcessKind... kind)
  {
    this.zFacade = zFacade;
    this.configurator = configurator;
    this.processKind = kind;
  }

  boolean canFill(ProcessKind kind)
  {
    // True only if kind is one of the kinds given to the constructor; with none given, no kind
    // matches.
    return ArrayUtils.contains(processKind, kind);
  }

  abstract void addDefaultContent(Diagram logic);

}
