package com.bradanor.velocityweather.Mapbox;

import androidx.fragment.app.Fragment;

/**
 * Base of the fragments that show a Mapbox map; the subclass makes the MapView in onCreateView and
 * forwards the lifecycle to it.
 */
public abstract class BaronSupportMapboxFragment extends Fragment {
}
