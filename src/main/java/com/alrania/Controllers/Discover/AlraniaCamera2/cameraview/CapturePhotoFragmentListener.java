package com.alrania.Controllers.Discover.AlraniaCamera2.cameraview;

/**
 * Host of the camera page: told to open the editor once the captured file is in the Session.
 */
public interface CapturePhotoFragmentListener {
    void openEditor();
}
