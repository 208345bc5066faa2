/*
 * Callbacks for server start, stop and progress events; each defaults to doing nothing, so
 * implementers override only the events they need.
 */
package ch.veltavan.ivy.server;

public interface IServerListener {

  default void serverStarted(){
    // nothing
  }
  default void serverStopped(){
    // nothing
  }

  default void serverStarting(int amountToStart){
    // nothing
  }
  default void serverStopping(int amountToStop){
    // nothing
  }

  default void serverProgress(int amoutProgressed, String description){
    // nothing
  }
}
