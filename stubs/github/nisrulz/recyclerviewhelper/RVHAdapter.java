package github.nisrulz.recyclerviewhelper;

/**
 * Stand-in for RecyclerViewHelper's RVHAdapter (the library is not served): what an adapter does
 * when RVHItemTouchHelperCallback reports a drag move or a swipe.
 */
public interface RVHAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position, int direction);
}
