/*
 * Ordered list of sections fed to SectionAdapter; getRealItemsCount sums only item counts, leaving
 * out the header and footer rows the adapter adds.
 */
package com.draririx.libs.section;

import java.util.ArrayList;

public class SectionList<SHeader, SItem, SFooter> extends ArrayList<Section<SHeader, SItem, SFooter>> {

    private static final long serialVersionUID = -6338848277723780949L;

    public int getRealItemsCount() {
        int count = 0;
        for (Section<SHeader, SItem, SFooter> section: this) {
            count += section.size();
        }
        return count;
    }
}
