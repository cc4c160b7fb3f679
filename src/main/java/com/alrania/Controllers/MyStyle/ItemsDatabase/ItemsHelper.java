/*
 * Creates and versions the SQLite file that holds the cart table. One shared instance is handed
 * out through getInstance. onCreate builds the table with product_id as primary key and the
 * columns in the order ItemsDB reads them by index. An upgrade drops and recreates the table.
 */
package com.alrania.Controllers.MyStyle.ItemsDatabase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ItemsHelper extends SQLiteOpenHelper {

    private static final int DB_VERSIN = 9;
    private static final String DB_NAME = "alraniaItemsList";
    private static ItemsHelper mInstance;

    /**
     * Synchronized so that concurrent first calls create a single helper; later calls return it
     * whatever context they pass.
     */
    public static synchronized ItemsHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ItemsHelper(context);
        }
        return mInstance;
    }

    public ItemsHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSIN);
    }

    private static final String ITEMS_TABLE = "items_table", QUANTITY = "quantity",
            PRODUCT_ID = "product_id", PRODUCT_PRICE = "product_price", PRODUCT_CURRENCY = "product_currency", PRODUCT_IMAGE = "product_image", PRODUCT_NAME = "product_name", PRODUCT_LOOKBOOK = "product_lookbook", PRODUCT_STATE = "product_state";


    /**
     * The column order fixes the cursor indexes used by ItemsDB, and the primary key rejects a
     * second row with the same product id.
     */
    private static final String CREATE_ITEMS_TABLE = "CREATE TABLE IF NOT EXISTS " + ITEMS_TABLE + " ( " + PRODUCT_ID + " TEXT NOT NULL PRIMARY KEY , " + QUANTITY + " TEXT, " +
            PRODUCT_PRICE + " TEXT, " + PRODUCT_CURRENCY + " TEXT, " + PRODUCT_IMAGE + " TEXT, " + PRODUCT_NAME + " TEXT, " + PRODUCT_LOOKBOOK + " TEXT, " + PRODUCT_STATE + " TEXT)";

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CREATE_ITEMS_TABLE);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Raising DB_VERSIN wipes every stored cart item on the next open, since the table is
        // dropped rather than migrated.
        db.execSQL("DROP TABLE IF EXISTS " + ITEMS_TABLE);
        onCreate(db);
    }
}
