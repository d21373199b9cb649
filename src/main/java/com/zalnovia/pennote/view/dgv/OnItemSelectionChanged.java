/*
 * Callback pair for one grid item becoming selected, or none.
 */
package com.zalnovia.pennote.view.dgv;

public interface OnItemSelectionChanged {
    public void onItemSelected(int selectedItemPosition);
    public void onNothingSelected();
}
