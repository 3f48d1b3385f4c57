/*
 * Carries out a confirmed deletion of the selected children. Each child is deleted by id through
 * Child.delete, then removed from the adapter's list, and the selection mode is closed. The
 * positions and the list are the ones captured when delete was pressed.
 */
package com.bratador.cubs.ui;

import android.support.v7.view.ActionMode;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bratador.cubs.R;
import com.bratador.cubs.engine.Child;
import com.bratador.cubs.engine.ConciseChild;
import com.bratador.cubs.ui.adapters.ChildAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class DeleteChildrenCallback extends MaterialDialog.ButtonCallback {
  final ChildrenFragment owner;
  final List<Integer> selectedIds;
  final ArrayList<ConciseChild> allChildren;
  final ActionMode actionMode;

  DeleteChildrenCallback(ChildrenFragment owner, List<Integer> selectedIds,
                         ArrayList<ConciseChild> allChildren, ActionMode actionMode) {
    super();

    this.owner = owner;
    this.selectedIds = selectedIds;
    this.allChildren = allChildren;
    this.actionMode = actionMode;
  }

  @Override
  public void onPositive(MaterialDialog dialog) {
    // Deletes while the positions still match the list, before anything is removed from it.
    for (int i = 0; i < selectedIds.size(); i += 1) {
      int position = selectedIds.get(i);
      ConciseChild child = allChildren.get(position);

      Child.delete(child.id, owner.getActivity());
    }

    ChildAdapter adapter = owner.adapter;
    // Remove from the highest position down so the remaining positions stay valid
    Collections.sort(selectedIds, Collections.reverseOrder());
    // For positions 1 and 3, removing 3 first leaves 1 where it was; the other order would shift 3
    // to 2.
    for (Integer position : selectedIds) {
      // intValue picks remove(int), which removes by index; passing the Integer would remove by
      // equality instead.
      adapter.children.remove(position.intValue());
    }
    adapter.notifyDataSetChanged();

    final String message = owner.getString(R.string.children_deleted, selectedIds.size());

    Toast.makeText(owner.getActivity(), message, Toast.LENGTH_SHORT).show();

    // Finishing the mode makes ChildrenFragment clear the selection and redraw.
    actionMode.finish();
  }

  /**
   * Cancelling leaves the mode open and the selection as it was.
   */
  @Override
  public void onNegative(MaterialDialog dialog) {
  }
}
