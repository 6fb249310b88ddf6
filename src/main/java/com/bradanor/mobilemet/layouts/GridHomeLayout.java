/*
 * Places children in rows, sized from each child's String tag: quarter takes a quarter of the
 * width, half takes half, and any other tag the full width. onMeasure measures each child against
 * its tag's width and sets its own height from measureHeight. onLayout places the first child,
 * then walks the rest, starting a new row when the tag changes, for every full cell, after two
 * halves or after four quarters. measureHeight and onLayout apply the same row-breaking rules, so
 * a change to one needs the same change in the other. Every child must carry a non-null String
 * tag.
 */
package com.bradanor.mobilemet.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class GridHomeLayout extends ViewGroup {
    public GridHomeLayout(Context context, AttributeSet attrs,
                          int defStyle) {
        super(context, attrs, defStyle);
    }

    public GridHomeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridHomeLayout(Context context) {
        super(context);
    }

    /**
     * With a parent width of 400, quarter gives 100, half 200, and anything else 400.
     */
    private int cellWidth(String tag, int width) {
        if (tag.equalsIgnoreCase("quarter")) {
            return width / 4;
        } else if (tag.equalsIgnoreCase("half")) {
            return width / 2;
        } else {
            return width;
        }
    }

    /**
     * Quarter cells are as high as they are wide; all others are 90 plus half the parent width, so
     * at width 400 a quarter is 100 high and a half or full cell 290.
     */
    private int cellHeight(String tag, int width) {
        if (tag.equalsIgnoreCase("quarter")) {
            return width / 4;
        } else {
            return 90 + (width / 2);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() == 0) {
            return;
        }

        // The first child gets a 2 pixel inset on the left and top; its right and bottom edges
        // come from its cell size.
        int top = 2;
        int left = 2;
        View item = getChildAt(0);
        String type = (String) item.getTag();
        int cell_width = cellWidth(type, r - l);
        int cell_height = cellHeight(type, r - l) - 2;
        item.layout(left, top, cell_width - 2, cell_height);

        // height of the previous row
        int row_height = cell_height + 2;
        // Counts the cells placed in the current row, which decides when halves and quarters wrap.
        int count_type = 1;

        // the following children are positioned from this view's own left and top
        left = 0;
        top = 0;

        for (int i = 1; i < getChildCount(); i += 1) {
            item = getChildAt(i);

            String next_type = (String) item.getTag();
            // Any change of tag starts a new row.
            boolean newRow = !next_type.equalsIgnoreCase(type);

            //    full
            //    full
            if (next_type.equalsIgnoreCase("full") && next_type.equalsIgnoreCase("full")) {
                newRow = true;
            }
            //    half
            //    half
            // always break into rows
            if (next_type.equalsIgnoreCase("half") && count_type > 1) {
                newRow = true;
            }
            //    1/4
            //    1/4
            //    1/4
            //    1/4
            // always break into rows
            if (next_type.equalsIgnoreCase("quarter") && count_type > 3) {
                newRow = true;
            }

            type = next_type;
            cell_height = cellHeight(type, r - l) - 2;


            cell_width = cellWidth(type, r - l) - 2;
            // Advances left across the row; a new row resets it to 2 just below.
            left += cell_width;
            if (newRow) {
                // Moves down by the previous row's height, which is the height of its last cell.
                top += row_height;
                left = 2;
                count_type = 0;
            }

            item.layout(left, top, left + cell_width - 2, top + cell_height - 2);
            count_type += 1;
            // The height of the cell just placed becomes the row height used by the next break.
            row_height = cell_height;
        }
    }

    /**
     * Sums row heights with the same break rules as onLayout, taking each row's last cell height.
     * At width 400 with tags half, half, full, the second half stays in the first row, the full
     * cell breaks and adds 290, and the final row adds another 290, for 580.
     */
    protected int measureHeight() {
        if (getChildCount() == 0) {
            return 0;
        }

        String type = (String) getChildAt(0).getTag();
        int cell_height = cellHeight(type, getMeasuredWidth());

        int total_height = 0;
        int count_type = 1;
        for (int i = 1; i < getChildCount(); i += 1) {
            View item = getChildAt(i);

            String next_type = (String) item.getTag();
            boolean newRow = !next_type.equalsIgnoreCase(type);

            //    full
            //    full
            if (next_type.equalsIgnoreCase("full") && next_type.equalsIgnoreCase("full")) {
                newRow = true;
            }
            //    half
            //    half
            // always break into rows
            if (next_type.equalsIgnoreCase("half") && count_type > 1) {
                newRow = true;
            }
            //    1/4
            //    1/4
            //    1/4
            //    1/4
            // always break into rows
            if (next_type.equalsIgnoreCase("quarter") && count_type > 3) {
                newRow = true;
            }

            int next_height = cellHeight(next_type, getMeasuredWidth());

            // a new row adds the height of the previous one
            if (newRow) {
                total_height += cell_height;
                count_type = 0;
            }
            count_type += 1;
            type = next_type;
            cell_height = next_height;
        }

        // Adds the last row, which no break has counted.
        total_height += cell_height;
        return total_height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Accepts only a known width with an unspecified height, as inside a vertical scroll
        // container; any other combination throws.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                || MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            throw new UnsupportedOperationException();
        }

        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        int full_width = MeasureSpec.makeMeasureSpec(measureWidth, MeasureSpec.AT_MOST);
        // Each child may use up to its tag's share of the width.
        int quarter_width = MeasureSpec.makeMeasureSpec(measureWidth / 4, MeasureSpec.AT_MOST);
        int half_width = MeasureSpec.makeMeasureSpec(measureWidth / 2, MeasureSpec.AT_MOST);

        int half_height = 90 + (measureWidth / 2);
        // Quarter cells get no height limit, while half and full cells get at most 90 plus half
        // the width.
        int height = MeasureSpec.makeMeasureSpec(half_height, MeasureSpec.UNSPECIFIED);

        for (int i = 0; i < getChildCount(); i++) {
            View item = getChildAt(i);
            String type = (String) item.getTag();
            if (type.equalsIgnoreCase("quarter")) {
                measureChild(item, quarter_width, height);
            } else if (type.equalsIgnoreCase("half")) {
                measureChild(item, half_width, MeasureSpec.makeMeasureSpec(half_height, MeasureSpec.AT_MOST));
            } else {
                measureChild(item, full_width, MeasureSpec.makeMeasureSpec(half_height, MeasureSpec.AT_MOST));
            }
        }

        // Called first so getMeasuredWidth, which measureHeight reads, holds the spec width; the
        // height it sets is then replaced.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int output_height = measureHeight();
        int output_width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(output_width, output_height);
    }
}
