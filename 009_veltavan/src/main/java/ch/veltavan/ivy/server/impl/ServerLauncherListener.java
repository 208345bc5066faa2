/*
 * Turns server progress callbacks into percentage lines on the console and in the log.
 * serverStarting or serverStopping must run first to set the total, which progress amounts add up
 * against.
 */
package ch.veltavan.ivy.server.impl;

import ch.veltavan.ivy.server.IServerListener;
import ch.veltavan.log.Logger;

public class ServerLauncherListener implements IServerListener {

  private static final Logger LOGGER = Logger.getPackageLogger(ServerLauncherListener.class);

  private int amount;
  private int totalAmount;

  @Override
  public void serverProgress(int amoutProgressed, String description) {
    amount += amoutProgressed;
    // Integer division truncates, so a total of 8 and 3 done gives 300/8 = 37, printed "[ 37%]". A
    // total of zero throws ArithmeticException.
    var message = String.format("[%3d%%] %s", amount * 100 / totalAmount, description);
    System.out.println(message);
    LOGGER.info(message);
  }

  @Override
  public void serverStarting(int amountToStart) {
    totalAmount = amountToStart;
    amount = 0;
  }

  @Override
  public void serverStopping(int amountToStop) {
    totalAmount = amountToStop;
    amount = 0;
  }

}
