/*
 * Base list fragment that passes row clicks to subclasses with the adapter's item cast to T, and
 * can switch the list to modal multi-choice. While rows are checked, an action mode shows the menu
 * from getActionModeOrContextMenuResId, with the checked count as its title. Tapping a menu item
 * calls onActionModeOrContextMenuItemClicked once for each checked row, and the mode closes if any
 * call reports the item handled. enableActionModeOrContextMenu needs the list view to exist
 * already.
 */
package com.draririx.libs.ui.fragment.abs;

import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;

/**
 * List fragment of T rows; checked rows get an action mode whose items act on each checked row.
 */
public abstract class ActionModeListFragment<T> extends SherlockListFragment {

	/**
	 * Set when the mode is created and cleared when it is destroyed, so
	 * cancelActionModeOrContextMenu can close it; null while no mode is open.
	 */
	private ActionMode actionMode;

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		onListItemClick(l, v, position, getItem(position));
	}

	public void onListItemClick(ListView l, View v, int position, T item) {
	}

	@SuppressWarnings("unchecked")
	private T getItem(int position) {
		return (T) getListAdapter().getItem(position);
	}

	protected int getActionModeOrContextMenuResId() {
		// Subclasses that enable the action mode override this with a real menu resource id.
		return 0;
	}

	protected void enableActionModeOrContextMenu() {
		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		getListView().setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				actionMode = mode;
				mode.getMenuInflater().inflate(getActionModeOrContextMenuResId(), menu);
				// Sets the title from the current count as soon as the mode opens.
				onActionModeItemsCheckedCountChanged(mode, getListView().getCheckedItemCount());
				return true;
			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
				onActionModeItemsCheckedCountChanged(mode, getListView().getCheckedItemCount());
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				// Works on a copy, so handlers that change the list's checks do not alter the
				// loop.
				SparseBooleanArray positions = getListView().getCheckedItemPositions().clone();
				int count = getListView().getCheckedItemCount();
				boolean handled = false;
				int done = 0;
				for (int i = 0; i < positions.size(); i++) {
					if (positions.valueAt(i)) {
						done++;
						// done counts the checked rows visited, so isForLastItem is true only on
						// the last one: with rows 2 and 5 checked, count is 2 and only the call
						// for row 5 passes true. Every checked row is visited, even after one
						// reports handled.
						handled |= onActionModeOrContextMenuItemClicked(item.getItemId(), getItem(positions.keyAt(i)),
								positions.keyAt(i), count, done == count);
					}
				}
				if (handled)
					mode.finish();
				return handled;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
				actionMode = null;
			}
		});
	}

	protected void cancelActionModeOrContextMenu() {
		if (actionMode != null)
			actionMode.finish();
	}

	/**
	 * By default the title is the bare count, e.g. "3".
	 */
	protected void onActionModeItemsCheckedCountChanged(ActionMode mode, int checkedItemsCount) {
		mode.setTitle(String.valueOf(checkedItemsCount));
	}

	protected boolean onActionModeOrContextMenuItemClicked(int itemId, T checkedItem, int checkedItemPositionInList,
			int checkedItemsCount, boolean isForLastItem) {
		return false;
	}
}
