// Not part of the AMap SDK: the place table behind the geocoder replacement (GeocodeSearch) and the
// location stand-in (AMapLocationClient). Reads /amap_places.txt from the class path: UTF-8, one place
// a line, tab-separated title, lat, lng, province, city, district; '#' lines are comments.
package com.amap.api.services.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class PlaceTable {

    public static final class Place {
        public final String title;
        public final String city;
        public final String district;
        final double latitude;
        final double longitude;

        Place(String title, double latitude, double longitude, String city, String district) {
            this.title = title;
            this.latitude = latitude;
            this.longitude = longitude;
            this.city = city;
            this.district = district;
        }
    }

    private static List<Place> places;

    private PlaceTable() {
    }

    /** The place nearest to the point. */
    public static Place nearest(double latitude, double longitude) {
        Place best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Place place : places()) {
            double d = distance(latitude, longitude, place.latitude, place.longitude);
            if (d < bestDistance) {
                bestDistance = d;
                best = place;
            }
        }
        return best;
    }

    /** The places within radius metres of the point, nearest first. */
    public static List<PoiItem> poisWithin(final LatLonPoint point, double radius) {
        List<Place> found = new ArrayList<>();
        for (Place place : places()) {
            if (distance(point.latitude, point.longitude, place.latitude, place.longitude) <= radius) {
                found.add(place);
            }
        }
        Collections.sort(found, new Comparator<Place>() {
            @Override
            public int compare(Place a, Place b) {
                return Double.compare(distance(point.latitude, point.longitude, a.latitude, a.longitude),
                        distance(point.latitude, point.longitude, b.latitude, b.longitude));
            }
        });
        List<PoiItem> pois = new ArrayList<>();
        for (Place place : found) {
            pois.add(new PoiItem(place.title));
        }
        return pois;
    }

    // haversine, metres
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private static synchronized List<Place> places() {
        if (places == null) {
            List<Place> list = new ArrayList<>();
            try (InputStream in = PlaceTable.class.getResourceAsStream("/amap_places.txt")) {
                if (in == null) {
                    throw new IllegalStateException("amap_places.txt not on the class path");
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.trim().isEmpty() || line.startsWith("#")) {
                        continue;
                    }
                    String[] f = line.split("\t", -1); // a city without districts leaves the last column empty
                    list.add(new Place(f[0], Double.parseDouble(f[1]), Double.parseDouble(f[2]), f[4], f[5]));
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            places = list;
        }
        return places;
    }
}
