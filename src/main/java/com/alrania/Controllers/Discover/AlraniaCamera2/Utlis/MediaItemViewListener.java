package com.alrania.Controllers.Discover.AlraniaCamera2.Utlis;

import android.net.Uri;

/**
 * Told when a grid cell is tapped, with the original image the cell stands for.
 */
public interface MediaItemViewListener {
    void onClickItem(Uri originalImage);
}
