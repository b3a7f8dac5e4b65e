package com.belrolia.settings.util;

import android.net.wifi.WifiInfo;

import com.belrolia.settings.data.model.BatteryScheduleInfo;
import com.belrolia.settings.data.model.Profile_Time;

import java.util.ArrayList;

/**
 * Static helpers for geographic distance, clock-time spans and in-place list sorts.
 */
public class Utils {

    /**
     * Get distance between two pairs of latitude and longtitude coordination.
     * @param lat1 latitude of first location.
     * @param lat2 latitude of second location.
     * @param long1 longtitude of first location.
     * @param long2 longtitude of second location.
     * @return The distance as double.
     */
    public static double getDistanceFromLatitudeLongtitudeCoordination(double lat1, double lat2, double long1, double long2){
        // Haversine formula: a is the squared half-chord, c the central angle in radians, so the
        // result is in meters. Note that both latitudes come before both longitudes.
        double earthRadius = 6371000; //in meters
        double dLat = Math.toRadians(lat1 - lat2);
        double dLng = Math.toRadians(long1 - long2);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.sin(dLng / 2) * Math.sin(dLng / 2) * Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2));
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

        return (earthRadius * c);
    }

    /**
     * Get duration between two time in minutes.
     * @param startHour Hours of start.
     * @param startMin Minutes start.
     * @param endHour Hours of end.
     * @param endMin Minutes of end.
     * @return int Duration value in minutes.
     */
    public static int getDurationInMinutes(int startHour, int startMin, int endHour, int endMin){
        int rel;		// a relative duration
        // A later start hour is read as a span past midnight. Equal hours also take the
        // wrap-around branch, unless the end minute is later.
        if (startHour < endHour || (startHour == endHour && startMin < endMin)) {
            if (startMin <= endMin) {
                rel = (endHour - startHour) * 60 + (endMin - startMin);
            } else {
                // Borrows an hour when the minutes would go negative, e.g. 9:50 to 11:20 gives 60
                // + 30 = 90.
                rel = (endHour - startHour - 1) * 60 + (endMin + 60 - startMin);
            }
        } else {
            if (endMin <= startMin) {
                rel = (startHour - endHour) * 60 + (startMin - endMin);
            } else {
                rel = (startHour - endHour - 1) * 60 + (startMin + 60 - endMin);
            }
            // The span is measured backwards, then taken from a full day, e.g. 22:30 to 1:15 gives
            // 1440 - 1275 = 165.
            rel = 24*60 - rel;
        }
        return  rel;
    }

    /**
     * Get duration in milliseconds.
     * @param startHour Hours of start.
     * @param startMin Minutes start.
     * @param endHour Hours of end.
     * @param endMin Minutes of end.
     * @param endSec Seconds of end.
     * @return Duration in milliseconds.
     */

    public static long getDurationInMilliseconds(int startHour, int startMin, int endHour, int endMin, int endSec){
        long rel;		// a relative duration
        // Unlike getDurationInMinutes, equal hours take the forward branch here, unless the end
        // minute is earlier, which is tomorrow.
        if (startHour < endHour || (startHour == endHour && startMin <= endMin)) {
            if (startMin <= endMin) {
                rel = (endHour - startHour) * 60 + (endMin - startMin);
            } else {
                rel = (endHour - startHour - 1) * 60 + (endMin + 60 - startMin);
            }
        } else {
            if (endMin <= startMin) {
                rel = (startHour - endHour) * 60 + (startMin - endMin);
            } else {
                rel = (startHour - endHour - 1) * 60 + (startMin + 60 - endMin);
            }
            rel = 24*60 - rel;
        }
        // endSec is subtracted, e.g. 10:00 to 10:05 with endSec 30 gives 270 s, which is 270000
        // ms.
        long delay = rel*60 - endSec;
        return delay * 1000;
    }

    /**
     * Get interval between two time as minutes.
     * @param startHour Hours of start.
     * @param startMin Minutes of start.
     * @param endHour Hours of end.
     * @param endMin Minutes of end.
     * @return Interval as minutes.
     */
    public static int getTimeDistance(int startHour, int startMin, int endHour, int endMin){
        int rel;
        if (startHour < endHour) {
            if (startMin <= endMin) {
                rel = (endHour - startHour) * 60 + (endMin - startMin);
            } else {
                rel = (endHour - startHour - 1) * 60 + (endMin + 60 - startMin);
            }
        } else {
            if (endMin <= startMin) {
                rel = (startHour - endHour) * 60 + (startMin - endMin);
            } else {
                rel = (startHour - endHour - 1) * 60 + (startMin + 60 - endMin);
            }
            // The result is signed and negative when the end comes before the start, e.g. 10:00 to
            // 8:30 gives -90.
            rel = - rel;
        }
        return rel;
    }

    /**
     * Get the name of a connection as wifi_info rows hold it, without the quotes WifiInfo puts
     * around a name that is text.
     * @param info The connection.
     * @return The name.
     */
    public static String getSSID(WifiInfo info){
        String ssid = info.getSSID();
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * Sort a BatteryScheduleInfo list to ascending value of level.
     * @param list The list need to be sorted.
     * @return The sorted list.
     */
    public static ArrayList<BatteryScheduleInfo> sortBatteryScheduleInfoList(ArrayList<BatteryScheduleInfo> list){
        // Null and empty lists are returned as they are. Otherwise the same list is sorted in
        // place and returned.
        if (list == null) {
            return list;
        }
        if (list.isEmpty()) {
            return list;
        }

        for (int i = 0 ; i < list.size() - 1 ; i ++) {
            BatteryScheduleInfo p_i = list.get(i);

            for (int j = i + 1; j < list.size() ; j ++) {
                BatteryScheduleInfo p_j = list.get(j);

                if (p_i.getLevel() > p_j.getLevel()) {
                    // swap the two entries
                    list.set(i, p_j);
                    list.set(j, p_i);
                    // Keeps p_i in step with the element now at i, so later comparisons use the
                    // current minimum.
                    p_i = p_j;
                }
            }
        }
        return list;
    }

    /**
     * Sort a Profile_Time list to ascending value of start time.
     * @param list The list need to be sorted.
     * @return The sorted list.
     */
    public static ArrayList<Profile_Time> sortProfile_TimeList(ArrayList<Profile_Time> list){
        if (list == null) {
            return list;
        }
        if (list.isEmpty()) {
            return list;
        }

        for (int i = 0 ; i < list.size() - 1 ; i ++) {
            // Clones are needed because copy() overwrites the element at i before the element at j
            // receives its old values.
            Profile_Time t_i = list.get(i).clone();

            for (int j = i + 1; j < list.size() ; j ++) {
                Profile_Time t_j = list.get(j).clone();

                // Orders by hour, then by minute.
                if (t_i.getHour() > t_j.getHour() || (t_i.getHour() == t_j.getHour() && t_i.getMin() > t_j.getMin())) {
                    list.get(i).copy(t_j);
                    list.get(j).copy(t_i);
                    // Contents move between the existing objects rather than references, and t_i
                    // tracks the new content at i.
                    t_i.copy(t_j);

                }
            }
        }
        return list;
    }
}
