/*
 * Holds the mutable set of definitions for one extension interface; readers get a copied,
 * unmodifiable snapshot, while add and remove change the shared set itself.
 */
package ch.veltavan.ivy.extension.internal;

import ch.veltavan.api.API;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

final class IvyExtensionPoint<T> {

  private final Set<IvyExtensionDefinition<T>> extensionDefinitions;
  private final Class<T> extensionInterface;

  IvyExtensionPoint(Class<T> extensionInterface, Set<IvyExtensionDefinition<T>> extensionDefinitions) {
    API.checkParameterNotNull(extensionInterface, "extensionInterface");
    API.checkParameterNotNull(extensionDefinitions, "extensionDefinitions");
    this.extensionInterface = extensionInterface;
    this.extensionDefinitions = extensionDefinitions;
  }

  List<IvyExtensionDefinition<T>> getExtensionDefinitions() {
    return Collections.unmodifiableList(new ArrayList<>(this.extensionDefinitions));
  }

  String getExtensionInterfaceName() {
    return this.extensionInterface.getName();
  }

  /**
   * Wraps a directly supplied instance under the bundle name "test"; since equality uses only
   * class and bundle name, adding a second instance of a class already added this way leaves the
   * set unchanged.
   */
  public void addExtension(T extension) {
    extensionDefinitions.add(new IvyExtensionDefinition<>("test", extension.getClass().getName(), extension));
  }

  public void removeExtension(T extension) {
    extensionDefinitions.stream()
            .filter(extDef -> isExtension(extDef, extension))
            .findAny()
            .ifPresent(extensionDefinitions::remove);
  }

  /**
   * Matches by reference identity; a definition that holds an error throws from getExtension, so
   * it never matches and is never removed here.
   */
  private boolean isExtension(IvyExtensionDefinition<T> extDef, T extension) {
    try {
      if (extDef.getExtension() == extension) {
        return true;
      }
    }
    catch (Exception ex) {
      //ignore
    }
    return false;
  }

}
