package ch.veltavan.ivy.process.element;

import ch.veltavan.api.IvyScriptVisibility;
import ch.veltavan.api.PublicAPI;

import javax.swing.Icon;

/**
 * Provides access to the new extensible BPMN standard based process elements
 */
@PublicAPI(IvyScriptVisibility.HIDDEN)
@Deprecated(since = "9.2", forRemoval = true)
public interface IExtensibleStandardProcessElementExtension
{

  /**
   * Must return an unique id.
   * 
   * @exclude
   */
  @PublicAPI(IvyScriptVisibility.HIDDEN)
  @Deprecated(since = "9.2", forRemoval = true)
  String getName();

  /**
   * Declares all new {@link ProcessElement}s and activate them for the indicated {@link ProcessKind}s.
   * 
   * @exclude
   */
  @PublicAPI(IvyScriptVisibility.HIDDEN)
  @Deprecated(since = "9.2", forRemoval = true)
  void declareProcessElements(IExtensibleProcessElementFactory factory);

  /**
   * Called to create and return the concrete BPMN {@link Icon} of all declared {@link ProcessElement}. If
   * <code>null</code> is returned, a default generic icon will be used.
   * 
   * @param factory to create the Icon.
   * @param iconUriForShape to identify the concrete {@link ProcessElement}
   * @return either {@link Icon} or <code>null</code>
   * @exclude
   */
  @PublicAPI(IvyScriptVisibility.HIDDEN)
  @Deprecated(since = "9.2", forRemoval = true)
  Icon createBpmnIcon(IBpmnIconFactory factory, String iconUriForShape);

}
