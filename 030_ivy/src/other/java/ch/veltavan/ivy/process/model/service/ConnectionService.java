package ch.veltavan.ivy.process.model.service;

import ch.veltavan.ivy.process.model.HierarchicElement;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.ProcessAnnotation;
import ch.veltavan.ivy.process.model.connector.Association;
import ch.veltavan.ivy.process.model.connector.Connector;
import ch.veltavan.ivy.process.model.connector.SequenceFlow;
import ch.veltavan.ivy.process.model.element.ProcessElement;
import ch.veltavan.ivy.process.model.element.gateway.Alternative;

import java.util.List;

/**
 * Java picks a connect overload from the static argument types. Two ProcessElements yield a
 * SequenceFlow, but the same objects typed as NodeElement select the general Connector overload.
 * In the same way, reconnect on a Connector takes NodeElement targets, and reconnect on an
 * Association takes HierarchicElement targets. Connections that start at a ProcessAnnotation go
 * through connectAnnotation instead.
 */
public interface ConnectionService
{
  /**
   * <p>
   * Creates a {@link SequenceFlow} from the source to the target element.<br>
   * It will return a suitable Connector based on the process element allowed connections.
   * </p>
   *
   * @param source
   * @param target
   * @return the new {@link SequenceFlow}
   */
  SequenceFlow connect(ProcessElement source, ProcessElement target);

  /**
   * <p>
   * Creates a {@link Connector} from the source to the target element.
   * </p>
   *
   * @param source
   * @param target
   * @return the new Connector
   */
  Connector connect(NodeElement source, NodeElement target);

  /**
   * <p>
   * Creates a {@link Association} from the ProcessAnnotation to the target element. The association will have a box-arrow
   * geometry (this is the case for connections from a ProcessAnnotation to a NodeElement)
   * </p>
   *
   * @param source
   * @param target
   * @return the new Association
   */
  Association connectAnnotation(ProcessAnnotation source, HierarchicElement target);

  /**
  * <p>
  * Provides the service to add connections.
  * </p>
  *
  * @return the service for the creation of connections inside a process
  */
  ConnectionCreatorService add();

  /**
   * <p>
   * Removes the given {@link Connector} from the {@link Process}.
   * </p>
   *
   * @param conn
   */
  void remove(Connector conn);

  /**
   * <p>
   * Change the order of the condition for the provided gateway. The provided conditions must contain all outgoing
   * {@link SequenceFlow} of the gateway. The order of the provided conditions will be the order of the conditions for
   * the gateway.
   * </p>
   * 
   * @param gateway
   * @param newOrder must contain all outgoing {@link SequenceFlow} of the provided gateway.
   */
  void reorderConditions(Alternative gateway, List<SequenceFlow> newOrder);

  /**
   * <p>
   * Reconnects an existing connector
   * </p>
   *
   * @param connector
   */
  ReconnectService<NodeElement> reconnect(Connector connector);

  /**
   * <p>
   * Reconnects an existing association
   * </p>
   *
   * @param association
   */
  ReconnectService<HierarchicElement> reconnect(Association association);
}
