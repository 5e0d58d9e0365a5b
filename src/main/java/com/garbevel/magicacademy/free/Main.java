/*
 * Declares an activity class that inherits all its behavior from GarbevelMainActivity.
 */
package com.garbevel.magicacademy.free;

import com.garbevel.GarbevelMainActivity;

public class Main extends GarbevelMainActivity {
}
