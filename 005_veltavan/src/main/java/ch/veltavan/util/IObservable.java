package ch.veltavan.util;

import java.util.Observer;

/**
 * An object that observers can follow (as {@link java.util.Observable} implements it).
 */
@SuppressWarnings("deprecation")
public interface IObservable
{
  void addObserver(Observer observer);

  void deleteObserver(Observer observer);
}
