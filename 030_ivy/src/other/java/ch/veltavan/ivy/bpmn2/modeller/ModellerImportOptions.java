package ch.veltavan.ivy.bpmn2.modeller;

import java.awt.Dimension;

/**
 * Settings to import a Bpmn2 Modeller File into Ivy.
 */
public class ModellerImportOptions {

  /**
   * Off by default; getRoleNamesFromLanes then returns null.
   */
  private boolean createRolesForLanes = false;
  private Dimension gridSize;
  
  public ModellerImportOptions() {
     gridSize = new Dimension(8, 8);
  }
  
  public boolean isCreateRolesForLanes() {
    return createRolesForLanes;
  }

  public void setCreateRolesForLanes(boolean createRolesForLanes) {
    this.createRolesForLanes = createRolesForLanes;
  }

  /**
   * Ivy's default GridSize (8px, 8px)
   */
  public Dimension getGridSize() {
    // Returns the stored Dimension itself, so changing it changes this object's grid.
    return gridSize;
  }
}
