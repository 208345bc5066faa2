package ch.veltavan.ivy.designer.process.ui.info;

import ch.veltavan.api.PublicAPI;

import java.util.Locale;

/**
 * To add additional BPM element descriptions you can create extensions point called <code>IProcessElementUiInformationExtension</code>
 */
@Deprecated(since = "9.2", forRemoval = true)
@PublicAPI
public interface IProcessElementUiInformationExtension
{
  /**
   * Use this method to provide a short name for a process element name
   * @param processElementClassName class name of an {@link IBpmnProcessElement} implementation to update
   * @param locale
   * @return displayable short name
   */

  @PublicAPI
  String getShortName(String processElementClassName, Locale locale);

  /**
   * Provides a complete name for a ui element.
   * @param processElementClassName
   * @param locale
   * @return the name or <code>null</code> if no name could be provided (first next implementation will be asked)
   */

  @PublicAPI
  String getName(String processElementClassName, Locale locale);

  /**
   * @param processElementClassName
   * @param locale
   * @return the description or <code>null</code> if no description could be provided (first next implementation will be asked)
   */

  @PublicAPI
  String getDescription(String processElementClassName, Locale locale);

}
