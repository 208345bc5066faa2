package ch.veltavan.ivy.process.program.element;

import ch.veltavan.api.Experimental;
import ch.veltavan.api.extension.ExtensionAPI;

import java.util.List;

/**
 * Read-only descriptive data of a program element, reachable at run time through ProgramContext
 * element().
 */
@ExtensionAPI
@Experimental
public interface ProgramElementInfo {

  /**
   * The name of this program element.
   * @return program element name.
   */
  String name();

  /**
   * The description of this program element.
   * @return program element description
   */
  String description();

  /**
   * Tags of this program element for easy searching and grouping.
   * @return tags
   */
  List<String> tags();

}
