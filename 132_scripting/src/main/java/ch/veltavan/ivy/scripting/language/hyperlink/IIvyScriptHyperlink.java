package ch.veltavan.ivy.scripting.language.hyperlink;

/**
 * <p>
 * Represents an element in a script which might be a hyperlink.
 * </p>
 */
public interface IIvyScriptHyperlink {

  /**
   * <p>
   * Retrieves the region of the hyperlink element.
   * </p>
   */
  public HyperlinkRegion getHyperlinkRegion();
}
