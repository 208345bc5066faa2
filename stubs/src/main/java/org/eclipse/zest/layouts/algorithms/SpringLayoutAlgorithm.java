// Stand-in for the Eclipse graph visualisation toolkit (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.zest.layouts.algorithms;

import java.util.IdentityHashMap;
import java.util.Map;

import org.eclipse.zest.layouts.LayoutAlgorithm;
import org.eclipse.zest.layouts.LayoutEntity;
import org.eclipse.zest.layouts.LayoutRelationship;

/**
 * Lays a graph out by forces: all nodes push each other away, edges pull their ends together like
 * springs. Starts from a circle, so the same graph always gets the same layout.
 */
public class SpringLayoutAlgorithm implements LayoutAlgorithm
{
  private static final int ITERATIONS = 300;

  /**
   * @param styles layout style flags; this stand-in lays out every graph alike and never resizes
   *          nodes
   */
  public SpringLayoutAlgorithm(int styles)
  {
  }

  @Override
  public void applyLayout(LayoutEntity[] entities, LayoutRelationship[] relationships, double x, double y, double width, double height)
  {
    int n = entities.length;
    if (n == 0)
    {
      return;
    }
    Map<LayoutEntity, Integer> index = new IdentityHashMap<>();
    double[] px = new double[n];
    double[] py = new double[n];
    for (int i = 0; i < n; i++)
    {
      index.put(entities[i], i);
      px[i] = Math.cos(2 * Math.PI * i / n);
      py[i] = Math.sin(2 * Math.PI * i / n);
    }
    double k = Math.sqrt(4.0 / n);
    double temperature = 0.1;
    for (int iteration = 0; iteration < ITERATIONS; iteration++)
    {
      double[] dx = new double[n];
      double[] dy = new double[n];
      for (int i = 0; i < n; i++)
      {
        for (int j = i + 1; j < n; j++)
        {
          double ex = px[i] - px[j];
          double ey = py[i] - py[j];
          double distance = Math.max(1e-4, Math.hypot(ex, ey));
          double force = k * k / distance;
          dx[i] += ex / distance * force;
          dy[i] += ey / distance * force;
          dx[j] -= ex / distance * force;
          dy[j] -= ey / distance * force;
        }
      }
      for (LayoutRelationship relationship : relationships)
      {
        Integer s = index.get(relationship.getSourceInLayout());
        Integer d = index.get(relationship.getDestinationInLayout());
        if (s == null || d == null || s.equals(d))
        {
          continue;
        }
        double ex = px[s] - px[d];
        double ey = py[s] - py[d];
        double distance = Math.max(1e-4, Math.hypot(ex, ey));
        double force = distance * distance / k;
        dx[s] -= ex / distance * force;
        dy[s] -= ey / distance * force;
        dx[d] += ex / distance * force;
        dy[d] += ey / distance * force;
      }
      for (int i = 0; i < n; i++)
      {
        double length = Math.max(1e-4, Math.hypot(dx[i], dy[i]));
        double step = Math.min(length, temperature);
        px[i] += dx[i] / length * step;
        py[i] += dy[i] / length * step;
      }
      temperature *= 0.98;
    }
    place(entities, px, py, x, y, width, height);
  }

  /** scales the computed points into the bounds, keeping every node inside */
  private static void place(LayoutEntity[] entities, double[] px, double[] py, double x, double y, double width, double height)
  {
    double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
    double maxWidth = 0, maxHeight = 0;
    for (int i = 0; i < entities.length; i++)
    {
      minX = Math.min(minX, px[i]);
      maxX = Math.max(maxX, px[i]);
      minY = Math.min(minY, py[i]);
      maxY = Math.max(maxY, py[i]);
      maxWidth = Math.max(maxWidth, entities[i].getWidthInLayout());
      maxHeight = Math.max(maxHeight, entities[i].getHeightInLayout());
    }
    double spanX = Math.max(0, width - maxWidth);
    double spanY = Math.max(0, height - maxHeight);
    for (int i = 0; i < entities.length; i++)
    {
      double fx = maxX > minX ? (px[i] - minX) / (maxX - minX) : 0.5;
      double fy = maxY > minY ? (py[i] - minY) / (maxY - minY) : 0.5;
      entities[i].setLocationInLayout(x + fx * spanX, y + fy * spanY);
    }
  }
}
