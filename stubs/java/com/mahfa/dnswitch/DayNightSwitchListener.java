/*
 * Stand-in for the DayNightSwitch library's listener (com.mahfa.dnswitch), which no registry here
 * serves: called when the switch flips.
 */
package com.mahfa.dnswitch;

public interface DayNightSwitchListener {
    void onSwitch(boolean isNight);
}
