package ch.veltavan.ivy.casemap.viewer.api;

import ch.veltavan.ivy.model.value.WebLink;

/**
 * Builds the link that opens the Case Map Viewer.
 */
public interface CaseMapViewerUrlBuilder {

  /**
   * Sets the mode the viewer opens in.
   *
   * @param mode the mode
   * @return this builder
   */
  CaseMapViewerUrlBuilder mode(Mode mode);

  /**
   * @return the link to the viewer
   */
  WebLink toWebLink();

  /**
   * The modes the viewer can be opened in.
   */
  enum Mode {
    /** Shows the case map read-only. */
    VIEWER("viewer");

    private final String value;

    Mode(String value) {
      this.value = value;
    }

    /**
     * @return the value of the mode as passed in the link's query
     */
    public String value() {
      return value;
    }
  }
}
