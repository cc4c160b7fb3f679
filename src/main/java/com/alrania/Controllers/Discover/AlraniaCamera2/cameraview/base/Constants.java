/*
 * Integer codes for camera facing and flash modes, plus a default 4:3 aspect ratio for the camera
 * view.
 */
package com.alrania.Controllers.Discover.AlraniaCamera2.cameraview.base;

public interface Constants {

    int FACING_BACK = 0;
    int FACING_FRONT = 1;

    int FLASH_OFF = 0;
    int FLASH_ON = 1;
    int FLASH_TORCH = 2;
    int FLASH_AUTO = 3;
    int FLASH_RED_EYE = 4;

    AspectRatio DEFAULT_ASPECT_RATIO = AspectRatio.of(4, 3);

}
