/*
 * Holds shared, mutable static SD card paths, plus a status query URL ending in '?' so callers can
 * append parameters.
 */
package cc.etouch.etravel.common;

public class GloableData {
    public static String busDbDir = "/sdcard/etouch/etravel/bus/";
    public static String trainDbDir = "/sdcard/etouch/etravel/etouch_train.db";
    public static String sdcardpath = "/sdcard/";
    public static String flightstatusurl = "http://s.travelhost.example:8080/etravel/FlyMessage.jsp?";
}
