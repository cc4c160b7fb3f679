/*
 * Exercises ItemsDB on the Robolectric application. Two items go in under one outfit, a duplicate
 * is refused, an item is switched to returning with a reason, and delete and clear shrink the
 * cart. The keeping sum counts only items in state 0.
 */
package com.alrania.Controllers.MyStyle.ItemsDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrania.Controllers.MyStyle.Models.Item;
import com.alrania.Controllers.MyStyle.Models.ShoppingCartModel;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local cart: items of an outfit go in, are kept or returned, and leave. */
@RunWith(RobolectricTestRunner.class)
public class ItemsDBTest {

    /**
     * Builds an Item whose image and name derive from the id, so assertions can tell rows apart.
     */
    private static Item item(String id, String price) {
        Item item = new Item();
        item.setId(id);
        item.setImage("http://127.0.0.1/" + id + ".png");
        item.setPrice(price);
        item.setCurrency("$");
        item.setName("Item " + id);
        return item;
    }

    @Test
    public void cartKeepsReturnsAndRemovesItems() {
        ItemsDB db = new ItemsDB(RuntimeEnvironment.getApplication());
        // Clearing first makes every count start from an empty cart.
        db.clear();
        // insertProduct returns an empty string on success and a message on failure, as with the
        // second product with id 1 below.
        assertEquals("", db.insertProduct(item("1", "19.99"), "outfit-5"));
        assertEquals("", db.insertProduct(item("2", "5"), "outfit-5"));
        assertEquals("You can not add the same product more than once in the cart",
                db.insertProduct(item("1", "19.99"), "outfit-5"));

        ArrayList<ShoppingCartModel> items = db.getItems();
        assertEquals(2, items.size());
        ShoppingCartModel first = items.get(0);
        assertEquals("1", first.getProductID());
        assertEquals("19.99", first.getProduct_price());
        assertEquals("$", first.getProduct_currency());
        assertEquals("http://127.0.0.1/1.png", first.getProduct_image());
        assertEquals("Item 1", first.getProduct_name());
        assertEquals("outfit-5", first.getProductOutlookID());
        // New rows start in state 0, which counts as keeping: 19.99 + 5 = 24.99.
        assertEquals("0", first.getProductState());
        assertEquals(24.99, db.getKeepingProductSum(), 1e-9);

        // item 2 goes back with reason 4; a later state change keeps the reason
        db.updateState("2", "1", "4");
        assertEquals(1, db.getKeepingItems().size());
        assertEquals(19.99, db.getKeepingProductSum(), 1e-9);
        db.updateState("2", "1");
        ShoppingCartModel back = db.getRetunringItems().get(0);
        assertEquals("2", back.getProductID());
        assertEquals("4", back.getReasonToRetrun());

        db.delete("1");
        // Only item 2 remains, and since it is returning it adds nothing to the keeping sum.
        assertEquals(1, db.getProductsCount());
        assertEquals(0, db.getKeepingProductSum(), 1e-9);
        db.clear();
        assertEquals(0, db.getCount());
        assertTrue(db.getItems().isEmpty());
        db.close();
    }
}
