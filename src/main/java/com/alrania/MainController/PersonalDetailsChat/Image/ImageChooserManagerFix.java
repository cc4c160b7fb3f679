package com.alrania.MainController.PersonalDetailsChat.Image;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.kbeanie.imagechooser.api.ImageChooserManager;

/**
 * The image chooser of the questionnaire screens, from an activity or a support fragment. A picked
 * gallery image reaches the listener as a local file path, which the callers open as a File and
 * read EXIF from.
 */
public class ImageChooserManagerFix extends ImageChooserManager {

    public ImageChooserManagerFix(Activity activity, int type, boolean shouldCreateThumbnails) {
        super(activity, type, shouldCreateThumbnails);
    }

    public ImageChooserManagerFix(Fragment fragment, int type, boolean shouldCreateThumbnails) {
        super(fragment, type, shouldCreateThumbnails);
    }
}
