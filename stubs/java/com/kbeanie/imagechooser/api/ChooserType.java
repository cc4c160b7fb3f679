// Stand-in for the kbeanie image chooser's ChooserType (the library is not served): the chooser
// types, which are also the request codes of the pick and capture activities.
package com.kbeanie.imagechooser.api;

public interface ChooserType {

    int REQUEST_PICK_PICTURE = 291;
    int REQUEST_CAPTURE_PICTURE = 294;
}
