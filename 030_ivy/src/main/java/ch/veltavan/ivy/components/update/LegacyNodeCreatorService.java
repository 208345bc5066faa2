/*
 * Contract for building a field or an embedded field from a recognized class.
 */
package ch.veltavan.ivy.components.update;

import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZField;

public interface LegacyNodeCreatorService
{
  ZField createField(ZClass recognizedZClass);
  ZField createEmbedded(ZClass recognizedZClass);
}
