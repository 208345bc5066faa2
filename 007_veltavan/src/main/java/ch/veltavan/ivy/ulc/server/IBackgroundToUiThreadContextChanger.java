package ch.veltavan.ivy.ulc.server;

import java.util.concurrent.Callable;

/**
 * Runs work of a background thread in the thread context of the user interface (the rich dialog's
 * session and the engine's thread locals) that was current when the changer was created.
 */
public interface IBackgroundToUiThreadContextChanger
{
  <T> T executeInUiThreadContext(Callable<T> callable) throws Exception;
}
