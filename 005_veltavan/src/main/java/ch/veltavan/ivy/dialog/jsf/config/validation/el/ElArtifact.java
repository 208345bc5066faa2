package ch.veltavan.ivy.dialog.jsf.config.validation.el;

import ch.veltavan.ivy.dialog.jsf.config.validation.Name;

/** Some JSF artifact that can be referenced or activated from an EL-Expression.
 *
 * <p>Examples:
 * <ul>
 *   <li>A managed-bean.</li>
 *   <li>An enum constant.</li>
 *   <li>A variable that is directly accessible in the EL. Might be supplied by &lt;f:setPropertyActionListener &gt;.</li>
 *   <li>A method that (depending on its return-type) may be referenced by an EL-Expression without invocation-suffix '()'.</li>
 * </ul>
 * </p>
 */
public interface ElArtifact extends Name { }
