/*
 * Adapts the element-info record from the executor config to the ProgramElementInfo interface by
 * passing name, description and tags straight through to the wrapped record, with no state of its
 * own.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.program.executor;

import ch.veltavan.ivy.bpm.exec.internal.activity.program.ProgramInterfaceExecutorConfig;
import ch.veltavan.ivy.process.program.element.ProgramElementInfo;

import java.util.List;

public class ProgramElementInfoImpl implements ProgramElementInfo{

  private final ProgramInterfaceExecutorConfig.ElementInfoConfig element;

  /**
   * The record is stored as given without a null check, so a null argument only fails later, when
   * an accessor is called.
   */
  public ProgramElementInfoImpl(ProgramInterfaceExecutorConfig.ElementInfoConfig element) {
    this.element = element;
  }

  @Override
  public String name() {
    return element.name();
  }

  @Override
  public String description() {
    return element.description();
  }

  @Override
  public List<String> tags() {
    return element.tags();
  }

}
