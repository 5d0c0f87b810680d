/*
 * A talking-items list for manual items: isManual returns true, and the list shows the manual
 * empty-list text.
 */
package com.draririx.talkingclock.ui.fragment;

import com.draririx.talkingclock.lib.R;
import com.draririx.talkingclock.ui.fragment.generic.TalkingItemsListFragment;

public class ManualListFragment extends TalkingItemsListFragment {
	@Override
	protected boolean isManual() {
		return true;
	}

	@Override
	protected int getEmptyListTextResId() {
		return R.string.talking_items_list_empty_manual;
	}
}
