package ch.veltavan.ivy.process.viewer.api;

import ch.veltavan.ivy.model.value.WebLink;

/**
 * Builds the URL of the process viewer for a process: what it shows and how.
 */
public interface ProcessViewerUrlBuilder
{
  /**
   * @param readonly whether the process is shown read only
   * @return this builder
   */
  ProcessViewerUrlBuilder readonly(boolean readonly);

  /**
   * @param elementId id of an element to highlight; may be called for several elements
   * @return this builder
   */
  ProcessViewerUrlBuilder highlight(String elementId);

  /**
   * @param elementIds id(s) of the element(s) to select
   * @return this builder
   */
  ProcessViewerUrlBuilder select(String elementIds);

  /**
   * @param zoom the zoom in percent
   * @return this builder
   */
  ProcessViewerUrlBuilder zoom(int zoom);

  /**
   * @param mode how the process is shown
   * @return this builder
   */
  ProcessViewerUrlBuilder mode(Mode mode);

  /**
   * @param themeMode the color theme of the viewer
   * @return this builder
   */
  ProcessViewerUrlBuilder themeMode(ThemeMode themeMode);

  /**
   * @return the link to the process viewer
   */
  WebLink toWebLink();

  /**
   * How the process viewer shows the process.
   */
  enum Mode
  {
    /** shows the process only */
    VIEWER("viewer");

    private final String value;

    Mode(String value)
    {
      this.value = value;
    }

    /**
     * @return the value of the URL parameter
     */
    public String value()
    {
      return value;
    }
  }

  /**
   * The color theme of the process viewer.
   */
  enum ThemeMode
  {
    LIGHT("light"),
    DARK("dark");

    private final String value;

    ThemeMode(String value)
    {
      this.value = value;
    }

    /**
     * @return the value of the URL parameter
     */
    public String value()
    {
      return value;
    }
  }
}
