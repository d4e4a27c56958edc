// Stand-in for the sectioned RecyclerView adapter library, which no registry here serves: written
// from its callers in ru.zenvolia.bus70.filter, with only the members they use.
package com.truizlop.sectionedrecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Lays out each section as its header, its items and, where hasFooterInSection says so, a footer.
 */
public abstract class SectionedRecyclerViewAdapter<H extends RecyclerView.ViewHolder,
        VH extends RecyclerView.ViewHolder, F extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected static final int TYPE_SECTION_HEADER = -1;
    protected static final int TYPE_SECTION_FOOTER = -2;
    protected static final int TYPE_ITEM = -3;

    private int[] sectionForPosition;
    private int[] positionWithinSection;
    private int[] typeForPosition;

    public SectionedRecyclerViewAdapter() {
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                sectionForPosition = null;
            }
        });
    }

    protected abstract int getSectionCount();

    protected abstract int getItemCountForSection(int section);

    protected abstract boolean hasFooterInSection(int section);

    protected abstract H onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType);

    protected abstract F onCreateSectionFooterViewHolder(ViewGroup parent, int viewType);

    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindSectionHeaderViewHolder(H holder, int section);

    protected abstract void onBindSectionFooterViewHolder(F holder, int section);

    protected abstract void onBindItemViewHolder(VH holder, int section, int position);

    /**
     * Counts the rows once and remembers each row's section, kind and place in its section.
     */
    private void setupIndices() {
        int count = 0;
        for (int s = 0; s < getSectionCount(); s++) {
            count += 1 + getItemCountForSection(s) + (hasFooterInSection(s) ? 1 : 0);
        }
        sectionForPosition = new int[count];
        positionWithinSection = new int[count];
        typeForPosition = new int[count];
        int position = 0;
        for (int s = 0; s < getSectionCount(); s++) {
            position = setRow(position, s, TYPE_SECTION_HEADER, 0);
            for (int i = 0; i < getItemCountForSection(s); i++) {
                position = setRow(position, s, TYPE_ITEM, i);
            }
            if (hasFooterInSection(s)) {
                position = setRow(position, s, TYPE_SECTION_FOOTER, 0);
            }
        }
    }

    private int setRow(int position, int section, int type, int indexInSection) {
        sectionForPosition[position] = section;
        typeForPosition[position] = type;
        positionWithinSection[position] = indexInSection;
        return position + 1;
    }

    private int[] types() {
        if (sectionForPosition == null) {
            setupIndices();
        }
        return typeForPosition;
    }

    @Override
    public int getItemCount() {
        return types().length;
    }

    @Override
    public int getItemViewType(int position) {
        return types()[position];
    }

    public boolean isSectionHeaderPosition(int position) {
        return types()[position] == TYPE_SECTION_HEADER;
    }

    public boolean isSectionFooterPosition(int position) {
        return types()[position] == TYPE_SECTION_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_SECTION_HEADER) {
            return onCreateSectionHeaderViewHolder(parent, viewType);
        }
        if (viewType == TYPE_SECTION_FOOTER) {
            return onCreateSectionFooterViewHolder(parent, viewType);
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int section = sectionForPosition[position];
        int type = types()[position];
        if (type == TYPE_SECTION_HEADER) {
            onBindSectionHeaderViewHolder((H) holder, section);
        } else if (type == TYPE_SECTION_FOOTER) {
            onBindSectionFooterViewHolder((F) holder, section);
        } else {
            onBindItemViewHolder((VH) holder, section, positionWithinSection[position]);
        }
    }
}
