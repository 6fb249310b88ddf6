package com.sybemex.forecastsdk.ui.forecast;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BSActiveLocationManager;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.interfaces.BSLocationDelegate;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.models.BSWeatherLocationModelListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager with one page per location: each page is inflated from {@link #getLayoutRes()} and filled
 * by {@link #bindView(PagerVH, int)}, again whenever the location's weather changes. The page shown
 * becomes the selected location and has its weather refreshed when stale.
 */
public abstract class WeatherBaseFragment extends Fragment {
    public BSLocationDelegate delegate;
    public List<BSLocationModel> locationModels = new ArrayList<>();
    /** Handed to the page views; they keep it for their host. */
    public CurrentLocationAction tabLayoutActionDelegate;
    /** Ad units of the pages' banners (the first is used); none gives no banner. */
    public String[] adUnits;
    private ViewPager2 pager;
    private String selectedUuid;
    private final RecyclerView.Adapter<PagerVH> adapter = new RecyclerView.Adapter<PagerVH>() {
        @NonNull
        @Override
        public PagerVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PagerVH(LayoutInflater.from(parent.getContext()).inflate(getLayoutRes(), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull PagerVH holder, int position) {
            TextView name = holder.itemView.findViewById(R.id.weather_location_name);
            if (name != null) name.setText(CurrentLocationShareView.displayName(locationModels.get(position)));
            bindView(holder, position);
        }

        @Override
        public int getItemViewType(int position) {
            // a page's views are never reused for another location
            return position;
        }

        @Override
        public int getItemCount() {
            return locationModels.size();
        }
    };
    private final BSWeatherLocationModelListener weatherListener = new BSWeatherLocationModelListener() {
        public void didUpdateCurrentConditions() {
            adapter.notifyDataSetChanged();
        }

        public void didUpdateDailyForecast() {
            adapter.notifyDataSetChanged();
        }

        public void didUpdateHourlyForecast() {
            adapter.notifyDataSetChanged();
        }

        public void didUpdateAlerts() {
            adapter.notifyDataSetChanged();
        }

        public void didUpdateSunEvents() {
            adapter.notifyDataSetChanged();
        }
    };
    private final ViewPager2.OnPageChangeCallback pageCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            BSLocationModel location = locationModels.get(position);
            BSFavLocManager.getInstance().setLocationVisible(location);
            BSActiveLocationManager.getInstance().setSelectedLocation(location.getUuid());
        }
    };

    public abstract int getLayoutRes();

    public abstract void bindView(PagerVH holder, int position);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // the pages' radar maps are not restored: their containers are made anew with the pages
        super.onCreate(null);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pager = (ViewPager2) inflater.inflate(R.layout.fragment_weather_base, container, false);
        // pages keep their views (and radar maps) when rebound
        ((RecyclerView) pager.getChildAt(0)).setItemAnimator(null);
        pager.setAdapter(adapter);
        pager.registerOnPageChangeCallback(pageCallback);
        showSelected();
        return pager;
    }

    @Override
    public void onDestroyView() {
        pager.unregisterOnPageChangeCallback(pageCallback);
        pager = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        setLocationModels(new ArrayList<>(), null);
        super.onDestroy();
    }

    /**
     * Shows these locations, on the page of the one with the given uuid (else the first).
     */
    public void setLocationModels(List<BSLocationModel> locations, String selectedUuid) {
        for (BSLocationModel location : locationModels) location.removeWeatherListener(weatherListener);
        locationModels = locations;
        this.selectedUuid = selectedUuid;
        for (BSLocationModel location : locations) location.addWeatherListener(weatherListener);
        adapter.notifyDataSetChanged();
        if (pager != null) showSelected();
    }

    private void showSelected() {
        int selected = 0;
        for (int i = 0; i < locationModels.size(); i++) {
            if (locationModels.get(i).getUuid().equals(selectedUuid)) selected = i;
        }
        if (locationModels.isEmpty()) return;
        pager.setCurrentItem(selected, false);
        pageCallback.onPageSelected(selected);
    }

    /** Puts a banner of the first ad unit into the page's ad container, once. */
    public void setupAds(View root, String[] adUnits) {
        ViewGroup container = root.findViewById(R.id.weather_ad_container);
        if (container == null || container.getChildCount() > 0 || adUnits == null || adUnits.length == 0) return;
        AdView adView = new AdView(root.getContext());
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(adUnits[0]);
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    public static class PagerVH extends RecyclerView.ViewHolder {
        public PagerVH(@NonNull View itemView) {
            super(itemView);
        }
    }
}
