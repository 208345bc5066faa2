/*
 * Keeps the connections this class owns in two places, an ordered list and a ConnectionLookup
 * index, and every add and delete updates both so that iteration order and path lookups agree.
 * Adding a connection that hasConnection already reports, or deleting one that is not in the list,
 * throws IllegalArgumentException. The class also stores the arc type and the process flag,
 * creates BigZObject instances, and sends visitors to the big-class methods.
 */
package ch.veltavan.ivy.components;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BigZClass extends VisibleZClass {
  /**
   * The list is copy-on-write, so updateOwnConnections can delete entries while it iterates over a
   * snapshot without a ConcurrentModificationException.
   */
  private final List<ZConnection> ownConnections = new CopyOnWriteArrayList<ZConnection>();
  private final ConnectionLookup ownConnectionLookup = new ConnectionLookup();
  private boolean isProcess;
  private ArcType arcType;

  BigZClass() {}

  @Override
  public ArcType getArcType() {
    return arcType;
  }

  @Override
  void setArcType(ArcType type) {
    arcType = type;
  }

  @Override
  public List<ZConnection> ownConnections() {
    return Collections.unmodifiableList(ownConnections);
  }

  /**
   * Drops each connection whose two paths are not both still actual for this class, using
   * deleteOwnConnection so the lookup index loses them too.
   */
  @Override
  void updateOwnConnections() {
    for (ZConnection conn : ownConnections) {
      if (conn.pathA().isActual(this) && conn.pathB().isActual(this)) {
        continue;
      }
      deleteOwnConnection(conn);
    }
  }

  @Override
  void addOwnConnection(ZConnection connection) {
    if (hasConnection(connection)) throw new IllegalArgumentException(this + " has already a connection " + connection);
    ownConnections.add(connection);
    ownConnectionLookup.add(connection);
  }

  @Override
  void addOwnConnection(ZConnection connection, int index) {
    if (hasConnection(connection)) throw new IllegalArgumentException(this + " has already a connection " + connection);
    // An index outside 0..size, such as 5 on a three-element list, appends the connection at the
    // end instead of failing.
    try {
      ownConnections.add(index, connection);
    } catch (IndexOutOfBoundsException ex) {
      ownConnections.add(connection);
    }
    ownConnectionLookup.add(connection);
  }

  @Override
  void deleteOwnConnection(ZConnection connection) {
    boolean ok = ownConnections.remove(connection);
    if (!ok) throw new IllegalArgumentException(this + " has no connection " + connection);
    ownConnectionLookup.remove(connection);
  }

  @Override
  public boolean hasOwnConnection(ZConnection connection) {
    return ownConnectionLookup.contains(connection);
  }

  @Override
  public boolean isProcessZClass() {
    return isProcess;
  }

  @Override
  void setProcessZClass(boolean flag) {
    isProcess = flag;
  }

  @Override
  List<ZPath> getOwnConnectedPaths(ZPath path) {
    return ownConnectionLookup.get(path);
  }

  @Override
  PermanentZObject newPermanentZObject(PermanentZObject supernode, ZField field) {
    return new BigZObject(supernode, field);
  }

  @Override
  Object acceptZFieldVisitor(ZFieldVisitor visitor, ZField field) {
    return visitor.visitBigZField(field);
  }

  @Override
  Object acceptZObjectVisitor(ZObjectVisitor visitor, ZObject object) {
    return visitor.visitBigZObject(object);
  }
}
