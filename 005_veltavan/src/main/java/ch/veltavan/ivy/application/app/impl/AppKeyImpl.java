/*
 * Immutable application key of context name, app name and version; toString gives e.g.
 * "ctx/demo/3".
 */
package ch.veltavan.ivy.application.app.impl;

import ch.veltavan.ivy.application.app.AppKey;

/**
 * default implementation
 */
public record AppKeyImpl(String context, String app, int version) implements AppKey {

  @Override
  public String toString() {
    return context + "/" + app + "/" + version;
  }
}
