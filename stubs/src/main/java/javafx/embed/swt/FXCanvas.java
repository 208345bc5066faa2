// Stand-in for JavaFX's SWT bridge javafx.embed.swt.FXCanvas (the javafx-swt module, which Maven Central does not serve); written from the callers in this tree.
package javafx.embed.swt;

import javafx.application.Platform;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.PixelFormat;
import javafx.scene.image.WritableImage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Canvas;

/**
 * An SWT canvas that shows a JavaFX scene. Like the real bridge, it runs JavaFX on the SWT thread
 * (so scene nodes may be made and changed there) and owns a drop target (data key "DropTarget").
 * Unlike it, this stand-in only shows the scene: it paints a snapshot of the scene's root, sized to
 * the canvas, whenever the canvas is painted and ten times a second while the scene is set; it passes
 * no SWT mouse or key events into the scene (SWT listeners on the canvas get them as usual).
 */
public class FXCanvas extends Canvas
{
  private static final int REFRESH_MILLIS = 100;

  private Scene scene;

  public FXCanvas(Composite parent, int style)
  {
    super(parent, style | SWT.NO_BACKGROUND);
    startFx();
    new DropTarget(this, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK);
    addListener(SWT.Paint, this::paint);
  }

  private static synchronized void startFx()
  {
    if (System.getProperty("javafx.embed.isEventThread") == null)
    {
      // Makes the calling (SWT) thread JavaFX's application thread.
      System.setProperty("javafx.embed.isEventThread", "true");
      try
      {
        Platform.startup(() -> {});
      }
      catch (IllegalStateException alreadyStarted)
      {
        // started elsewhere already
      }
      Platform.setImplicitExit(false);
    }
  }

  public Scene getScene()
  {
    return scene;
  }

  public void setScene(Scene newScene)
  {
    boolean wasSet = scene != null;
    scene = newScene;
    if (scene != null && !wasSet)
    {
      refresh();
    }
    redraw();
  }

  private void refresh()
  {
    if (!isDisposed() && scene != null)
    {
      if (isVisible())
      {
        redraw();
      }
      getDisplay().timerExec(REFRESH_MILLIS, this::refresh);
    }
  }

  /** the root, sized to the area, as an image */
  private static WritableImage snapshot(Parent root, Rectangle area)
  {
    if (root.isResizable())
    {
      root.resize(area.width, area.height);
    }
    return root.snapshot(null, null);
  }

  private void paint(Event event)
  {
    Rectangle area = getClientArea();
    if (scene == null || area.width <= 0 || area.height <= 0)
    {
      event.gc.fillRectangle(area);
      return;
    }
    Parent root = scene.getRoot();
    if (root == null)
    {
      event.gc.fillRectangle(area);
      return;
    }
    WritableImage snapshot = snapshot(root, area);
    if ((int) snapshot.getWidth() != area.width || (int) snapshot.getHeight() != area.height)
    {
      // the scene sized its root to the root's preferred size on the first snapshot
      snapshot = snapshot(root, area);
    }
    int width = (int) snapshot.getWidth();
    int height = (int) snapshot.getHeight();
    int[] pixels = new int[width * height];
    snapshot.getPixelReader().getPixels(0, 0, width, height, PixelFormat.getIntArgbInstance(), pixels, 0, width);
    ImageData data = new ImageData(width, height, 32, new PaletteData(0xFF0000, 0xFF00, 0xFF));
    for (int y = 0; y < height; y++)
    {
      data.setPixels(0, y, width, pixels, y * width);
    }
    Image image = new Image(getDisplay(), data);
    try
    {
      event.gc.drawImage(image, 0, 0);
    }
    finally
    {
      image.dispose();
    }
  }
}
