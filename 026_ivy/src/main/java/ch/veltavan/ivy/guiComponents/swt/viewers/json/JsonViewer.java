package ch.veltavan.ivy.guiComponents.swt.viewers.json;

import com.boothen.jsonedit.core.JsonCorePlugin;
import com.boothen.jsonedit.editor.JsonSourceViewerConfiguration;

import java.util.Optional;

import org.apache.log4j.Logger;
import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.editors.text.TextSourceViewerConfiguration;

/**
 * Source viewer that is configured with the JSON editor's configuration, if the JSON editor is
 * installed.
 */
public class JsonViewer extends ProjectionViewer {
  private final static Logger LOGGER = Logger.getLogger(JsonViewer.class);

  /**
   * Used to create a JsonViewer
   * @param parent this provides the parent component
   * @param verticalRuler the vertical ruler
   * @param styles styles
   */
  public JsonViewer(Composite parent, IVerticalRuler verticalRuler, int styles) {
    // Delegates with no overview ruler and with annotation overview enabled.
    this(parent, verticalRuler, null, true, styles);
  }

  /**
   * Used to create a JsonViewer
   * @param parent this provides the parent component
   * @param verticalRuler the vertical ruler
   * @param overviewRuler the overview ruler
   * @param showsAnnotationOverview is annotation overview shown
   * @param styles styles
   */
  public JsonViewer(Composite parent, IVerticalRuler verticalRuler, IOverviewRuler overviewRuler,
          boolean showsAnnotationOverview, int styles) {
    super(parent, verticalRuler, overviewRuler, showsAnnotationOverview, styles);
    // Without the JSON editor the viewer is still created, just left without this configuration.
    loadJsonEditorConfig().ifPresent(this::configure);
  }

  private static Optional<TextSourceViewerConfiguration> loadJsonEditorConfig() {
    try {
      var myStore = JsonCorePlugin.getDefault().getPreferenceStore();
      var config = new JsonSourceViewerConfiguration(null,myStore);
      return Optional.of(config);
    }
    catch(Throwable ex) {
      LOGGER.error("Can't configure JSON Preferences. Is the JSON Editor installed?", ex);
    }
    return Optional.empty();
  }

}
