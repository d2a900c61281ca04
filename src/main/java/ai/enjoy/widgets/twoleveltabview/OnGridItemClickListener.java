package ai.enjoy.widgets.twoleveltabview;

public interface OnGridItemClickListener {
    /**
     * Carries both tab indexes alongside the item position, so one listener can tell grid pages
     * apart.
     */
    void onGridItemClick(GridItemData data, int primaryIndex, int secondaryIndex, int position);
}
