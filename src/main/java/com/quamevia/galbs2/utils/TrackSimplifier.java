/*
 * Thins a list of track points for drawing. Consecutive duplicates and speed spikes are removed
 * first. A Douglas-Peucker split then keeps each point whose distance from the chord of its range
 * reaches the threshold. simplifyAsync does this work on a new thread, edits the input list in
 * place and stores its output in resultTracks. A message posted to handler then hands that list to
 * the listener on the thread that created this object. Distances come from Baidu's DistanceUtil
 * after each point is converted by CoordinateConverter.
 */
package com.quamevia.galbs2.utils;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.quamevia.galbs2.dao.Track;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
*  Douglas-Peucker 알고리듬으로 궤적을 단순화한다.
*/
public class TrackSimplifier {
    /**
     * Message 2 comes only from simplifyAsync; an empty or missing result never reaches the
     * listener.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    if (null != resultListener && null != resultTracks && resultTracks.size() > 0) {
                        resultListener.onResult(resultTracks);
                    }
                    break;
            }
        }
    };
    List<Track> tracks;
    ArrayList<Track> resultTracks;
    // 시작좌표, 끝좌표 점
    int startIndex, endIndex;
    // 기준곡절거리반경
    double threshold;
    /**
     * simplifyRange appends to this list, so resultTracks ends up being this same list object.
     */
    ArrayList<Track> simplified;
    // 단순화완료의 callback
    SimplifyListener resultListener;

    // 리용DouglasPeuker곡절합병알고리듬을 곡절합병한다.
    public TrackSimplifier(ArrayList<Track> tracks, double threshold) {
        if (tracks == null) {
            throw new IllegalArgumentException("传入的经纬度坐标list == null");
        }
        this.threshold = threshold;
        startIndex = 0;
        // simplifyAsync recomputes endIndex after filtering shrinks the list.
        endIndex = tracks.size() - 1;
        this.tracks = tracks;

        simplified = new ArrayList<>();
    }

    //  두 위치사이의 거리
    private double distanceMeters(Track p1, Track p2) {
        // A null point counts as zero distance. Before measuring, location type 1 is converted
        // with fromGps and any other type with convert.
        if (p1 == null || p2 == null) {
            return 0.0;
        }
        LatLng posStartConverted, posEndConverted;
        posStartConverted = (1 == p1.getLocationType()) ? CoordinateConverter.fromGps(p1.getLat(), p1.getLon())
                : CoordinateConverter.convert(new LatLng(p1.getLat(), p1.getLon()));
        posEndConverted = (1 == p2.getLocationType()) ? CoordinateConverter.fromGps(p2.getLat(), p2.getLon())
                : CoordinateConverter.convert(new LatLng(p2.getLat(), p2.getLon()));

        return Math.abs(DistanceUtil.getDistance(posStartConverted, posEndConverted));
    }
    // PL에서 AP-LP 직선까지의 거리(삼각형의 높이)를 얻는다.
    private double triangleHeight(Track AP, Track LP, Track PL) {

        // 삼각형의 세 변
        double a, b, c;
        a = distanceMeters(AP, LP);
        b = distanceMeters(AP, PL);
        c = distanceMeters(LP, PL);
        // Endpoints at one place: the height is the point's distance from there.
        if (a == 0) {
            return b;
        }
        // Heron's formula. Example: base a = 4, b = 3, c = 5 gives p = 6, area √(6·2·3·1) = 6 and
        // height 2·6/4 = 3. abs keeps rounding from making the product slightly negative.
        double p = (a + b + c) / 2.0;
        return Math.sqrt(Math.abs((p - b) * ((p - a) * p) * (p - c))) * 2.0 / a;
    }
    // start와 end사이의 구간을 단순화하고 남길 점들을 result에 추가한다.
    private ArrayList<Track> simplifyRange(Track[] points, ArrayList<Track> result, int start, int end, double precision) {
        if (start >= end) {
            return result;
        }
        double maxDistance = 0.0;
        // position stays 0 when no inner point has a positive height, and the check below treats
        // that as nothing found.
        int position = 0;

        // 시작점과 끝점을 잇는 직선에서 가장 먼 점을 찾는다.
        for (int i = start + 1; i < end; i++) {
            double dv = triangleHeight(points[start], points[end], points[i]);

            if (dv > maxDistance) {
                maxDistance = dv;
                position = i;
            }
        }

        // 가장 먼 거리가 기준거리보다 크거나 같으면 그 점을 남기고 양쪽 구간을 다시 단순화한다.
        // Only a point between start and end is kept, so a range with none ends here.
        if (position > start && maxDistance >= precision) {
            // Kept points are added in split order, not time order, which is why simplifyAsync
            // sorts the result.
            result.add(points[position]);

            result = simplifyRange(points, result, start, position,
                    precision);
            result = simplifyRange(points, result, position, end, precision);
        }
        return result;
    }

    private List<Track> removeDuplicates(List<Track> list) {
        if (list != null && list.size() >= 2) {
            for (int i = 1; i < list.size(); i++) {
                Track p0 = list.get(i - 1);
                Track p1 = list.get(i);
                // Stepping i back after a removal rechecks the new neighbour, so A, A, A, B
                // becomes A, B.
                if (p0.getLocation().equals(p1.getLocation())) {
                    list.remove(i);
                    --i;
                }
            }
        }
        return list;
    }
    // 두 위치사이의 시간차(초)
    private double timeGap(Track p1, Track p2) {
        // Long division of the millisecond gap drops fractions, so 2,900 ms gives 2 seconds.
        return Math.abs(p2.getCreateTime().getTime() - p1.getCreateTime().getTime()) / 1000L;
    }
    // 앞뒤 속도와 크게 다른 튀는 점을 제거한다.
    private List<Track> removeSpikes(List<Track> list) {
        Log.d("get_distance_track", "size  = " + list.size() + "---------------------");
        // Four points are needed so that each checked point i has two points before it and one
        // after.
        if (list == null || 4 > list.size()) {
            return list;
        }
        for (int i = 2; i < list.size() - 1; i++) {
            double dis_ab = distanceMeters(list.get(i - 1), list.get(i - 2));
            double dis_bc = distanceMeters(list.get(i), list.get(i - 1));
            double dis_ad = distanceMeters(list.get(i), list.get(i + 1));
            double dis_ac = distanceMeters(list.get(i - 1), list.get(i + 1));

            double delt_ab = timeGap(list.get(i - 1), list.get(i - 2));
            double delt_bc = timeGap(list.get(i), list.get(i - 1));
            double delt_ad = timeGap(list.get(i), list.get(i + 1));
            double delt_ac = timeGap(list.get(i - 1), list.get(i + 1));

            double v_ab = dis_ab / delt_ab;
            double v_bc = dis_bc / delt_bc;
            double v_ad = dis_ad / delt_ad;
            double v_ac = dis_ac / delt_ac;
            double c_ratio, c_ratio_den, c_ratio_num;
            c_ratio_num = (v_ab > v_bc ? v_ab / v_bc : v_bc / v_ab);
            c_ratio_den = (v_ad > v_bc) ? v_ad / v_bc : v_bc / v_ad;
            c_ratio = ((v_ab > v_ad) ? v_ab / dis_ad : v_ad / v_ab);
            // Point i is dropped when reaching it is over five times faster than skipping it (v_bc
            // / v_ac > 5) while the next leg's speed is within a factor of two of v_bc. Example:
            // v_bc 30 m/s, v_ac 4 m/s and v_ad 20 m/s give 7.5 and 1.5, so i is removed and the
            // scan restarts on the whole list.
            if (c_ratio_den >= 1 && c_ratio_den < 2
                    && v_bc / v_ac > 5) {
                list.remove(i);
                removeSpikes(list);
                return list;
            }
        }
        return list;
    }

    /**
     * 별도 스레드에서 단순화하고 결과를 handler로 전달한다.
     */
    public void simplifyAsync(final SimplifyListener listener) {
        // The thread modifies tracks itself, so the caller's list loses its duplicate and spike
        // points.
        new Thread(new Runnable() {
            @Override
            public void run() {
                resultListener = listener;
                removeDuplicates(tracks);
                removeSpikes(tracks);

                int len = tracks.size();
                // An empty day has no result, so onResult is not called.
                if (len == 0) {
                    return;
                }
                endIndex = tracks.size() - 1;
                for (Track track : tracks) {
                    Log.d("get_distance_track", "track " + track.getLocation() + " Lat= " + track.getLat() + " lon= " + track.getLon());
                }
                resultTracks = simplifyRange(tracks.toArray(new Track[0]), simplified, startIndex, endIndex, threshold);
                // 시작점과 끝점을 추가한다.
                resultTracks.add(tracks.get(0));
                // simplifyRange never keeps the ends of its range, so the first and last points
                // are added here.
                resultTracks.add(tracks.get(len - 1));
                // 시간순서대로 정렬한다.
                Collections.sort(resultTracks);
                // 시작점과 끝점이 기준거리보다 가까우면 끝점을 제거한다.
                if (distanceMeters(resultTracks.get(0), resultTracks.get(resultTracks.size() - 1)) < threshold) {
                    // Example: with a threshold of 50 and ends 30 m apart, the last point is
                    // removed, so a track that closes on itself keeps only its start.
                    resultTracks.remove(resultTracks.size() - 1);
                }

                // removeSpikes returns the list it was given, so this cast holds.
                resultTracks = (ArrayList<Track>) removeSpikes(resultTracks);
                // UI 스레드에 결과를 알린다.
                handler.sendEmptyMessage(2);
            }
        }).start();

    }
    public interface SimplifyListener {
        public void onResult(List<Track> tracks);
    }
}
