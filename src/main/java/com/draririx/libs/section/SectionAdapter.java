/*
 * Flattens a SectionList into the single row index space an Android list view uses: each section
 * takes one header row, then its items, then one footer row when footers are enabled. Every
 * position-based method walks the sections in order, subtracting each section's row count until
 * the position falls inside one. It then picks header, item or footer by the offset that remains.
 * Subclasses supply row views through the create and set hooks, and receive item clicks with the
 * index inside the section rather than the flat position.
 */
package com.draririx.libs.section;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

public abstract class SectionAdapter<SHeader, SItem, SFooter> extends BaseAdapter {

    public final static int TYPE_ITEM = 0;
    public final static int TYPE_HEADER = 1;
    public final static int TYPE_FOOTER = 2;

    /**
     * Should be set through setSectionList before the list view asks for rows; only getCount
     * treats null as zero rows.
     */
    protected SectionList<SHeader, SItem, SFooter> sectionList;
    private boolean disableItemClickListener;
    /**
     * Fixed at construction; decides whether each section takes one or two extra rows and how many
     * view types are reported.
     */
    private boolean footersEnabled = false;

    private Context context;

    public SectionAdapter(Context context) {
        this(context, false);
    }

    public SectionAdapter(Context context, boolean footersEnabled) {
        this.context = context;
        this.footersEnabled = footersEnabled;
    }

    /**
     * Notifying the list view makes it recount rows and rebind visible views against the new
     * sections.
     */
    public void setSectionList(SectionList<SHeader, SItem, SFooter> sectionList) {
        this.sectionList = sectionList;
        this.notifyDataSetChanged();
    }

    public SectionList<SHeader, SItem, SFooter> getSectionList() {
        return sectionList;
    }

    public void setDisableItemClickListener(boolean disableItemClickListener) {
        this.disableItemClickListener = disableItemClickListener;
    }

    /**
     * Empties the shared SectionList object itself, so any other holder of that list sees it
     * emptied too; does nothing while no list is set.
     */
    public void clear() {
        if (sectionList != null) {
            sectionList.clear();
            this.notifyDataSetChanged();
        }
    }

    public Context getContext(){
        return context;
    }

    /**
     * Rows are items plus header, and footer if enabled, per section; e.g. sections of 3 and 2
     * items with footers give (3+2)+(2+2)=9 rows.
     */
    @Override
    public int getCount() {
        int count = 0;
        if (sectionList == null) {
            return 0;
        } else {
            for (Section<SHeader, SItem, SFooter> section : sectionList) {
                count += section.size() + getCountForHeaderAndFooter();
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Shrinks position by each section's row count; e.g. with sections of 3 and 2 items and
        // footers, position 6 passes the first section (5 rows) as 1, which is the second
        // section's item 0.
        for (Section<SHeader, SItem, SFooter> section : sectionList) {
            int size = section.size() + getCountForHeaderAndFooter();

            // the header is the first item
            if (position == 0)
                return section.getHeader();
            else if (position < size) // so this must to the items
                return footersEnabled && position == (size - 1) ? section
                        .getFooter() : section.get(position - 1);
            // not here, get out
            position -= size;
        }
        // Reached only when position is at or beyond getCount().
        return null;
    }

    /**
     * Uses the same walk as getItem, so the type matches the object getItem returns; list view
     * recycling relies on this to hand getView a convertView of the right kind.
     */
    @Override
    public int getItemViewType(int position) {
        for (Section<SHeader, SItem, SFooter> section : sectionList) {
            int size = section.size() + getCountForHeaderAndFooter();
            if (position == 0)
                return TYPE_HEADER;
            else if (position < size)
                return footersEnabled && position == (size - 1) ? TYPE_FOOTER
                        : TYPE_ITEM;
            position -= size;
        }
        // Positions past the end fall back to BaseAdapter's default type, 0, the same value as
        // TYPE_ITEM.
        return super.getItemViewType(position);
    }

    /**
     * BaseAdapter reports one type, so this gives 2 types (item, header), or 3 with footers,
     * matching the TYPE_ constants 0 to 2.
     */
    @Override
    public int getViewTypeCount() {
        // Every time a view should be created there
        // is also a method call to get the view type
        return super.getViewTypeCount() + getCountForHeaderAndFooter();
    }

    /**
     * The flat row position doubles as the id, so an item's id shifts whenever rows are added or
     * removed before it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Finds the section with the same subtraction walk, then delegates to the header, item or
     * footer handler; items get position - 1, their index inside the section.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        for (int sectionIndex = 0; sectionIndex < sectionList.size(); sectionIndex++) {
            Section<SHeader, SItem, SFooter> section = sectionList.get(sectionIndex);
            // TODO: Maybe it is better to get the returned views as soon as
            // possible
            int size = section.size() + getCountForHeaderAndFooter();

            if (position == 0)
                return handleHeaderView(view, section.getHeader(), sectionIndex);
            else if (position < size) {
                // With footers enabled the last offset of a section is the footer; e.g. a 3-item
                // section has offset 0 header, 1 to 3 items, 4 footer.
                return footersEnabled && position == (size - 1) ? handleFooterView(
                        view, section.getFooter(), sectionIndex)
                        : handleItemView(view, section.get(position - 1),
                        position - 1, section, sectionIndex);
            }

            position -= size;
        }
        return null;
    }


    /**
     * Forwards a list view item click: header and footer rows are ignored, and an item row calls
     * onSectionItemClick with its index inside the section.
     */
    public void handleListOnItemClick(AdapterView<?> parent, View view,
                                      int position, long id) {

        for (int sectionIndex = 0; sectionIndex < sectionList.size(); sectionIndex++) {
            Section<SHeader, SItem, SFooter> section = sectionList.get(sectionIndex);
            // TODO: Maybe it is better to get the returned views as soon as
            // possible
            int size = section.size() + getCountForHeaderAndFooter();

            if (position == 0) {
                return;
            } else if (position < size) {
                // Footer clicks land in the empty branch and are dropped; the return below still
                // ends the walk.
                if (footersEnabled && position == (size - 1)) {
                } else {
                    onSectionItemClick(section.get(position - 1),
                            position - 1, sectionIndex);
                }
                return;
            }

            position -= size;
        }
    }

    /**
     * Returns what onSectionItemLongClick reports for item rows, and false for header, footer or
     * out-of-range rows, so the list view treats those long clicks as unhandled.
     */
    public boolean handleListOnItemLongClick(AdapterView<?> adapterView,
                                             View view, int position, long id) {
        for (int sectionIndex = 0; sectionIndex < sectionList.size(); sectionIndex++) {
            Section<SHeader, SItem, SFooter> section = sectionList.get(sectionIndex);
            // TODO: Maybe it is better to get the returned views as soon as
            // possible
            int size = section.size() + getCountForHeaderAndFooter();

            if (position == 0) {
                return false;
            } else if (position < size) {
                if (footersEnabled && position == size - 1) {
                } else {
                    return onSectionItemLongClick(section.get(position - 1),
                            position - 1, sectionIndex);
                }
                return false;
            }

            position -= size;
        }

        return false;
    }

    /**
     * Returns the extra rows each section adds around its items. These rows are reserved even when
     * the header or footer value is null.
     */
    private int getCountForHeaderAndFooter() {
        // what if there is no header or footer is nullObject?
        return footersEnabled ? 2 : 1;
    }

    /**
     * Creates a header view only when no view is offered for recycling, then rebinds it to this
     * section's header.
     */
    private View handleHeaderView(View view, SHeader sHeader, int sectionIndex) {
        if (view == null) {
            view = createHeaderView(context);
        }
        setHeaderView(view, sHeader, sectionIndex);

        return view;
    }

    /**
     * Unless clicks are disabled, the listener is replaced on each bind, so a recycled view
     * reports the item it now shows rather than an earlier one.
     */
    private View handleItemView(View view, final SItem sObject, final int position,
                                Section<SHeader, SItem, SFooter> section, final int sectionIndex) {
        if (view == null) {
            view = createNewItemView(context);
        }
        setItemView(view, sObject, position, section, sectionIndex);
        if (!disableItemClickListener) {

            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onSectionItemClick(sObject, position, sectionIndex);
                }
            });
        }

        return view;
    }

    private View handleFooterView(View view, SFooter sFooter, int sectionIndex) {
        if (view == null) {
            view = createFooterView(context);
        }
        setFooterView(view, sFooter, sectionIndex);

        return view;
    }

    /******** Methods to control the adapter *********/

    /**
     * The view returned here will set as a header for Section.
     */
    public abstract View createHeaderView(Context context);

    /**
     * The view returned here will set as a footer for Section.
     */
    public abstract View createFooterView(Context context);

    /**
     * The view returned here will set as an item of Section.
     */
    protected abstract View createNewItemView(Context context);

    public abstract void setHeaderView(View view, SHeader sHeader,
                                       int sectionIndex);

    public abstract void setFooterView(View view, SFooter sFooter,
                                       int sectionIndex);

    protected abstract void setItemView(View view, SItem sObject,
                                        int position, Section<SHeader, SItem, SFooter> section, int sectionIndex);

    /**
     * Called when an item from the Section (not from header or footer) is
     * clicked
     */
    public abstract void onSectionItemClick(SItem sItemObject,
                                            int position, int sectionIndex);

    /**
     * By default consumes no long click; override and return true to consume it for an item.
     */
    public boolean onSectionItemLongClick(SItem sItemObject,
                                          int position, int sectionIndex) {
        return false;
    }

}
