/*
 * Interface whose implementer is told to show a title, cart, search, settings or logo.
 */
package com.alrania.AlraniaBase;

public interface NotificationSystem {
    void showTitle(String title);

    void showCart();

    void updateCart(long cartSize);

    void showSearch();

    void showSettings(boolean show);

    void hideMystyle(boolean hide);

    void showAlraniaLogo();
}
