/*
 * Shows JavaScript alert, confirm and prompt dialogs as application-modal JavaFX utility stages.
 * ModalStage builds the message and OK button and brings the dialog to the front whenever the
 * Swing parent window regains focus. ConfirmStage relabels OK as "Yes", adds "No" and records
 * whether "Yes" was pressed; PromptStage adds a text field whose latest text becomes the result.
 * Each static method blocks in showAndWait until the stage closes, so it must be called on the
 * JavaFX application thread, as FXBrowser's engine handlers do.
 */
package ch.veltavan.ivy.ulc.client.webbrowser;

import com.sun.javafx.application.PlatformImpl;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * This class is for showing modal dialog for JavaFX web browser.
 */
public final class ModalDialogHandler
{
  /**
   * Hide constructor
   */
  private ModalDialogHandler()
  {

  }

  /**
   * Display a modal window for showing a web message.
   *
   * @param window parent window
   * @param confirmMessage to be displayed
   */
  public static void showMessageDialog(final Window window, final String confirmMessage)
  {
    ModalStage confirmStage = new ModalStage(window, confirmMessage);
    confirmStage.showAndWait();
  }

  /**
   * Displays a modal window for showing web confirm dialogs.
   *
   * @param window parent window
   * @param confirmMessage to be displayed
   * @return true if the Yes button has been pushed, false otherwise
   */
  public static boolean showConfirmDialog(final Window window, final String confirmMessage)
  {
    ConfirmStage confirmStage = new ConfirmStage(window, confirmMessage);
    confirmStage.showAndWait();
    // False if the dialog closed through "No" or the window's close control.
    return confirmStage.isOK();
  }

  /**
   * Displays a modal window that allows the user to input a string value.
   *
   * @param window parent window
   * @param promptMessage to be displayed
   * @param defaultMessage default value
   * @return string representing the user's input, or null if the user did not confirm the dialog.
   */
  public static String showPromptDialog(final Window window, final String promptMessage, final String defaultMessage)
  {
    PromptStage promptStage = new PromptStage(window, promptMessage, defaultMessage);
    promptStage.showAndWait();
    String result = null;
    // The text is returned only after "Yes"; cancelling yields null even when the field was
    // edited.
    if (promptStage.isOK())
    {
      result = promptStage.getResult();
    }
    return result;
  }

  private static class ModalStage extends Stage
  {
    private Window fWindow;
    private WindowFocusListener fWindowFocusListener;

    private BorderPane fMainPanel;
    private Label fMessageLabel;
    private Button fOKButton;
    private HBox fButtonHBox;

    @SuppressWarnings("unchecked")
    public ModalStage(final Window window, final String message)
    {
      // UTILITY style with APPLICATION_MODAL blocks input to other JavaFX windows while the dialog
      // is open.
      super(StageStyle.UTILITY);
      fWindow = window;
      initModality(Modality.APPLICATION_MODAL);

      Group root = new Group();

      createMessageLabel(message);
      createOKButton();

      fButtonHBox = new HBox(15);
      fButtonHBox.setPadding(new Insets(20, 5, 5, 5));
      fButtonHBox.setAlignment(Pos.CENTER);
      fButtonHBox.getChildren().add(fOKButton);

      fMainPanel = new BorderPane();
      fMainPanel.setPadding(new Insets(25, 20, 20, 20));
      fMainPanel.setTop(fMessageLabel);
      fMainPanel.setBottom(fButtonHBox);

      root.getChildren().add(fMainPanel);

      Scene dialogScene = new Scene(root);
      setScene(dialogScene);

      // Focus events arrive on the Swing thread, so toFront is posted to the JavaFX thread. It is
      // skipped once the stage is no longer showing.
      fWindowFocusListener = new WindowFocusListener()
      {
        @Override
        public void windowLostFocus(WindowEvent e)
        {
        }

        @Override
        public void windowGainedFocus(WindowEvent e)
        {
          if (isShowing())
          {
            // keep the dialog in front of the parent window
            com.sun.javafx.application.PlatformImpl.runLater(new Runnable()
            {
              @Override
              public void run()
              {
                toFront();
              }
            });
          }
        }
      };

      fWindow.addWindowFocusListener(fWindowFocusListener);

      // Removes the focus listener when the dialog hides, so listeners do not pile up on the
      // parent window across dialogs.
      setOnHidden(new EventHandler<javafx.stage.WindowEvent>()
      {
        @Override
        public void handle(javafx.stage.WindowEvent event)
        {
          fWindow.removeWindowFocusListener(fWindowFocusListener);
        }
      });
    }

    private void createMessageLabel(final String message)
    {
      fMessageLabel = new Label(message);
      fMessageLabel.setAlignment(Pos.CENTER);

      Font font = Font.font("Calibri", FontWeight.NORMAL, 14);
      fMessageLabel.setFont(font);
    }

    private void createOKButton()
    {
      fOKButton = new Button("OK");
      fOKButton.setPrefWidth(50);
      // In a plain message dialog OK just closes; ConfirmStage replaces this handler.
      fOKButton.setOnAction(new EventHandler<ActionEvent>()
      {
        @Override
        public void handle(ActionEvent event)
        {
          close();
        }
      });
    }

    public HBox getButtonHBox()
    {
      return fButtonHBox;
    }

    public Button getOKButton()
    {
      return fOKButton;
    }

    public BorderPane getMainPanel()
    {
      return fMainPanel;
    }
  }

  private static class PromptStage extends ConfirmStage
  {
    private TextField fValueText;
    private String fValue;

    public PromptStage(final Window window, final String message, final String defaultValue)
    {
      super(window, message);

      fValueText = new TextField(defaultValue);
      // Starts at the default value, so confirming without typing returns the default; the text
      // listener replaces it on every edit.
      fValue = defaultValue;
      getMainPanel().setCenter(fValueText);
      fValueText.textProperty().addListener(new ChangeListener<String>()
      {
        @Override
        public void changed(final ObservableValue<? extends String> obs, final String oldValue, final String newValue)
        {
          fValue = newValue;
        }
      });
    }

    public String getResult()
    {
      return fValue;
    }
  }

  private static class ConfirmStage extends ModalStage
  {
    /**
     * Set only by the "Yes" handler, so closing any other way leaves it false.
     */
    private boolean fOK = false;
    private Button fCancelButton;

    @SuppressWarnings("unchecked")
    public ConfirmStage(final Window window, final String confirmMessage)
    {
      super(window, confirmMessage);

      getOKButton().setText("Yes");
      // Replaces ModalStage's OK handler so that fOK is recorded before the stage closes.
      getOKButton().setOnAction(new EventHandler<ActionEvent>()
      {
        @Override
        public void handle(ActionEvent event)
        {
          fOK = true;
          close();
        }
      });
      createCancelButton();
      getButtonHBox().getChildren().add(fCancelButton);
    }

    private void createCancelButton()
    {
      fCancelButton = new Button("No");
      fCancelButton.setPrefWidth(50);
      fCancelButton.setOnAction(new EventHandler<ActionEvent>()
      {
        @Override
        public void handle(ActionEvent event)
        {
          close();
        }
      });
    }

    public boolean isOK()
    {
      return fOK;
    }
  }
}
