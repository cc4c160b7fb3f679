package com.alrania.Controllers;

/**
 * The row-tap listener of the shop, cart, order and settings lists: the same contract as
 * MyStyle's RecyclerViewClickListener, onViewClicked(view, position, flag).
 */
public interface RecyclerViewClickListener extends com.alrania.Controllers.MyStyle.RecyclerViewClickListener {
}
