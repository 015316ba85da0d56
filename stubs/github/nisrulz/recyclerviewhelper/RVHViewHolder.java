package github.nisrulz.recyclerviewhelper;

/**
 * Stand-in for RecyclerViewHelper's RVHViewHolder (the library is not served): hooks a holder gets
 * when it is picked up by a drag or swipe and when it is let go.
 */
public interface RVHViewHolder {

    void onItemSelected(int actionstate);

    void onItemClear();
}
