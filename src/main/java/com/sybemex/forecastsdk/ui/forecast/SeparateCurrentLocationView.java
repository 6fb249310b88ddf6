/*
 * Shows one page per location model in a horizontal ViewPager2. Under the pager sits a row of
 * dots, one per location, followed by an add icon. setCurrentLocationModels must run before
 * selectLocation or updateLocations, because it stores the list, builds the adapter, registers the
 * page callback and draws the dots. The page callback keeps the black dot on the current page and
 * reports each page change to swipeDelegate. It also opens BSLocationsActivity when a drag on the
 * last page ends without the pager moving. Models whose name still carries the random-name prefix
 * are geocoded, and their page is redrawn when the name changes.
 */
package com.sybemex.forecastsdk.ui.forecast;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BSActiveLocationManager;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.models.BSCoreLocationModel;
import com.sybemex.forecastsdk.models.BSCoreLocationModelListener;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.ui.locations.BSLocationsActivity;

import java.util.List;
import java.util.Objects;

public class SeparateCurrentLocationView extends FrameLayout {
    private ViewPager2 viewPager;
    private SeparateCurrentLocationViewsSliderAdapter rAdapter;
    /**
     * The same list instance is handed to the adapter, so edits made to it in updateLocations are
     * what the adapter shows after notifyDataSetChanged.
     */
    private List<BSLocationModel> locationModels;
    private LinearLayout main_layout_dot;
    /**
     * Rebuilt by addDotMain with one entry per location; onPageSelected indexes it by page
     * position, so its length must cover every page.
     */
    private ImageView[] dots;
    /**
     * Optional; when set, it receives the index of each newly selected page.
     */
    private CurrentLocationAction swipeDelegate;
    private View viewShadow;

    public SeparateCurrentLocationView(@NonNull Context context) {
        super(context);
        initView();
    }

    public SeparateCurrentLocationView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SeparateCurrentLocationView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * All three constructors call this, so the pager, dot container and shadow exist before any
     * public method runs.
     */
    private void initView() {
        View host = inflate(getContext(), R.layout.view_currentlocationviewpager, this);
        viewPager = host.findViewById(R.id.view_pager_location2);

        main_layout_dot = host.findViewById(R.id.main_layout_dots);
        viewShadow = host.findViewById(R.id.view_shadow);
    }

    public void hideViewShadow() {
        viewShadow.setVisibility(GONE);
    }

    /**
     * Removing first means repeated calls (setCurrentLocationModels calls this every time) leave
     * at most one registration, so onPageSelected fires once per change.
     */
    public void registerCallback() {
        viewPager.unregisterOnPageChangeCallback(pageChangeSeparateCallback);
        viewPager.registerOnPageChangeCallback(pageChangeSeparateCallback);
    }

    /**
     * Holds the index last passed to selectLocation; swipes and updateLocations do not change it.
     */
    int selectedLocation = 0;

    /**
     * Indices outside 0..size-1 are ignored entirely: with 3 locations, -1 or 3 does nothing. A
     * valid index pages to that location, redraws the dots with it marked, marks the model visible
     * and stores its uuid as the active selection.
     */
    public void selectLocation(final int location, boolean animated) {
        if (location >= 0 && location < locationModels.size()) {
            selectedLocation = location;
            if (viewPager != null) {
                viewPager.setCurrentItem(location, animated);
                addDotMain(location);
            }
            final BSLocationModel locationModel = locationModels.get(location);
            BSFavLocManager.getInstance().setLocationVisible(locationModel);
            BSActiveLocationManager.getInstance().setSelectedLocation(locationModel.getUuid());
        }
    }

    /**
     * A null list is ignored. Otherwise the list is kept by reference, not copied, and a fresh
     * adapter replaces any earlier one.
     */
    public void setCurrentLocationModels(final List<BSLocationModel> locationModels,
                                         boolean showShadow) {
        if (locationModels != null) {
            this.locationModels = locationModels;
            rAdapter = new SeparateCurrentLocationViewsSliderAdapter(locationModels);
            viewPager.setAdapter(rAdapter);
            registerCallback();
            if (showShadow) {
                showViewShadow();
            } else {
                hideViewShadow();
            }
            // Marks the first dot, matching the first page.
            addDotMain(0);
            for (int i = 0; i < locationModels.size(); i++) {
                BSCoreLocationModel coreLocationModel = locationModels.get(i);
                // Only models whose actual name begins with the random-name prefix get a listener
                // and a geocode request.
                if (coreLocationModel.getActualName().startsWith(BSCoreLocationModel.LOCATION_RANDOM_NAME_PREFIX)) {
                    // Copied into a final local so the listener can capture the page index it
                    // should refresh.
                    final int viewPagerIndex = i;
                    coreLocationModel.addCoreLocationListener(new BSCoreLocationModelListener() {
                        @Override
                        public void didUpdateTimezone() {
                        }

                        @Override
                        public void locationNameChanged() {
                            // Refreshes just this one page once its name changes, instead of
                            // rebinding the whole pager.
                            if (viewPager != null && viewPager.getAdapter() != null) {
                                viewPager.getAdapter().notifyItemChanged(viewPagerIndex);
                            }
                        }

                        @Override
                        public void locationChanged() {
                        }
                    });
                    coreLocationModel.geocodeName(false, getContext());
                }
            }
        }
    }

    public void setSwipeDelegate(CurrentLocationAction swipeDelegate) {
        this.swipeDelegate = swipeDelegate;
    }

    public void showViewShadow() {
        viewShadow.setVisibility(VISIBLE);
    }

    public void unRegisterCallback() {
        viewPager.unregisterOnPageChangeCallback(pageChangeSeparateCallback);
    }

    /**
     * Replaces the contents of the stored list in place, so the adapter, which holds the same
     * list, sees the new items. It then returns to page 0 and marks that model visible, but unlike
     * selectLocation it does not update the active selection. An empty list leaves the page
     * unchanged, and the dot row ends up with only the add icon.
     */
    public void updateLocations(List<BSLocationModel> locationModels) {
        this.locationModels.clear();
        this.locationModels.addAll(locationModels);
        if (rAdapter != null) {
            rAdapter.notifyDataSetChanged();
            if (locationModels.size() > 0) {
                viewPager.setCurrentItem(0);
                BSFavLocManager.getInstance().setLocationVisible(locationModels.get(0));
            }
            addDotMain(0);
        }
    }

    /**
     * Tracks one gesture with two flags: DRAGGING sets startScrolling and clears doneScrolling,
     * and SETTLING sets doneScrolling. A normal swipe goes DRAGGING, SETTLING, IDLE, so nothing
     * opens. With 3 pages, dragging past page 2 goes DRAGGING then IDLE with no SETTLING, and 2 ==
     * 3-1, so the locations screen opens. The != 0 test stops a single-page pager, where page 0 is
     * also the last, from triggering it.
     */
    final ViewPager2.OnPageChangeCallback pageChangeSeparateCallback = new ViewPager2.OnPageChangeCallback() {
        private boolean doneScrolling = false;
        private boolean startScrolling = false;

        @Override
        public void onPageScrollStateChanged(int state) {
            super.onPageScrollStateChanged(state);
            if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                startScrolling = true;
                doneScrolling = false;
            }
            if (state == ViewPager2.SCROLL_STATE_SETTLING) {
                doneScrolling = true;
            }
            if (state == ViewPager2.SCROLL_STATE_IDLE) {
                // A drag on the last page that did not settle elsewhere opens the locations screen
                if (startScrolling && !doneScrolling) {
                    if (viewPager.getCurrentItem() != 0 &&
                            viewPager.getCurrentItem() ==
                                    Objects.requireNonNull(viewPager.getAdapter()).getItemCount() - 1) {
                        Intent intent = new Intent(getContext(), BSLocationsActivity.class);
                        getContext().startActivity(intent);
                    }
                }
                // doneScrolling is left as is here because the next DRAGGING clears it.
                startScrolling = false;
            }
        }

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            if (swipeDelegate != null) {
                swipeDelegate.currentLocationChanged(position);
            }
            // Greys every dot, then blackens the selected one. This relies on dots having at least
            // position+1 entries.
            for (ImageView dot : dots) {
                dot.setBackgroundResource(R.drawable.ic_grey_dot);
            }
            dots[position].setBackgroundResource(R.drawable.ic_black_dot);
        }
    };

    /**
     * Clears the container and builds one grey dot per location, marking position black only if it
     * is in range, so an out-of-range position leaves all dots grey. The add icon is always
     * appended last, even with no locations.
     */
    private void addDotMain(int position) {
        main_layout_dot.removeAllViews();
        if (locationModels.size() > 0) {
            dots = new ImageView[locationModels.size()];
            for (int i = 0; i < dots.length; i++) {
                // to add dot image to linear layout
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                        (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // setMargins takes raw pixels, so this gap is 16 px and does not scale with screen
                // density.
                params.setMargins(0, 0, 16, 0);
                dots[i] = new ImageView(getContext());
                dots[i].setBackgroundResource(R.drawable.ic_grey_dot);
                // add image
                main_layout_dot.addView(dots[i], params);
            }
            if (position < dots.length)
                // mark the selected position
                dots[position].setBackgroundResource(R.drawable.ic_black_dot);
        }
        ImageView addView = new ImageView(getContext());
        addView.setBackgroundResource(R.drawable.ic_add_grey);
        LinearLayout.LayoutParams addViewParams = new LinearLayout.LayoutParams
                (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The negative left margin pulls the add icon back toward the last dot: its 16 px right
        // margin minus 9 leaves a 7 px gap.
        addViewParams.setMargins( -9, 0, 0, 0);
        main_layout_dot.addView(addView, addViewParams);
        addView.setOnClickListener((v) -> {
            Intent intent = new Intent(getContext(), BSLocationsActivity.class);
            v.getContext().startActivity(intent);
        });
    }

    /**
     * Creates one full-size CurrentLocationShareView page per model and reads the list it shares
     * with the outer view.
     */
    private static class SeparateCurrentLocationViewsSliderAdapter extends RecyclerView.Adapter<SeparateCurrentLocationViewsSliderAdapter.ViewHolder> {
        private final List<BSLocationModel> locationModels;

        public SeparateCurrentLocationViewsSliderAdapter(List<BSLocationModel> locationModels) {
            this.locationModels = locationModels;
        }

        @Override
        public int getItemCount() {
            return locationModels.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            BSLocationModel model = locationModels.get(position);
            holder.getCustomView().updateData(model);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // ViewPager2 requires every page to fill the pager, so each page is given MATCH_PARENT
            // in both directions.
            FrameLayout layout = new CurrentLocationShareView(parent.getContext());
            final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layout.setLayoutParams(params);
            return new ViewHolder(layout);
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {
            private final CurrentLocationShareView customView;

            public ViewHolder(View view) {
                super(view);
                // The cast holds because onCreateViewHolder only ever creates
                // CurrentLocationShareView pages.
                customView = (CurrentLocationShareView) view;
            }

            public CurrentLocationShareView getCustomView() {
                return customView;
            }
        }
    }
}
