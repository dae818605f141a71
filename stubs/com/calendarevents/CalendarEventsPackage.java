// Stand-in for react-native-calendar-events, a React Native module of the host app that needs React Native's bridge:
// plain, it has no permission request of its own to settle.
package com.calendarevents;

public class CalendarEventsPackage {
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
