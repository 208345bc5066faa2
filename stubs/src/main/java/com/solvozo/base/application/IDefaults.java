// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application;

/** Alignment and orientation constants (the values of javax.swing.SwingConstants). */
public interface IDefaults
{
  int CENTER = 0;
  int TOP = 1;
  int LEFT = 2;
  int BOTTOM = 3;
  int RIGHT = 4;
  int HORIZONTAL = 0;
  int VERTICAL = 1;
  int LEADING = 10;
  int TRAILING = 11;
}
