/*
 * A talking-items list for automatic items: isManual returns false, and the list shows the auto
 * empty-list text.
 */
package com.draririx.talkingclock.ui.fragment;

import com.draririx.talkingclock.lib.R;
import com.draririx.talkingclock.ui.fragment.generic.TalkingItemsListFragment;

public class AutoListFragment extends TalkingItemsListFragment {
    @Override
    protected boolean isManual() {
        return false;
    }

    @Override
    protected int getEmptyListTextResId() {
        return R.string.talking_items_list_empty_auto;
    }
}
