package com.quamevia.galbs2.utils;

import android.content.Context;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.quamevia.galbs2.R;

/**
 * The marker of a position on Google's map, by the way it was found: 1 GPS, 2 Wi-Fi, any other
 * the base stations.
 */
public class MarkerIconFactory {

    public static BitmapDescriptor getIcon(int locationType, Context context) {
        if (1 == locationType) {
            return BitmapDescriptorFactory.fromResource(R.drawable.gps);
        } else if (2 == locationType) {
            return BitmapDescriptorFactory.fromResource(R.drawable.wifi);
        }
        return BitmapDescriptorFactory.fromResource(R.drawable.lbs);
    }
}
