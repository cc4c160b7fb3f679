/*
 * Stores the shopping cart in a local SQLite table, one row per product keyed by product id. The
 * constructor gets the shared ItemsHelper, hands it to DatabaseManager and keeps the database it
 * returns. All reads and writes go through that handle. Each row carries a state: "0" marks an
 * item being kept and "1" an item being returned, and a return reason is written into the quantity
 * column. Reads build ShoppingCartModel objects by column position, so they depend on the column
 * order that ItemsHelper creates.
 */
package com.alrania.Controllers.MyStyle.ItemsDatabase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.alrania.Controllers.MyStyle.Models.Item;
import com.alrania.Controllers.MyStyle.Models.ShoppingCartModel;

import java.util.ArrayList;

public class ItemsDB {
    private SQLiteDatabase mDB;
    private ItemsHelper mHelper;

    /**
     * These names must match the ones ItemsHelper uses to create the table, or queries will fail
     * against the real schema.
     */
    private static final String ITEMS_TABLE = "items_table", QUANTITY = "quantity",
            PRODUCT_ID = "product_id", PRODUCT_PRICE = "product_price", PRODUCT_CURRENCY = "product_currency", PRODUCT_IMAGE = "product_image", PRODUCT_NAME = "product_name", PRODUCT_LOOKBOOK = "product_lookbook", PRODUCT_STATE = "product_state";

    /**
     * The handle is opened here, so an instance can be used as soon as it is built.
     */
    public ItemsDB(Context context) {
        mHelper = ItemsHelper.getInstance(context);
        open();
    }


    /**
     * Passes the helper to DatabaseManager and takes the database it hands out; every other method
     * uses mDB and so relies on this having run.
     */
    public ItemsDB open() {
        DatabaseManager.initializeInstance(mHelper);

        mDB = DatabaseManager.getInstance().openDatabase();

        return this;
    }

    /**
     * Releases the handle through the same DatabaseManager that supplied it in open().
     */
    public void close() {
        DatabaseManager.getInstance().closeDatabase();
    }


    /**
     * Deletes every row but keeps the table.
     */
    public void clear() {
        mDB.delete(ITEMS_TABLE, null, null);
    }


    /**
     * Returns all rows in both states; an empty table gives an empty list.
     */
    public ArrayList<ShoppingCartModel> getItems() {
        ArrayList<ShoppingCartModel> list = new ArrayList<>();

        String selectQuery = "SELECT * FROM " + ITEMS_TABLE;
        Cursor cursor = mDB.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {

                ShoppingCartModel model = new ShoppingCartModel();
                // Indexes follow ItemsHelper's CREATE order: 0 id, 1 quantity, 2 price, 3
                // currency, 4 image, 5 name, 6 lookbook, 7 state. Reordering the schema shifts
                // every field.
                model.setProductID(cursor.getString(0));
                model.setProduct_price(cursor.getString(2));
                model.setProduct_currency(cursor.getString(3));
                model.setProduct_image(cursor.getString(4));
                model.setProduct_name(cursor.getString(5));
                model.setProductOutlookID(cursor.getString(6));
                model.setProductState(cursor.getString(7));

                list.add(model);

            } while (cursor.moveToNext());
        }

        cursor.close();
        return list;
    }

    /**
     * Gives 0 for an empty table, since moveToFirst() fails before getCount() is read.
     */
    public int getCount() {
        String selectQuery = "SELECT * FROM " + ITEMS_TABLE;

        Cursor cursor = mDB.rawQuery(selectQuery, null);

        int count = 0;

        if (cursor.moveToFirst()) {
            count = cursor.getCount();
        }
        cursor.close();
        return count;
    }

    /**
     * Only rows with state "0"; SQLite compares the TEXT value "0" with 0 by converting it to a
     * number.
     */
    public ArrayList<ShoppingCartModel> getKeepingItems() {
        ArrayList<ShoppingCartModel> list = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + ITEMS_TABLE + " WHERE " + PRODUCT_STATE + " = 0";

        Cursor cursor = mDB.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {

                ShoppingCartModel model = new ShoppingCartModel();
                model.setProductID(cursor.getString(0));
                model.setProduct_price(cursor.getString(2));
                model.setProduct_currency(cursor.getString(3));
                model.setProduct_image(cursor.getString(4));
                model.setProduct_name(cursor.getString(5));
                model.setProductOutlookID(cursor.getString(6));
                model.setProductState(cursor.getString(7));
                model.setid(cursor.getString(7));

                list.add(model);

            } while (cursor.moveToNext());
        }

        cursor.close();
        return list;
    }

    /**
     * Only rows with state "1", the items marked for return through updateState.
     */
    public ArrayList<ShoppingCartModel> getRetunringItems() {
        ArrayList<ShoppingCartModel> list = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + ITEMS_TABLE + " WHERE " + PRODUCT_STATE + " = 1";

        Cursor cursor = mDB.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {

                ShoppingCartModel model = new ShoppingCartModel();
                model.setProductID(cursor.getString(0));
                model.setProduct_price(cursor.getString(2));
                model.setProduct_currency(cursor.getString(3));
                model.setProduct_image(cursor.getString(4));
                model.setProduct_name(cursor.getString(5));
                model.setProductOutlookID(cursor.getString(6));
                model.setProductState(cursor.getString(7));
                // the return reason is stored in the quantity column
                model.setReasonToRetrun(cursor.getString(1));
                model.setid(cursor.getString(7));

                list.add(model);

            } while (cursor.moveToNext());
        }

        cursor.close();
        return list;
    }


    /**
     * Removes the product's row; an unknown id deletes nothing.
     */
    public void delete(String productId) {
        mDB.delete(ITEMS_TABLE, PRODUCT_ID + "=?", new String[]{productId});
    }


    /**
     * Counts rows with a COUNT query instead of reading them through a cursor.
     */
    public long getProductsCount() {
        return DatabaseUtils.queryNumEntries(mDB, ITEMS_TABLE);
    }

    /**
     * SQLite converts the TEXT prices to numbers for SUM; for example, kept prices "10.5" and "4"
     * give 14.5. With no kept rows SUM yields NULL, which getDouble reads as 0.0.
     */
    public double getKeepingProductSum() {

        String selectQuery = "SELECT SUM(" + PRODUCT_PRICE + " ) FROM " + ITEMS_TABLE + " WHERE " + PRODUCT_STATE + " = 0";

        Cursor cursor = mDB.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {

            double count = cursor.getDouble(0);
            cursor.close();

            return count;

        } else {

            return 0;

        }
    }


    /**
     * Same as getKeepingProductSum but over every row, kept and returning.
     */
    public double getProductsSum() {

        String selectQuery = "SELECT SUM(" + PRODUCT_PRICE + " ) FROM " + ITEMS_TABLE;

        Cursor cursor = mDB.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {

            double count = cursor.getDouble(0);
            cursor.close();

            return count;

        } else {

            return 0;

        }
    }


    /**
     * Returns an empty string on success, or a user-facing message when the product id is already
     * in the cart.
     */
    public String insertProduct(Item item, String outFD) {

        if (dididExist(item.getId())) {
            return "You can not add the same product more than once in the cart";
        }
        try {

            // endTransaction in the finally block rolls back unless setTransactionSuccessful was
            // reached, so a failed bind or execute writes nothing.
            mDB.beginTransaction();
            SQLiteStatement statement = mDB.compileStatement("INSERT INTO " + ITEMS_TABLE + " ( " + PRODUCT_ID + ", " + PRODUCT_IMAGE + ", " +  PRODUCT_PRICE + ", " + PRODUCT_CURRENCY + ", " + PRODUCT_NAME + ", " + PRODUCT_LOOKBOOK + "," + PRODUCT_STATE + " )" + " " +
                    " VALUES ( ? , ?, ?, ?, ?, ?, ? )");
            statement.bindString(1, item.getId());
            statement.bindString(2, item.getImage());
            statement.bindString(3, item.getPrice());
            statement.bindString(4, item.getCurrency());
            statement.bindString(5, item.getName());
            statement.bindString(6, outFD);
            // New items start as kept ("0"), and the quantity column is left NULL.
            statement.bindString(7, "0");

            statement.execute();
            statement.clearBindings();
            statement.close();

            mDB.setTransactionSuccessful();

        } finally {
            mDB.endTransaction();
        }

        return "";
    }


    /**
     * Tells whether a row already exists for this product id.
     */
    public boolean dididExist(String productId) {

        // a null id never matches a row
        if (productId == null) {
            return false;
        }
        String[] COLUMNS = {PRODUCT_ID};
        Cursor cursor = mDB.query(ITEMS_TABLE, COLUMNS, PRODUCT_ID + " = ?", new String[]{productId}, null, null, null);

        // With no match, moveToFirst() leaves the cursor after the last row, so the method returns
        // false.
        cursor.moveToFirst();
        boolean didExist = !cursor.isAfterLast();
        cursor.close();
        return didExist;
    }


    /**
     * Sets the state and writes the reason into the quantity column, where getRetunringItems reads
     * it back; a null id changes nothing.
     */
    public void updateState(String productId, String state, String reason) {
        if (productId == null) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put(PRODUCT_STATE, state);
        cv.put(QUANTITY, reason);

        mDB.update(ITEMS_TABLE, cv, PRODUCT_ID + "=?", new String[]{productId});

    }

    /**
     * Changes only the state, so any reason already stored in the quantity column is kept.
     */
    public void updateState(String productId, String state) {
        if (productId == null) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put(PRODUCT_STATE, state);

        mDB.update(ITEMS_TABLE, cv, PRODUCT_ID + "=?", new String[]{productId});

    }

}
