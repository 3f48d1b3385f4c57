package com.bratador.cubs.ui;

import android.widget.Toast;

import com.bratador.cubs.R;
import com.bratador.cubs.engine.Child;
import com.bratador.cubs.engine.ConciseChild;
import com.bratador.cubs.ui.adapters.ChildAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * On confirm, this deletes each selected child from storage, then removes it from the adapter
 * list, then closes the action mode. Cancel does nothing.
 */
final class DeleteChildrenCallback extends com.a.a.h {
  final ChildrenFragment owner;
  final List<Integer> selectedIds;
  final ArrayList<ConciseChild> allChildren;
  final android.support.v7.b.a_2 actionMode;

  DeleteChildrenCallback(ChildrenFragment owner, List<Integer> selectedIds,
                         ArrayList<ConciseChild> allChildren, android.support.v7.b.a_2 actionMode) {
    super();

    this.owner = owner;
    this.selectedIds = selectedIds;
    this.allChildren = allChildren;
    this.actionMode = actionMode;
  }

  @Override
  public void a() {
    // Stored children are deleted first, while the positions still index the unmodified list.
    for (int i = 0; i < selectedIds.size(); i += 1) {
      int position = selectedIds.get(i);
      ConciseChild child = allChildren.get(position);

      Child.delete(child.id, owner.D);
    }

    ChildAdapter adapter = owner.adapter;
    // Remove from the highest position down so the remaining positions stay valid
    Collections.sort(selectedIds, Collections.reverseOrder());
    for (Integer position : selectedIds) {
      adapter.children.remove(position.intValue());
    }
    adapter.a.a();

    // Sorting reorders selectedIds in place but keeps every entry, so its size is the deleted
    // count.
    final String message = owner.a(R.string.children_deleted, selectedIds.size());

    Toast.makeText(owner.D, message, Toast.LENGTH_SHORT).show();

    actionMode.c();
  }

  @Override
  public void b() {
  }
}
