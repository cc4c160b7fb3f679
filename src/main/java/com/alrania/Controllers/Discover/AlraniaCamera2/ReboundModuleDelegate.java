/*
 * Declares a single callback that takes no arguments and returns nothing.
 */
package com.alrania.Controllers.Discover.AlraniaCamera2;

public interface ReboundModuleDelegate {
    void onTouchActionUp();
}
