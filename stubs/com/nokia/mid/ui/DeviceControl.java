// Stand-in for the Nokia UI API's DeviceControl (com.nokia.mid.ui), the phone's vibrator, which
// no registry serves. This host has no vibrator, so a run shows each vibration as one line.
package com.nokia.mid.ui;

public class DeviceControl {

    public static void startVibra(int freq, long duration) {
        System.out.println("vibra " + freq + " " + duration);
    }
}
