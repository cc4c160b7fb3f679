package com.alrania.Controllers.Discover.AlraniaCamera2.Utlis;

import android.net.Uri;

/**
 * Told which image of the gallery grid was tapped.
 */
public interface GridAdapterListener {
    void onClickMediaItem(Uri originalImage);
}
