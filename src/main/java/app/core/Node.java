package app.core;

/**
 * A node in a tree; Layoutable narrows getRoot.
 */
public interface Node {

  Node getRoot();
}
