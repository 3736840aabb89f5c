/*
 * Callback taking the adapter position of a clicked list item.
 */
package cn.ar365.mmlighthour.user_interface;

public interface OnItemClickListener {

    void OnItemClick(int position);
}
