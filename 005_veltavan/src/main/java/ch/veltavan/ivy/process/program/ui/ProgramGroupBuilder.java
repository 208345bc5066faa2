/*
 * Builder for a named group that collects child widgets.
 */
package ch.veltavan.ivy.process.program.ui;

import ch.veltavan.api.Experimental;
import ch.veltavan.api.extension.ExtensionAPI;

import java.util.List;

@ExtensionAPI
@Experimental
public interface ProgramGroupBuilder extends ProgramWidgetBuilder<ProgramGroupBuilder> {

  String name();

  /**
   * Returns a group builder, so add calls can be chained.
   */
  ProgramGroupBuilder add(ProgramWidget widget);

  List<ProgramWidget> widgets();
}
