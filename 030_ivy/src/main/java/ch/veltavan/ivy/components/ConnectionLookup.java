/*
 * Indexes connections by path in both directions, so each path maps to the paths it is linked to.
 * Updates never modify a published map or list: add and remove copy the map, replace the affected
 * immutable lists and then swap the volatile reference, so readers see either the old snapshot or
 * the new one.
 */
package ch.veltavan.ivy.components;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * save the connection information for fast access
 *
 */
public class ConnectionLookup {
  private volatile Map<ZPath, List<ZPath>> lookup = new HashMap<ZPath, List<ZPath>>(4);
  
  public void add(ZConnection connection) {    
    HashMap<ZPath, List<ZPath>> newLookup = new HashMap<>(lookup);
    // Each connection is entered under both ends, so A–B adds B to A's list and A to B's list.
    newLookup.compute(connection.pathA(), (key,pathes) -> addTo(pathes, connection.pathB()));
    newLookup.compute(connection.pathB(), (key,pathes) -> addTo(pathes, connection.pathA()));
    this.lookup = newLookup;
  }
  
  public void remove(ZConnection connection) {    
    LinkedHashMap<ZPath, List<ZPath>> newLookup = new LinkedHashMap<>(lookup);
    // computeIfPresent drops the key when removeFrom returns null, so a path left with no partner
    // disappears from the map.
    newLookup.computeIfPresent(connection.pathA(), (key,pathes) -> removeFrom(pathes, connection.pathB()));
    newLookup.computeIfPresent(connection.pathB(), (key,pathes) -> removeFrom(pathes, connection.pathA()));
    this.lookup = newLookup;
  }
  
  public boolean contains(ZConnection connection) {
    // Checks only the A-to-B direction, which add always fills together with B-to-A.
    List<ZPath> value = lookup.get(connection.pathA());
    if (value == null)
      return false;
    else 
      return value.contains(connection.pathB());
  }

  public List<ZPath> get(ZPath path) {
    return lookup.getOrDefault(path, List.of());
  }
  
  private static List<ZPath> addTo(List<ZPath> oldPathes, ZPath path) {
    if (oldPathes == null) {
      return List.of(path);
    }
    // Copying into an array one element longer leaves the last slot free for the new path.
    ZPath[] newPathes = oldPathes.toArray(new ZPath[oldPathes.size()+1]);
    newPathes[newPathes.length-1] = path;
    return List.of(newPathes);
  }
  
  private static List<ZPath> removeFrom(List<ZPath> oldPathes, ZPath path) {
    ArrayList<ZPath> newPathes = new ArrayList<>(oldPathes);
    newPathes.remove(path);
    if (newPathes.isEmpty()) {
      return null;
    }
    return List.of(newPathes.toArray(i -> new ZPath[i]));
  }
  
}
