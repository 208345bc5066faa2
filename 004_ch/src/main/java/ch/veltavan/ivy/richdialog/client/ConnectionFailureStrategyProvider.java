/*
 * Supplies the connector with a failure strategy: when a command fails, a modal error dialog asks
 * the user to try again or exit. Retrying is set to need this confirmation, with a retry count of
 * 3 and a sleep time of 1000.
 */
package ch.veltavan.ivy.richdialog.client;

import com.solvozo.container.servlet.client.ConnectorCommand;
import com.solvozo.container.servlet.client.DefaultConnectorCommandFailureStrategy;
import com.solvozo.container.servlet.client.IConnectorCommandFailureStrategy;
import com.solvozo.container.servlet.client.IConnectorCommandFailureStrategyProvider;

import javax.swing.JOptionPane;

public class ConnectionFailureStrategyProvider implements IConnectorCommandFailureStrategyProvider {

  @Override
  public IConnectorCommandFailureStrategy createConnectorCommandFailureStrategy(final ConnectorCommand connectorCommand) {
    DefaultConnectorCommandFailureStrategy failureStrategy;
    failureStrategy = new DefaultConnectorCommandFailureStrategy() {
      @Override
      protected int showConfirmDialog(ConnectorCommand command) {
        int selectedOption = JOptionPane.showOptionDialog(null,
            "The connection to the server seems to be broken. Please check your network connectivity and/or contact your system administrator.",
            "Connection problem...", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null, new String[] { "Try again", "Exit" }, "Try again");

        // "Exit" terminates the client
        if (selectedOption == 1) {
          System.exit(0);
        }

        // Index 0 means "Try again". Closing the dialog gives JOptionPane.CLOSED_OPTION (-1),
        // which goes back to the default strategy unchanged.
        return selectedOption;
      }
    };
    
    failureStrategy.setConfirmRetrying(true);
    failureStrategy.setMaxRetryCount(3);
    failureStrategy.setSleepTime(1000);
    
    return failureStrategy;
  }
}
