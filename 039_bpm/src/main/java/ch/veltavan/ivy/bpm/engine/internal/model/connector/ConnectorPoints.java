/*
 * Immutable, name-keyed set of connector points of one kind, iterable over the points. Instances
 * come from three factories: a shared empty instance, a singleton wrapper, or a copy of a caller's
 * map, so later changes to that map are not seen. Lookup by name throws instead of returning null.
 * A default point exists only when there is exactly one point.
 */
package ch.veltavan.ivy.bpm.engine.internal.model.connector;

import ch.veltavan.ivy.bpm.engine.restricted.model.ConnectorPointName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

public final class ConnectorPoints<P extends ConnectorPoint<N>, N extends ConnectorPointName>
        implements Iterable<P> {

  private final Map<N, P> connectorPoints;
  private final List<N> connectorPointNames;
  private static final ConnectorPoints<?, ?> INSTANCE = new ConnectorPoints<>();

  public static <P extends ConnectorPoint<N>, N extends ConnectorPointName> ConnectorPoints<P, N> empty() {
    // The unchecked cast holds because the shared instance contains no elements, so no P or N
    // value can ever be read from it.
    return (ConnectorPoints<P, N>) INSTANCE;
  }

  public static <P extends ConnectorPoint<N>, N extends ConnectorPointName> ConnectorPoints<P, N> createSingleConnectorPoint(
          P connectionPoint) {
    return new ConnectorPoints<>(connectionPoint);
  }

  public static <P extends ConnectorPoint<N>, N extends ConnectorPointName> ConnectorPoints<P, N> createConnectorPoints(
          Map<N, P> connectionPoints) {
    return new ConnectorPoints<>(connectionPoints);
  }

  private ConnectorPoints() {
    this.connectorPoints = Collections.emptyMap();
    this.connectorPointNames = Collections.emptyList();
  }

  private ConnectorPoints(P connectionPoint) {
    N name = connectionPoint.getName();
    this.connectorPoints = Collections.singletonMap(name, connectionPoint);
    this.connectorPointNames = Collections.singletonList(name);
  }

  private ConnectorPoints(Map<N, P> connectorPoints) {
    this.connectorPoints = Collections.unmodifiableMap(new HashMap<>(connectorPoints));
    // Names follow the key-set order of the caller's map; with the HashMap the creator passes,
    // that is hash order, not the order the names were listed in.
    this.connectorPointNames = Collections.unmodifiableList(new ArrayList<>(connectorPoints.keySet()));
  }

  public P getDefault() throws NoSuchElementException {
    // With zero points or several points there is no default; for example, a three-output set
    // throws here, so callers should check hasExactlyOne first.
    if (connectorPoints.size() == 1) {
      return connectorPoints.values().iterator().next();
    }
    throw new NoSuchElementException("Default connector point not found");
  }

  public P get(N name) throws NoSuchElementException {
    P value = connectorPoints.get(name);
    if (value != null) {
      return value;
    }
    throw new NoSuchElementException("Connector point with name " + name + " not found");
  }

  public List<N> getNames() {
    return connectorPointNames;
  }

  public boolean hasExactlyOne() {
    if (connectorPointNames.size() == 1) {
      return true;
    }
    return false;
  }

  public boolean isEmpty() {
    return connectorPointNames.isEmpty();
  }

  @Override
  public Iterator<P> iterator() {
    return connectorPoints.values().iterator();
  }

  @Override
  public String toString() {
    return connectorPoints.values().toString();
  }
}
