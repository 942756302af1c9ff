/*
 * Declares a Node contract that adds update listening, layout requests, attachment checks,
 * disposal, state clearing and access to root, container and model.
 */
package app.view;

import app.core.Node;
import app.domain.UpdateListener;

public interface Layoutable extends Node {

  void setUpdateListener(UpdateListener listener);

  void requestLayout();

  boolean isAttached();

  Layoutable getRoot();

  void dispose();

  ContainerInfo getContainer();

  ViewModel getModel();

  void clearState();
}
