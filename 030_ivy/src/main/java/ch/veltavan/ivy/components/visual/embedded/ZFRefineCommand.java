package ch.veltavan.ivy.components.visual.embedded;

import ch.veltavan.ivy.components.ClassFinderAssistant;
import ch.veltavan.ivy.components.GateZClass;
import ch.veltavan.ivy.components.VisibleZClass;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZConnection;
import ch.veltavan.ivy.components.ZFBuildArcCommand;
import ch.veltavan.ivy.components.ZFConnectCommand;
import ch.veltavan.ivy.components.ZFDeleteFieldsCommand;
import ch.veltavan.ivy.components.ZFDisconnectCommand;
import ch.veltavan.ivy.components.ZFGenericCopyCommand;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZFacadeCommand;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.ZPath;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.components.visual.ArcVisualAttr;
import ch.veltavan.ivy.components.visual.NodeVisualAttr;
import ch.veltavan.ivy.components.visual.VisualAttr;
import ch.veltavan.ivy.components.visual.VisualFieldVisitor;
import ch.veltavan.ivy.components.visual.ZFArcRepositionCommand;
import ch.veltavan.ivy.components.visual.ZFMoveCommand;
import ch.veltavan.ivy.process.model.diagram.GridUtil;
import ch.veltavan.ivy.process.model.diagram.value.Bounds;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.diagram.value.PositionDelta;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ZFRefineCommand extends ZFBasicGroupCommand
{
	private final ZClass parentClass;
	private final ZField zField;
	private final java.util.Map<ZField, List<ZField>> gateFields = new HashMap<ZField, List<ZField>>(8);
	private Map<ZField, Map<ZField, ZField>> subFieldMap;
	private final Map<ZPath, List<ZField[]>> inArcGroups = new HashMap<ZPath, List<ZField[]>>();
	private final Position pos;
	
	/**
	 * Only a visible arc reports true. Any other field, or one that visits neither method, reports
	 * false.
	 */
	private static final class VisualFieldVisitorA extends VisualFieldVisitor
	{
		private boolean repositionable;
		public boolean isCoarsableArc() { return repositionable; }
		
		protected void visitAbstractZField(ZField field)
		{
			repositionable = false;
		}
		
		protected void visitVisibleArc(ZField field, ArcVisualAttr visualAttr)
		{
			repositionable = true;
		}
	}
	
	/**
	 * pos is the point the copied nodes are centered on.
	 */
	public ZFRefineCommand(ZClass parentClass, ZField zField, ZFacade zFac, Position pos)
	{
		super(zFac);
		this.zField = zField;
		this.parentClass = parentClass;
		this.pos = pos;
	}
	
	/**
	 * Returns the relationship before and after movement.
	 * You must call execute to allow caller to use this.
	 */
	public java.util.Map<ZField, ZField> getOldToNewFields()
	{
		return fieldMap;
	}
	
	protected void performExecute()
	{
		try
		{
			computeNodeAndGateCollections();
			computeInArcGroups();
			computeArcCollections();
			
			/*
			 * What we are doing here is
			 * 1. Build a copy of the nodes of the same group.
			 * 		Preserve high-level annotation arcs between nodes.
			 * 		Information of high-level annotation arcs between
			 * 		a high-level annotation arc and the group must be cached somewhere.
			 * 2. Build a set of copies of each in-going or out-going arc.
			 * 		Child arcs mapping is also calculated.
			 * 3. Build a set of copies of high-level annotation arcs between
			 *    a high-level annotation arc and the group.
			 * 
			 * Or we label, in the order of the above plan
			 * 1.	F -> F
			 * 2.	Ae -> Ae1, Ae2, ...
			 * 2.	Af -> Af1, Af2, ...
			 * 3.	A -> A
			 * 
			 * Once we forget about annotation arcs, we for simplicity call them
			 * "arc"s only.
			 * 
			 * NOTE that a high-level annotation arc RC between A and the group G
			 * forms a big arc with the high-level annotation arc R between A adn
			 * the element E. The essiantial fact to take into account is that you
			 * cannnot modify the relative position of R with respect to A in one
			 * hand and E in the other. Thus, in post-process, we use the VERY region
			 * inside in-outgoing high-level annotation arcs to reconnect
			 * high-level annotation arcs RC with the newly built arcs.
			 */
			
			// 1.
			this.removeSpecialIOs(innerFields);
			ZFGenericCopyCommand gcc = new ZFGenericCopyCommand(innerFields, zField.getZClass(),
					parentClass, zFacade());
			executeCommand(gcc);
			// A separate map from the copy command's own, so later use of fieldMap does not depend
			// on that command.
			fieldMap = new HashMap<ZField, ZField>(gcc.getOldToNewFields());
			subFieldMap = gcc.getSubFieldMap();
			
			// 2.
			inArcs();
			outArcs();
			
			// 3.
			innerAnnotationBorderArcs();
			
			// Delete the original node.
			ZFDeleteFieldsCommand dc = new ZFDeleteFieldsCommand(zField, false, zFacade());
			executeCommand(dc);
			
			// Restore the connection order.
			rearrangeInArcs();
			rearrangeOutArcs();
			
			// Reposition shapes - shift to the given position
			repositionCopiedElements(gcc);
		}
		finally
		{
			// Runs even when a step fails, so the working collections never outlive one execution.
			this.clear();
		}
	}
	
	/**
	 * Gates are kept apart in gateFields, and visible arcs are left out. Only the remaining
	 * visible fields are copied as nodes.
	 */
	private void computeNodeAndGateCollections()
	{
		for (ZField f : zField.getZClass().fields())
		{
			if (!(f.getZClass() instanceof VisibleZClass))
				continue;
				
			if (f.getZClass() instanceof GateZClass)
			{
				this.addGate(f); // derive arcs from gate
				continue;
			}
			
			VisualFieldVisitorA visitor = new VisualFieldVisitorA();
			visitor.visitZField(f);
			if (!visitor.isCoarsableArc())
				this.innerFields.add(f);
		}
	}
	
	/**
	 * The arc order in this list sets the index of each new arc built from this gate.
	 */
	private void addGate(ZField gate)
	{
		List<ZField> connectedArcs = new ArrayList<ZField>(2);
		this.gateFields.put(gate, connectedArcs);

		// Add out-fields of the gate
		for (ZPath arcPath : parentClass.connectedPaths(new ZPath(zField, gate)))
			connectedArcs.add(arcPath.getField());
	}

	private void computeInArcGroups()
	{
		HashSet<ZPath> inputNodePathes = new HashSet<ZPath>();

		// For every arc directly connected to zField
		for (ZField arcField : parentClass.fields())
		{
			VisualFieldVisitorA visitor = new VisualFieldVisitorA();
			visitor.visitZField(arcField);
			if (!visitor.isCoarsableArc())
				continue;
			
			ZPath headPath = neighborPath(arcField, Aspects.HEAD);
			if (headPath == null || headPath.getField() != zField)
				continue;
			
			ZPath tailPath = neighborPath(arcField, Aspects.TAIL);
			if (tailPath != null)
			{
				inputNodePathes.add(tailPath);
			}
		}
		
		// Find input groups; a group is only recorded if all its arcs were followed
		outer:
		for (Iterator<ZPath> iter = inputNodePathes.iterator(); iter.hasNext(); )
		{
			ZPath inputNodePath = iter.next(); 
			// Reverse-follow the main path
			List<ZField[]> chains = new ArrayList<ZField[]>();
			for (ZPath arcPath : parentClass.connectedPaths(inputNodePath))
			{
				ZField arcField = arcPath.getField();
				ZPath headPath = neighborPath(arcField, Aspects.HEAD);
				if (headPath.getField() != zField)
				{
					chains.add(new ZField[]{arcField});
					continue;
				}
				
				List<ZPath> pathes = neighborPathes(headPath.getSubField(), Aspects.MAIN);
				if (pathes.isEmpty())
					continue outer;
				ZField innerArcField = pathes.get(0).getField();
				chains.add(new ZField[]{arcField, innerArcField});
				if (pathes.size() > 1)
					continue outer;
			}
			inArcGroups.put(inputNodePath, chains);
		}
	}
	
	private void computeArcCollections()
	{
		computeArcCollections(zField.getZClass().fields());
	}
	
	/**
	 * Each inner arc leaving a gate becomes one new arc per outer arc on that gate. The tail comes
	 * from the outer arc, and the head is the old head mapped onto the copies. For example, 3
	 * outer arcs on the gate give 3 new arcs. The array index follows the order of gateFields and
	 * may be empty.
	 */
	private void inArcs()
	{
		if (inArcFields.isEmpty())
			return;

		for (int i=0; i < inArcFields.size(); ++i)
		{
			ZField oldArc = inArcFields.get(i);
			ZClass arcClass = oldArc.getZClass();
			
			ZPath headPath = neighborPath(oldArc, Aspects.HEAD);
			
			ZField gate = neighborPath(oldArc, Aspects.TAIL).getField();
			List<ZField> outerArcs = gateFields.get(gate);
			ZField[] newArcs = new ZField[outerArcs.size()];
			for (int j=0; j < newArcs.length; ++j)
			{
				ZField outerArc = outerArcs.get(j);
				ZPath tailPath = neighborPath(outerArc, Aspects.TAIL);
				ZField prototypeForText;
				// For pull arcs the text comes from the inner arc, for simple push arcs from the
				// outer arc. outArcs uses the opposite choice.
				if (ClassFinderAssistant.getInstance().isPullArcZClass(arcClass))
				{
					prototypeForText = oldArc;
				}
				else if (ClassFinderAssistant.getInstance().isSimplePushArcZClass(arcClass))
				{
					prototypeForText = outerArc;
				}
				else
				{
					prototypeForText = null;
				}
				ZFBuildArcCommand bac = new ZFBuildArcCommand(parentClass, prototypeForText,
						arcClass, tailPath, headPath.applyMaps(fieldMap, subFieldMap), null, zFacade());
				executeCommand(bac);
				newArcs[j] = bac.getField();
				
				reconnectOuterAnnotationArc(outerArc, bac.getField());
				
				String st = oldArc.getVisualAttr().getStyle();
				bac.getField().getVisualAttr().setStyle(st);
				
				if (ClassFinderAssistant.getInstance().isBigArcZClass(arcClass))
				{
					bac.getField().quietlyCopySomeTexts(oldArc,
							ClassFinderAssistant.getInstance().getTextPortMap(arcClass));
					
					bac.getField().quietlyCopySomeTexts(outerArc,
							ClassFinderAssistant.getInstance().getTextPortMapRelated2Original(arcClass));
					
					copyBigArcIOs(oldArc, bac.getField());
				}
			}
			this.getArcFieldMap().put(oldArc, newArcs);
		}
	}
	
	/**
	 * Mirror of inArcs: the arc class is taken from the outer arc, the tail is the copied inner
	 * tail, and the head is the outer arc's head.
	 */
	private void outArcs()
	{
		if (outArcFields.isEmpty())
			return;
		
		for (int i=0; i < outArcFields.size(); ++i)
		{
			ZField oldArc = outArcFields.get(i);

			ZField gate = neighborPath(oldArc, Aspects.HEAD).getField();
			List<ZField> outerArcs = gateFields.get(gate);
			ZField[] newArcs = new ZField[outerArcs.size()];
			for (int j=0; j < newArcs.length; ++j)
			{
				ZField outerArc = outerArcs.get(j);
				ZClass arcClass = outerArc.getZClass();
				
				ZPath tailPath = neighborPath(oldArc, Aspects.TAIL);
				ZPath headPath = neighborPath(outerArc, Aspects.HEAD);

				ZField prototypeForText;
				if (ClassFinderAssistant.getInstance().isPullArcZClass(arcClass))
				{
					prototypeForText = outerArc;
				}
				else if (ClassFinderAssistant.getInstance().isSimplePushArcZClass(arcClass))
				{
					prototypeForText = oldArc;
				}
				else
				{
					prototypeForText = null;
				}
				
				ZFBuildArcCommand bac = new ZFBuildArcCommand(parentClass, prototypeForText, arcClass,
						tailPath.applyMaps(fieldMap, subFieldMap), headPath, null, zFacade());
				executeCommand(bac);
				
				reconnectOuterAnnotationArc(outerArc, bac.getField());
				
				newArcs[j] = bac.getField();
				
				String st = oldArc.getVisualAttr().getStyle();
				bac.getField().getVisualAttr().setStyle(st);
				
				if (ClassFinderAssistant.getInstance().isBigArcZClass(arcClass))
				{
					// set text from old arc
					bac.getField().quietlyCopySomeTexts(oldArc,
							ClassFinderAssistant.getInstance().getTextPortMapRelated2Original(arcClass));
					
					// set text from new arc
					bac.getField().quietlyCopySomeTexts(outerArc,
							ClassFinderAssistant.getInstance().getTextPortMap(arcClass));

					reconnectBigArcIOs(outerArc, bac.getField());
				}
			}
			this.getArcFieldMap().put(oldArc, newArcs);
		}
	}
	
	/**
	 * Moves every annotation arc on the old arc's "ai" port to the new arc's "ai" port and
	 * reroutes it. Arc classes without an "ai" port are left alone.
	 */
	private void reconnectOuterAnnotationArc(ZField oldArc, ZField newArc)
	{
		ZField port = oldArc.getZClass().fieldWithAspect("ai");
		if (port == null)
			return;
		
		ZPath oldPath = new ZPath(oldArc, port);
		ZPath newPath = new ZPath(newArc, newArc.getZClass().fieldWithAspect("ai"));
		
		// All commands are built before any of them runs, so the connections are read as they were
		// before this move.
		List<ZFacadeCommand> commandList = new ArrayList<ZFacadeCommand>();
		for (ZPath conPath : parentClass.connectedPaths(oldPath))
		{
			ZFDisconnectCommand dcmd = new ZFDisconnectCommand(parentClass, oldPath, conPath, zFacade());
			commandList.add(dcmd);
			ZFConnectCommand ccmd = new ZFConnectCommand(parentClass, newPath, conPath, zFacade());
			commandList.add(ccmd);
			ZFArcRepositionCommand arcmd = new ZFArcRepositionCommand(conPath.getField(),
					defaultArcComputer, zFacade());
			commandList.add(arcmd);
		}
		
		for (Iterator<ZFacadeCommand> iter = commandList.iterator(); iter.hasNext(); )
			executeCommand(iter.next());
	}
	
	/**
	 * A copied annotation arc whose head was on an in/out arc is reattached to the first copy of
	 * that arc only. It is skipped when no copy was built.
	 */
	private void innerAnnotationBorderArcs()
	{
		for (Iterator<ZField> iter = this.annotationArcsAtBorder.keySet().iterator(); iter.hasNext(); )
		{
			ZField oldArc = iter.next();
			ZField newArc = fieldMap.get(oldArc);
			ZField[] tailHead = this.annotationArcsAtBorder.get(oldArc);
			ZField[] newHeads = this.getArcFieldMap().get(tailHead[1]);
			if (newHeads == null || newHeads.length <= 0)
				continue;
			ZFConnectCommand cmd = new ZFConnectCommand(parentClass,
					newArc, newArc.getZClass().fieldWithAspect(Aspects.HEAD),
					newHeads[0], newHeads[0].getZClass().fieldWithAspect("ai"), this.zFacade());
			executeCommand(cmd);
		}
	}

	/**
	 * Each in-group is replayed in its recorded order: disconnecting and reconnecting appends a
	 * connection at the end, so after the last chain the node's outgoing connections are back in
	 * their original order. A one-element chain re-appends an arc that was left alone; a
	 * two-element chain re-appends whichever copy of the inner arc is actually connected to the
	 * node.
	 */
	private void rearrangeInArcs()
	{
		for (Iterator<ZPath> iter = inArcGroups.keySet().iterator(); iter.hasNext(); )
		{
			ZPath path = iter.next();
			List<ZField[]> outChains = inArcGroups.get(path);
			for (Iterator<ZField[]> iter2 = outChains.iterator(); iter2.hasNext(); )
			{
				ZField[] arcFields = iter2.next();
				ZPath arcPath;
				if (arcFields.length == 1)
					arcPath = new ZPath(arcFields[0], arcFields[0].getZClass().fieldWithAspect(Aspects.TAIL));
				else
				{
					arcPath = null;
					ZField[] newArcs = getArcFieldMap().get(arcFields[1]);
					if (newArcs != null)
					{
						for (int i=0; i < newArcs.length; ++i)
						{
							arcPath = new ZPath(newArcs[i], newArcs[i].getZClass().fieldWithAspect(Aspects.TAIL));
							if (parentClass.hasConnection(new ZConnection(path, arcPath)))
								break;
							arcPath = null;
						}
					}
				}
				
				if (arcPath == null)
					continue;

				// Disconnect and connect, so that the path is at the end of connection list.
				executeCommand(new ZFDisconnectCommand(parentClass, path, arcPath, zFacade()));
				executeCommand(new ZFConnectCommand(parentClass, path, arcPath, zFacade()));
			}
		}
	}
	
	/**
	 * The groups are keyed by paths on the original inner fields. They are remapped onto the
	 * copies and skipped when the copy's class lacks the subfield. Only the first copy of a
	 * replaced arc is moved to the end.
	 */
	private void rearrangeOutArcs()
	{
		for (Iterator<ZPath> iter = this.outArcGroups.keySet().iterator(); iter.hasNext(); )
		{
			ZPath pathOld = iter.next();
			ZField movedKey = fieldMap.get(pathOld.getField()); 
			ZField movedSubField = pathOld.getSubField();
			if (!movedKey.getZClass().hasField(movedSubField))
				continue;
			ZPath path = new ZPath(movedKey, movedSubField);

			// The connection is owned by the copied field's owner, not by parentClass.
			ZClass big = movedKey.getOwner();
			
			for (Iterator<ZPath> arcPathes = this.outArcGroups.get(pathOld).iterator(); arcPathes.hasNext(); )
			{
				ZField arcOld = arcPathes.next().getField();
				ZField arc;
				if (this.getArcFieldMap().containsKey(arcOld))
				{
					ZField fields[] = getArcFieldMap().get(arcOld);
					if (fields.length == 0)
						continue;
					arc = fields[0];
				}
				else
				{
					arc = fieldMap.get(arcOld);
				}
				
				ZField port = arc.getZClass().fieldWithAspect(Aspects.TAIL);
				ZPath arcPath = new ZPath(arc, port);
				
				// Disconnect and connect, so that the path is at the end of connection list.
				executeCommand(new ZFDisconnectCommand(big, path, arcPath, zFacade()));
				executeCommand(new ZFConnectCommand(big, path, arcPath, zFacade()));
			}
		}
	}

	void clear()
	{
		super.clear();
		this.innerFields.clear();
	}
	
	/**
	 * Union of the bounds of the node fields only. The result is null when the group has no nodes.
	 */
	private Bounds computeElemSelectionRect()
    {
        Bounds rect = null;

        for (Iterator<ZField> iter = this.innerFields.iterator(); iter.hasNext(); )
        {
         	ZField field = iter.next();
        	VisualAttr va = field.getVisualAttr();
        	if (va instanceof NodeVisualAttr)
        	{
        		final Bounds bounds = new Bounds(va.getTopLeftPosition(), va.getSize());
        		rect = (rect == null) ? bounds : rect.union(bounds);
        	}
        }
        
        return rect;
    }
	
	/**
	 * Every copy is shifted by the same delta, from the center of the original node box to pos.
	 * For example, center (100,50) and pos (300,200) give delta (200,150), so a node at (80,40)
	 * goes to (280,190) before grid rounding. Nodes are moved first so that arcs are rerouted
	 * against their final places.
	 */
	private void repositionCopiedElements(ZFGenericCopyCommand gcc)
	{
		final Bounds selectionBox = computeElemSelectionRect();
		if (selectionBox == null)
			return; // nothing to do
		
		final PositionDelta delta = selectionBox.getCenter().deltaTo(this.pos);
		
		for (Iterator<ZField> iter = gcc.newFields().iterator(); iter.hasNext(); )
		{
			final ZField fd = iter.next();
			
			if (!(fd.getZClass() instanceof VisibleZClass))
				continue;
			if (!(fd.getVisualAttr() instanceof NodeVisualAttr)) // only move nodes
				continue;
			Position newPosition = fd.getVisualAttr().position().shift(delta);
			newPosition = GridUtil.roundToGrid(newPosition);
			new ZFMoveCommand(fd, newPosition, zFacade()).execute();
		}
		
		for (Iterator<ZField> iter = gcc.newFields().iterator(); iter.hasNext(); )
		{
			final ZField fd = iter.next();
			
			if (!(fd.getZClass() instanceof VisibleZClass))
				continue;
			
			if (!(fd.getVisualAttr() instanceof ArcVisualAttr)) // only translate bendpoints for arcs
				continue;
			ArcVisualAttr va = (ArcVisualAttr)fd.getVisualAttr();
			// Waypoints get the unrounded delta, so they can be off-grid by up to the rounding the
			// nodes received.
			va.setWaypoints(va.getWaypoints().shift(delta));
			defaultArcComputer.repositionArc(fd).execute();
		}
	}
}
