package ch.veltavan.ivy.process.program.element;

import ch.veltavan.api.Experimental;
import ch.veltavan.api.extension.ExtensionAPI;

import java.net.URI;

/**
 * An interface to define the icon or the look of an {@link ProgrammableElement} within the UI of the {@link Designer}
 *
 */
@Experimental
@ExtensionAPI
public interface ProgramIconDecorator {

  /**
   * (Optional) The icon of this program element.
   *
   * <p>Can be an Uri to an SVG resource. The svg should
   * <ul>
   *   <li>contain only one svg tag</li>
   *   <li>have a svg viewport of 16x16px to match the default designer icons</li>
   *   <li>not import additional fonts so that it works even when rendered offline</li>
   * </ul>
   * If nothing is provided, the {@link Designer} will just display the {@link ProgramElementInfo#name()}
   *
   * @return uri of the icon
   */
  default URI icon() {
    // Null means no icon is provided. Every caller of icon() must check for null rather than
    // expect a URI. Override this only when an SVG resource is shipped.
    return null;
  }

}
