/*
 * Replaces a selection of fields in parentClass with one new field whose class is a freshly built
 * subnet holding copies of those fields. performExecute runs a fixed sequence: it collects arcs
 * crossing the selection and sizes a frame from node and arc bounds. It then builds the subnet
 * class, copies the fields into it and shifts them, places the new field, and splits each crossing
 * arc at the frame border into a parent-side and a subnet-side piece joined by a gate. Finally it
 * deletes the originals and restores connections, gate names, style and message flows. Old-to-new
 * maps filled by the copy (fieldMap, subFieldMap) and by arc replacement (getArcFieldMap) carry
 * identities between steps, so their order matters.
 */
package ch.veltavan.ivy.components.visual.embedded;

import ch.veltavan.ivy.components.ClassFinderAssistant;
import ch.veltavan.ivy.components.ComponentModule;
import ch.veltavan.ivy.components.GateZClass;
import ch.veltavan.ivy.components.VisibleZClass;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZFBuildArcCommand;
import ch.veltavan.ivy.components.ZFBuildFieldCommand;
import ch.veltavan.ivy.components.ZFBuildGateFieldCommand;
import ch.veltavan.ivy.components.ZFBuildSubnetClassCommand;
import ch.veltavan.ivy.components.ZFConnectCommand;
import ch.veltavan.ivy.components.ZFDeleteFieldsCommand;
import ch.veltavan.ivy.components.ZFDisconnectCommand;
import ch.veltavan.ivy.components.ZFGenericCopyCommand;
import ch.veltavan.ivy.components.ZFTextCommand;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.ZPath;
import ch.veltavan.ivy.components.exception.SpecsRuntimeException;
import ch.veltavan.ivy.components.exception.WrongClassException;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.components.visual.ArcVisualAttr;
import ch.veltavan.ivy.components.visual.NodeVisualAttr;
import ch.veltavan.ivy.components.visual.VisualAttr;
import ch.veltavan.ivy.components.visual.ZFArcPositionCommand;
import ch.veltavan.ivy.components.visual.ZFIntViewFrameCommand;
import ch.veltavan.ivy.components.visual.ZFPositionCommand;
import ch.veltavan.ivy.process.acl.service.ElementStyleUtilZ;
import ch.veltavan.ivy.process.model.diagram.GridUtil;
import ch.veltavan.ivy.process.model.diagram.edge.service.compute.EdgeBreaker;
import ch.veltavan.ivy.process.model.diagram.shape.service.layout.PositioningPolicy;
import ch.veltavan.ivy.process.model.diagram.value.Bounds;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.diagram.value.PositionDelta;
import ch.veltavan.ivy.process.model.diagram.value.Size;
import ch.veltavan.ivy.process.model.diagram.value.Waypoints;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Moves a selection of fields into a new embedded subprocess element. Connections crossing the border of the
 * selection are split in two and joined by gates of the new subprocess.
 */
@SuppressWarnings("nls")
public class ZFCoarsenCommand extends ZFBasicGroupCommand
{
  /**
   * Gate fields in the selection are skipped, so innerFields holds only the non-gate fields; the
   * subprocess's own gates are created later, one per crossing arc.
   */
  public ZFCoarsenCommand(ZClass parentClass, ZClass targetClass, String name, List<ZField> fieldsToCombine,
                          ZFacade zFac, String inNamesPrefix, String outNamesPrefix)
  {
    super(zFac);
    this.parentClass = parentClass;
    this.targetClass = targetClass;
    this.name = name;
    this.inNamesPrefix = inNamesPrefix;
    this.outNamesPrefix = outNamesPrefix;
    gatePositionPolicy = PositioningPolicy.bpmn();

    for (ZField field : fieldsToCombine)
    {
      if (field.getZClass() instanceof GateZClass)
      {
        continue;
      }
      innerFields.add(field);
    }
  }

  /**
   * Actual coarsen process.
   */
  @Override
  protected void performExecute() throws SpecsRuntimeException
  {
    try
    {
      // Arc collections are gathered from every field of parentClass before anything is built; the
      // replacement, annotation and reconnection steps below read them.
      computeArcCollections();

      // With no non-gate field selected nothing is built, and the finally block still runs
      // clear().
      if (innerFields.isEmpty())
      {
        return;
      }

      Bounds elemSelectionRect = computeElemSelectionRect();

      // Inner arcs may bend outside the node bounds. When the union of their waypoints is wider or
      // taller, the node rectangle grows by twice the excess rounded to the main grid. For
      // example, nodes 200 wide with arcs spanning 260 give an excess of 60, and the width grows
      // by twice the main-grid rounding of 60. arcSelectionRect is null when no inner arc has
      // waypoints.
      Bounds arcSelectionRect = computeArcSelectionRect();
      if (arcSelectionRect != null)
      {
        Size size = elemSelectionRect.getSize();
        int deltaX = arcSelectionRect.getWidth() - elemSelectionRect.getWidth();
        if (deltaX > 0)
        {
          size = size.resize(GridUtil.roundToMainGrid(deltaX) * 2, 0);
        }
        int deltaY = arcSelectionRect.getHeight() - elemSelectionRect.getHeight();
        if (deltaY > 0)
        {
          size = size.resize(0, GridUtil.roundToMainGrid(deltaY) * 2);
        }
        elemSelectionRect = elemSelectionRect.resize(size);
      }

      // The position is the center of the node bounds recomputed without the arc-driven
      // enlargement, so widening for arcs does not move the new element.
      Position coarsendedFieldPosition = computeElemSelectionRect().getCenter();
      coarsendedFieldPosition = GridUtil.roundToGrid(coarsendedFieldPosition);

      // The frame adds the policy's oversize on every side and snaps up to the next main-grid
      // size. extendedBounds keeps this frame in parent coordinates, so the replacers can cut
      // crossing arcs at its border and the subnet's view frame gets the same size.
      Size newSize = new Size(elemSelectionRect.getWidth() + (2 * gatePositionPolicy.getFrameOversizeX()),
              elemSelectionRect.getHeight() + (2 * gatePositionPolicy.getFrameOversizeY()));
      newSize = GridUtil.getNextMainGridSize(newSize);
      extendedBounds = new Bounds(new Position(elemSelectionRect.getLeftX()
              - gatePositionPolicy.getFrameOversizeX(),
              elemSelectionRect.getTopY() - gatePositionPolicy.getFrameOversizeY()),
              newSize);

      removeSpecialIOs(innerFields);

      // The subnet class has to exist first, because the view frame, the copy and the new field
      // all refer to it.
      ZFBuildSubnetClassCommand subnetComm = new ZFBuildSubnetClassCommand(parentClass.getModule(), targetClass,
              targetClass.getName(), zFacade());
      executeCommand(subnetComm);
      coarsendClass = subnetComm.getZClass();

      new ZFIntViewFrameCommand(coarsendClass, extendedBounds.getWidth(), extendedBounds.getHeight(), zFacade())
              .execute();

      ZFGenericCopyCommand gcc = new ZFGenericCopyCommand(innerFields, parentClass, subnetComm.getZClass(), zFacade());
      executeCommand(gcc);
      // Copies are shifted into subnet coordinates right after copying; the old-to-new maps taken
      // from gcc are needed by both replacers and by the reconnection steps.
      moveFieldsInto(elemSelectionRect);
      fieldMap = gcc.getOldToNewFields();
      subFieldMap = gcc.getSubFieldMap();

      ZFBuildFieldCommand bfc = new ZFBuildFieldCommand(parentClass, subnetComm.getZClass(), name, zFacade(),
              coarsendedFieldPosition);

      executeCommand(bfc);
      coarsendField = bfc.getField();

      // Replacement needs coarsendField, fieldMap, subFieldMap and extendedBounds, all set above.
      // Each replaced arc is stored in getArcFieldMap as a pair: the parent-side piece at index 0
      // and the subnet-side piece at index 1.
      replaceIncomingConnections();
      replaceOutgoingConnections();

      // Annotation arcs are rewired only after replacement, because they attach to the new arc
      // pieces looked up in getArcFieldMap.
      rearrangeAnnotationArcs();

      // The originals are deleted only after the replacers have read their paths and waypoints and
      // the annotations have been rewired.
      executeCommand(new ZFDeleteFieldsCommand(parentClass, innerFields.iterator(), false, zFacade()));

      // Reconnection replays the connection lists captured before deletion, putting the new arc
      // pieces in place of replaced arcs.
      reconnectInArc();
      reconnectOutArc();
      new ZFGenerateGateNamesCommand(coarsendField, getCoarsendedGates(), zFacade(), inNamesPrefix,
              outNamesPrefix).execute();
      new ZFTextCommand(coarsendField, Aspects.NAME, name, zFacade()).execute();
      ElementStyleUtilZ.setElementStyle(zFacade(), coarsendField);
      createInOutMessageFlows();
    }
    finally
    {
      clear();
    }
  }

  public static final int DEFAULT_FRAME_WIDTH = 640;
  public static final int DEFAULT_FRAME_HEIGHT = 512;

  private final String name;
  private final ZClass parentClass;
  private ZClass coarsendClass;
  private ZField coarsendField;
  private final ZClass targetClass;

  private Bounds extendedBounds;

  /**
   * For each tail path passed to addToInArcGroup, the list of paths connected to it at that
   * moment, in that list's order; reconnectInArc replays it.
   */
  private final Map<ZPath, List<ZPath>> inArcGroups = new HashMap<>();

  /**
   * For each original field, the map from its subfields to those of its copy, as reported by the
   * copy command.
   */
  private Map<ZField, Map<ZField, ZField>> subFieldMap;
  private final String inNamesPrefix;
  private final String outNamesPrefix;
  private final PositioningPolicy gatePositionPolicy;

  private void computeArcCollections()
  {
    computeArcCollections(parentClass.fields());
  }

  @Override
  void addToInArcGroup(ZPath tail, ZField field)
  {
    if (!inArcGroups.containsKey(tail))
    {
      inArcGroups.put(tail, field.getOwner().connectedPaths(tail));
    }
  }

  /**
   * Union of the top-left/size boxes of inner fields that have node visuals; other visuals are
   * skipped, and null is returned when no inner field is a node.
   */
  private Bounds computeElemSelectionRect()
  {
    Bounds rect = null;
    for (ZField innerField : innerFields)
    {
      VisualAttr va = innerField.getVisualAttr();
      if (va instanceof NodeVisualAttr)
      {
        Bounds bounds = new Bounds(va.getTopLeftPosition(), va.getSize());
        if (rect == null)
        {
          rect = bounds;
        }
        else
        {
          rect = rect.union(bounds);
        }
      }
    }
    return rect;
  }

  /**
   * Union of the waypoint bounds of inner arcs; arcs without waypoints are ignored, and null is
   * returned when none has any.
   */
  private Bounds computeArcSelectionRect()
  {
    Bounds rect = null;
    for (ZField innerField : innerFields)
    {
      VisualAttr va = innerField.getVisualAttr();
      if (va instanceof ArcVisualAttr)
      {
        Waypoints waypoints = ((ArcVisualAttr) va).getWaypoints();
        if (waypoints != null)
        {
          Bounds bounds = waypoints.getBounds();
          if (rect == null)
          {
            rect = bounds;
          }
          else
          {
            rect = rect.union(bounds);
          }
        }
      }
    }
    return rect;
  }

  /**
   * Translates every copied element so that the selection's top-left corner lands at the frame
   * oversize inside the subnet. For example, with the selection's left edge at 400 and an oversize
   * of 40 the offset is 360, so a node at x 420 moves to x 60 before grid snapping.
   */
  private void moveFieldsInto(Bounds selectionRect)
  {
    Set<ZField> arcFields = new HashSet<>();
    for (ZField field : coarsendClass.fields())
    {
      if (field.getZClass() instanceof VisibleZClass)
      {
        try
        {
          // Fields whose class has an arc type are set aside and handled in the second loop, after
          // every node has its new position.
          if (field.getZClass().getArcType() != null)
          {
            arcFields.add(field);
            continue;
          }

          Position newPos = new Position(field.getVisualAttr().position().x
                  - (selectionRect.getLeftX() - gatePositionPolicy.getFrameOversizeX()),
                  field.getVisualAttr().position().y
                          - (selectionRect.getTopY() - gatePositionPolicy.getFrameOversizeY()));
          newPos = GridUtil.roundToGrid(newPos);
          ZFPositionCommand posCmd = new ZFPositionCommand(field, newPos, zFacade());
          posCmd.execute();
        }
        catch (WrongClassException e)
        {}
      }
    }
    for (ZField arc : arcFields)
    {
      // Waypoints are shifted by the same offset as the nodes, written as a negative delta;
      // repositionArc then recomputes the route against the moved nodes.
      PositionDelta movedBy = new PositionDelta(-(selectionRect.getLeftX() - gatePositionPolicy.getFrameOversizeX()),
              -(selectionRect.getTopY() - gatePositionPolicy.getFrameOversizeY()));
      ArcVisualAttr _arcAttrs = (ArcVisualAttr) arc.getVisualAttr();
      Waypoints waypoints = _arcAttrs.getWaypoints();
      waypoints = waypoints.shift(movedBy);
      ZFArcPositionCommand arcPosCmd = new ZFArcPositionCommand(arc, zFacade(), waypoints);
      arcPosCmd.execute();
      try
      {
        defaultArcComputer.repositionArc(arc).execute();
      }
      catch (NullPointerException ex)
      {
        ex.printStackTrace();
      }
    }
  }

  /**
   * Splits an arc that enters the selection. The parent-side piece runs from the original tail to
   * a new gate on coarsendField; the subnet-side piece runs from that gate's port to the copy of
   * the original head.
   */
  private class InArcReplacer extends ArcReplacer
  {
    @Override
    ZField[] replace()
    {
      ZClass gateClass = ClassFinderAssistant.getInstance().getConnectingGateClass(relatedArcClass, Aspects.TAIL);
      // The head lies inside the selection, so its field and subfield are translated to the copies
      // through fieldMap and subFieldMap.
      ZField mappedField = ZFCoarsenCommand.this.fieldMap.get(headPath.getField());
      Map<ZField, ZField> h = ZFCoarsenCommand.this.subFieldMap.get(headPath.getField());
      ZField mappedSubField = headPath.getSubField().applyMap(h);

      // The old waypoints are cut at the border of extendedBounds; the first part goes to the
      // parent-side piece and the second to the subnet-side piece. The flag is true here and false
      // in OutArcReplacer.
      EdgeBreaker ab = new EdgeBreaker(this.getArcWaypoints(), ZFCoarsenCommand.this.extendedBounds, true);

      ZFBuildGateFieldCommand bgc = createGateCommand(gateClass, ab);
      ZFCoarsenCommand.this.executeCommand(bgc);

      // The old arc is passed to the parent-side piece only for simple push arcs and to the
      // subnet-side piece only for pull arcs; otherwise null is passed.
      ZFBuildArcCommand bac1 = new ZFBuildArcCommand(ZFCoarsenCommand.this.parentClass,
              ClassFinderAssistant.getInstance().isSimplePushArcZClass(arcClass) ? oldArc : null, relatedArcClass,
              tailPath.getField(), tailPath.getSubField(), ZFCoarsenCommand.this.coarsendField, bgc.getField(),
              ab.getFirstPart(), ZFCoarsenCommand.this.zFacade());
      ZFCoarsenCommand.this.executeCommand(bac1);

      ZFBuildArcCommand bac2 = new ZFBuildArcCommand(ZFCoarsenCommand.this.coarsendClass,
              ClassFinderAssistant.getInstance().isPullArcZClass(arcClass) ? oldArc : null, arcClass, bgc.getField(),
              bgc.portField(), mappedField, mappedSubField, ab.getSecondPart(), ZFCoarsenCommand.this.zFacade());
      ZFCoarsenCommand.this.executeCommand(bac2);

      ZField firstArc = bac1.getField();
      ZField secondArc = bac2.getField();

      // Big arcs get texts copied and their IOs carried onto the subnet-side piece; other arcs get
      // their XML doc copied. Styles are copied in every case.
      if (ClassFinderAssistant.getInstance().isBigArcZClass(arcClass))
      {
        copySomeTexts(firstArc, secondArc);
        ZFCoarsenCommand.this.copyBigArcIOs(oldArc, secondArc);
      }
      else
      {
        copyXmlDoc(firstArc, secondArc);
      }
      copyStyles(firstArc, secondArc);

      return new ZField[] { firstArc, secondArc };
    }

    public InArcReplacer(ZField oldArc)
    {
      super(oldArc, ZFCoarsenCommand.this.zFacade(), ZFCoarsenCommand.this.coarsendClass,
              ZFCoarsenCommand.this.parentClass);
    }
  }

  private void replaceIncomingConnections()
  {
    for (ZField oldArc : inArcFields)
    {
      getArcFieldMap().put(oldArc, new InArcReplacer(oldArc).replace());
    }

  }

  /**
   * Mirror of InArcReplacer for an arc leaving the selection. The subnet-side piece runs from the
   * copied tail to the gate port, and the parent-side piece runs from the gate on coarsendField to
   * the original head.
   */
  private class OutArcReplacer extends ArcReplacer
  {
    private OutArcReplacer(ZField oldArc)
    {
      super(oldArc, ZFCoarsenCommand.this.zFacade(), ZFCoarsenCommand.this.coarsendClass,
              ZFCoarsenCommand.this.parentClass);
    }

    @Override
    ZField[] replace()
    {
      ZClass gateClass = ClassFinderAssistant.getInstance().getConnectingGateClass(relatedArcClass, Aspects.HEAD);
      ZField mappedField = ZFCoarsenCommand.this.fieldMap.get(tailPath.getField());
      Map<ZField, ZField> h = ZFCoarsenCommand.this.subFieldMap.get(tailPath.getField());
      ZField mappedSubField = tailPath.getSubField().applyMap(h);

      // Here the first part of the cut waypoints is inside the frame and the second part outside.
      EdgeBreaker ab = new EdgeBreaker(this.getArcWaypoints(), ZFCoarsenCommand.this.extendedBounds, false);
      ZFBuildGateFieldCommand bgc = createGateCommand(gateClass, ab);
      ZFCoarsenCommand.this.executeCommand(bgc);

      ZFBuildArcCommand bac1 = new ZFBuildArcCommand(ZFCoarsenCommand.this.coarsendClass,
              ClassFinderAssistant.getInstance().isSimplePushArcZClass(arcClass) ? oldArc : null, relatedArcClass,
              mappedField, mappedSubField, bgc.getField(), bgc.portField(), ab.getFirstPart(),
              ZFCoarsenCommand.this.zFacade());
      ZFCoarsenCommand.this.executeCommand(bac1);

      ZFBuildArcCommand bac2 = new ZFBuildArcCommand(ZFCoarsenCommand.this.parentClass,
              ClassFinderAssistant.getInstance().isPullArcZClass(arcClass) ? oldArc : null, arcClass,
              ZFCoarsenCommand.this.coarsendField, bgc.getField(), headPath.getField(), headPath.getSubField(),
              ab.getSecondPart(), ZFCoarsenCommand.this.zFacade());
      ZFCoarsenCommand.this.executeCommand(bac2);

      ZField firstArc = bac1.getField();
      ZField secondArc = bac2.getField();

      if (ClassFinderAssistant.getInstance().isBigArcZClass(arcClass))
      {
        copySomeTexts(firstArc, secondArc);
        // For big arcs the IOs are reconnected onto the parent-side piece.
        ZFCoarsenCommand.this.reconnectBigArcIOs(oldArc, secondArc);
      }
      else
      {
        copyXmlDoc(firstArc, secondArc);
      }
      copyStyles(firstArc, secondArc);

      // Reversed so that, as in InArcReplacer, index 0 is the parent-side piece and index 1 the
      // subnet-side piece; reconnectInArc, reconnectOutArc and rearrangeAnnotationArcs rely on
      // this order.
      return new ZField[] { secondArc, firstArc };
    }
  }

  private void replaceOutgoingConnections()
  {
    for (ZField oldArc : outArcFields)
    {
      getArcFieldMap().put(oldArc, new OutArcReplacer(oldArc).replace());
    }
  }

  /**
   * Returns null until performExecute has built the field, and stays null when the selection held
   * no non-gate field.
   */
  public ZField getField()
  {
    return coarsendField;
  }

  /**
   * For each recorded tail, disconnects and reconnects every recorded path on the tail's owner, in
   * the captured order. A replaced arc is swapped for the TAIL port of its parent-side piece.
   */
  private void reconnectInArc()
  {
    for (ZPath path : inArcGroups.keySet())
    {
      ZClass big = path.getField().getOwner();
      for (ZPath arcPath : inArcGroups.get(path))
      {
        ZField arc = arcPath.getField();
        if (getArcFieldMap().containsKey(arc))
        {
          arc = getArcFieldMap().get(arc)[0];
          ZField port = arc.getZClass().fieldWithAspect(Aspects.TAIL);
          arcPath = new ZPath(arc, port);
        }
        executeCommand(new ZFDisconnectCommand(big, path, arcPath, zFacade()));
        executeCommand(new ZFConnectCommand(big, path, arcPath, zFacade()));
      }
    }
  }

  /**
   * Does the same inside coarsendClass for outArcGroups, after translating each key path to the
   * copies. A group whose subfield cannot be mapped is skipped. Replaced arcs use their
   * subnet-side piece; arcs that lay wholly inside use their copy from fieldMap.
   */
  private void reconnectOutArc()
  {
    for (ZPath pathOld : outArcGroups.keySet())
    {
      ZPath newPath = getNewPathFor(pathOld);
      if (newPath == null)
      {
        continue;
      }

      for (ZPath oldPath : outArcGroups.get(pathOld))
      {
        ZField arcOld = oldPath.getField();
        ZField arc = getArcFieldMap().containsKey(arcOld) ? getArcFieldMap().get(arcOld)[1]
                : fieldMap.get(arcOld);
        ZField port = arc.getZClass().fieldWithAspect(Aspects.TAIL);
        ZPath arcPath = new ZPath(arc, port);
        executeCommand(new ZFDisconnectCommand(coarsendClass, newPath, arcPath, zFacade()));
        executeCommand(new ZFConnectCommand(coarsendClass, newPath, arcPath, zFacade()));
      }
    }
  }

  private ZPath getNewPathFor(ZPath pathOld)
  {
    ZField oldKey = pathOld.getField();
    ZField oldSub = pathOld.getSubField();
    ZField movedKey = fieldMap.get(oldKey);
    ZField newSub = getNewSubFor(oldSub, movedKey, oldKey);
    if (newSub == null)
    {
      return null;
    }
    return new ZPath(movedKey, newSub);
  }

  /**
   * Keeps the old subfield when the copy's class still contains it; otherwise the original field's
   * entry in subFieldMap supplies it. An unmapped subfield yields null, and getNewPathFor then
   * returns null.
   */
  private ZField getNewSubFor(ZField oldSub, ZField movedKey, ZField oldKey)
  {
    if (movedKey.getZClass().hasField(oldSub))
    {
      return oldSub;
    }

    Map<ZField, ZField> subMap = subFieldMap.get(oldKey);
    return subMap.get(oldSub);
  }

  /**
   * tailHead[1] is the annotated arc, which has already been replaced. An annotation inside the
   * selection has its copy attached to the subnet-side piece's "ai" field; one outside stays in
   * parentClass and is attached to the parent-side piece.
   */
  private void rearrangeAnnotationArcs()
  {
    for (ZField arc : annotationArcsAtBorder.keySet())
    {
      ZField[] tailHead = annotationArcsAtBorder.get(arc);
      ZField[] newTargetArcs = getArcFieldMap().get(tailHead[1]);
      if (innerFields.contains(arc))
      {
        ZField newArc = fieldMap.get(arc);
        executeCommand(new ZFConnectCommand(coarsendClass, newTargetArcs[1],
                newTargetArcs[1].getZClass().fieldWithAspect("ai"), newArc, newArc.getZClass()
                        .fieldWithAspect(Aspects.HEAD), zFacade()));
      }
      else
      {
        executeCommand(new ZFConnectCommand(parentClass, newTargetArcs[0],
                newTargetArcs[0].getZClass().fieldWithAspect("ai"), arc, arc.getZClass()
                        .fieldWithAspect(Aspects.HEAD), zFacade()));
      }
    }
  }

  /**
   * Empty until the subnet class has been built.
   */
  private final List<ZField> getCoarsendedGates()
  {
    if (coarsendClass == null)
    {
      return Collections.emptyList();
    }
    List<ZField> gates = new ArrayList<>();
    for (ZField child : coarsendClass.fields())
    {
      if (child.getZClass() instanceof GateZClass)
      {
        gates.add(child);
      }
    }
    return gates;
  }

  /**
   * Each in-message gate gets a flow into the new field, and each out-message gate gets a flow out
   * of it.
   */
  private void createInOutMessageFlows()
  {
    for (ZField inMessageGate : inMessageGates)
    {
      createMessageFlowArc(inMessageGate, coarsendField);
    }
    for (ZField outMessageGate : outMessageGates)
    {
      createMessageFlowArc(coarsendField, outMessageGate);
    }
  }

  /**
   * The arc is built in the process class of the start field's module.
   */
  private void createMessageFlowArc(ZField startField, ZField endField)
  {
    ComponentModule module = startField.getOwner().getModule();
    ZFBuildArcCommand messageFlowCommand = createConnectMessageFlowCommand(module.getProcessZClass(), startField,
            endField);
    executeCommand(messageFlowCommand);
  }

  private ZFBuildArcCommand createConnectMessageFlowCommand(
          ZClass processZClass,
          ZField start,
          ZField end)
  {
    ZFacade zFacade = zFacade();
    // Links start's MESSAGE_FLOW_OUT field to end's MESSAGE_FLOW_IN field.
    ZField messageOutAspect = zFacade.findFieldWithAspect(Aspects.MESSAGE_FLOW_OUT, start.getZClass());
    ZField messageInAspect = zFacade.findFieldWithAspect(Aspects.MESSAGE_FLOW_IN, end.getZClass());
    ZFBuildArcCommand cmd = new ZFBuildArcCommand(processZClass, ClassFinderAssistant.getInstance().messageArcZClass,
            start, messageOutAspect, end, messageInAspect, zFacade);
    return cmd;
  }
}
