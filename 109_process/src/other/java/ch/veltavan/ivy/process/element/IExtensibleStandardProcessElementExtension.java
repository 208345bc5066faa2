package ch.veltavan.ivy.process.element;

/**
 * Defines an extension fragment to add additional process elements (like generic program interface).
 *
 * @deprecated extend the extension point {@link ThirdpartyElementFactory} instead
 */
@Deprecated(since = "9.2", forRemoval = true)
public interface IExtensibleStandardProcessElementExtension {

  /**
   * Return the name of the extension point.
   *
   * @return name of extension point
   */
  @Deprecated(since = "9.2", forRemoval = true)
  String getName();

  /**
   * Declare all process elements in this extension.
   */
  @Deprecated(since = "9.2", forRemoval = true)
  void declareProcessElements(IExtensibleProcessElementFactory factory);
}
