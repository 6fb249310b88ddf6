/*
 * Hosts two tile fragments as children of one row. The setters only store the tiles, and
 * onViewCreated adds them to the row_left and row_right containers, so a tile set after the view
 * exists is added only the next time the view is created. A container that already holds a
 * fragment is skipped, so re-creating the view never stacks a second tile on a side.
 */
package com.bradanor.mobilemet.modules.home.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bradanor.mobilemet.R;

/** A row of the home page holding two tiles side by side, each half its width. */
public class HalfRowView extends Fragment {
    private BaseTileView left;
    private BaseTileView right;

    public void setLeftFragment(BaseTileView left) {
        this.left = left;
    }

    public void setRightFragment(BaseTileView right) {
        this.right = right;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.home_half_row, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both sides go into one transaction so they appear together; it is committed even when
        // neither side was added.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (left != null && getChildFragmentManager().findFragmentById(R.id.row_left) == null) {
            transaction.add(R.id.row_left, left);
        }
        if (right != null && getChildFragmentManager().findFragmentById(R.id.row_right) == null) {
            transaction.add(R.id.row_right, right);
        }
        transaction.commit();
    }
}
