/*
 * Requests from the children list to its activity: add a child, or open one.
 */
package com.bratador.cubs.ui;

import com.bratador.cubs.engine.ConciseChild;

public interface ChildrenFragmentListener {
  void onAddChild();
  void onChildSelected(ConciseChild child);
}
