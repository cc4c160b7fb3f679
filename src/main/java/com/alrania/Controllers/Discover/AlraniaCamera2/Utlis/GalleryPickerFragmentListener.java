package com.alrania.Controllers.Discover.AlraniaCamera2.Utlis;

/**
 * Host of the gallery page: told to open the editor once the picked file is in the Session.
 */
public interface GalleryPickerFragmentListener {
    void openEditor();
}
