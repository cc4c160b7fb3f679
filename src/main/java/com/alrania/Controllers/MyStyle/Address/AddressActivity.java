/*
 * Collects a shipping address through a form and posts it to the server, optionally pre-filling
 * the form with the saved address first. onCreate reads the boolean "flag" extra. When it is true,
 * getAddress fetches the stored address, setAddress copies it into the fields and the state
 * spinner, and the title and button switch to their update texts. Pressing the button validates
 * name, street, city and zip in turn, shows a progress dialog and calls saveAddressRequest. That
 * call must come after the dialog is assigned, because its listeners dismiss it. A successful save
 * returns RESULT_OK with extra "result" = "done" to the caller and finishes.
 */
package com.alrania.Controllers.MyStyle.Address;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrania.Controllers.MyStyle.Models.Address;
import com.alrania.AlraniaBase.Base;
import com.alrania.AlraniaNetwork.AlraniaPostRequestFactory;
import com.alrania.AlraniaNetwork.AlraniaServiceManager;
import com.alrania.R;
import com.alrania.Utils.RoundedBorderedTextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import fr.ganfra.materialspinner.MaterialSpinner;

import java.lang.reflect.Type;
import java.util.regex.Pattern;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

public class AddressActivity extends Base {

    private ImageView back;
    private TextView title;
    private EditText name ,streetAddress,line2,city,zipCode;
    private MaterialSpinner  state;
    private Button button;
    /**
     * Matches five digits with an optional dash and four more digits: "12345" and "12345-6789"
     * pass, while "1234" and "12345-67" fail.
     */
    private final String regexAddress = "^\\d{5}(-\\d{4})?$";
    /**
     * Entries of R.array.state_array in spinner order, so a spinner position indexes straight into
     * this array both when saving and when restoring.
     */
    private String[] countries;
    private RoundedBorderedTextInputLayout textInputName, textInputStreetAddress,textInputCity, textInputZipCode;
    private ProgressDialog progressDialog;
    /**
     * True when the caller asks to edit an existing address rather than enter a new one; read once
     * in onCreate.
     */
    private boolean flag;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up before the update branch so that getAddress can later write into
        // them and the title and button can be relabelled.
        flag= getIntent().getBooleanExtra("flag",false);
        setContentView(R.layout.address_activity);
        findViewByid();
        if (flag) {
            getAddress();
            title.setText(R.string.updateShippingAddress);
            button.setText(R.string.updateMyAddress);
        }

    }
    /**
     * Copies a fetched address into the form. The saved state is matched by exact string equality
     * against the entries. If none matches, selected stays -1 and the spinner keeps its current
     * choice; a state equal to the third entry gives selected = 2.
     */
    private void setAddress(Address address)
    {
        name.setText(address.getName());
        streetAddress.setText(address.getStreetAddress());
        line2.setText(address.getStreetAddress2());
        city.setText(address.getCity());
        zipCode.setText(address.getZip());
        int selected=-1;
        for (int x=0;x<countries.length;x++)
            if (countries[x].equals(address.getState())) {
                selected=x;
                break;
            }

        if (selected!=-1) {
            state.setSelection(selected);
            // Marking it selected and showing the floating label makes the restored choice display
            // like one the user picked.
            state.setSelected(true);
            state.showFloatingLabel();

        }
    }
    /**
     * Binds every view, wires the back and save buttons, and fills the state spinner; it must run
     * before any field is read or written.
     */
    private void findViewByid()
    {
        back=  findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        title=findViewById(R.id.title);
        name=  findViewById(R.id.name);
        streetAddress= findViewById(R.id.streetAddress);
        line2 = findViewById(R.id.line2);
        city= findViewById(R.id.city);
        state= findViewById(R.id.spinner);
        countries=getResources().getStringArray(R.array.state_array);

         // The adapter uses the platform's simple spinner layouts for the closed view and for the
         // drop-down list.
         ArrayAdapter arrayAdapter = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item, countries);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        state.setAdapter(arrayAdapter);

        zipCode= findViewById(R.id.zipCode);
        textInputName = findViewById(R.id.textInputName);
        textInputStreetAddress= findViewById(R.id.textInputStreetAddress);
        textInputCity= findViewById(R.id.textInputCity);
        textInputZipCode = findViewById(R.id.textInputZipCode);
        button= findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // validation stops at the first invalid field
                boolean isOk = true;
                isOk = isOk && validateNotEmpty(name, "Please Insert your name", textInputName);
                isOk = isOk && validateNotEmpty(streetAddress, "Please Insert a valid address", textInputStreetAddress);
                isOk = isOk && validateNotEmpty(city, "Please insert your city", textInputCity);
                isOk = isOk && isAValidZipCode(zipCode, textInputZipCode);
                if (isOk) {

                    // ProgressDialog.show already displays the dialog; its content is then
                    // replaced by a bare ProgressBar on a transparent window so only the spinner
                    // appears.
                    progressDialog = ProgressDialog.show(AddressActivity.this,null,null);
                    progressDialog.setContentView(new ProgressBar(AddressActivity.this));
                    progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    progressDialog.show();
                    saveAddressRequest();
                }
            }
        });

    }
    /**
     * Posts the form values, the state text at the spinner's position, and the user's auth key,
     * device token and user id. The server's "response" field decides the outcome: "1" closes the
     * screen with a result, and any other value shows the server's "msg" text. A missing field or
     * parse error falls into the catch and shows a generic failure message.
     */
    private void saveAddressRequest()
    {
       HttpPost httpPost= AlraniaPostRequestFactory.saveAddress(name.getText().toString(),streetAddress.getText().toString(),line2.getText().toString(),
                                            city.getText().toString(), countries[state.getSelectedItemPosition()]
                                            ,zipCode.getText().toString(),getUser().getAuthKey(),getDeviceToken(),getUser().getUserId());
        Response.Listener listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    String a = response.getString("response");
                    if(a.equals("1"))
                    {
                        progressDialog.dismiss();
                        Intent intent = new Intent();
                        intent.putExtra("result","done");
                        setResult(Activity.RESULT_OK, intent);
                        finish();

                    }
                    else
                    {
                        Toast.makeText(AddressActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    progressDialog.dismiss();
                    Toast.makeText(AddressActivity.this, "failed to save address", Toast.LENGTH_LONG).show();
                }

            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Dismissed first so a network failure does not leave the progress dialog on
                // screen.
                progressDialog.dismiss();
                handleError(error, "failed to save address");
            }
        };
        // execute the service request
        AlraniaServiceManager serviceRequest = new AlraniaServiceManager(
                httpPost,
                listener ,
                errorListener,this);
        serviceRequest.executePostAndCheckInternet();

    }

    /**
     * Empty input gets the generic empty-field message, a match clears and hides the error, and
     * anything else gets the zip-format message; returns whether the field is valid.
     */
    public boolean isAValidZipCode(EditText field, TextInputLayout textInputLayout) {
        if (field.getText().toString().isEmpty()) {
            textInputLayout.setError(getString(R.string.filed_empty));
            return false;
        }
        if (Pattern.matches(regexAddress, field.getText().toString())){
            textInputLayout.setError(null);
            textInputLayout.setErrorEnabled(false);
            return true;
        }
        textInputLayout.setError("Insert a Valid Zip Code");
        return false;

    }

    /**
     * Returns false and shows errorMsg on the layout when the field has no text; a null or empty
     * errorMsg falls back to the generic empty-field string. Clearing and disabling the error on
     * success removes a message left by an earlier failed attempt.
     */
    private boolean validateNotEmpty(EditText view, String errorMsg, TextInputLayout textInputLayout) {
        if (errorMsg == null || errorMsg.isEmpty()) {
            errorMsg = getString(R.string.filed_empty);
        }
        if (view.getText().toString().isEmpty()) {
            textInputLayout.setError(errorMsg);
            return false;
        }
        textInputLayout.setError(null);
        textInputLayout.setErrorEnabled(false);
        return true;
    }

    /**
     * Requests the saved shipping address for the current user. A "response" of "1" maps the
     * "address" object onto Address with Gson and fills the form, "0" shows the server's "msg",
     * and any other value leaves the form as it is.
     */
    public void getAddress() {

       HttpPost httpPost= AlraniaPostRequestFactory.getShippingAddress(getUser().getAuthKey(),getDeviceToken(),getUser().getUserId());
        Response.Listener listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    String a = response.getString("response");
                    if(a.equals("1"))
                    {
                        System.out.println(response);
                        Type type = new TypeToken<Address>() {}.getType();
                        Address address = new Gson().fromJson(response.getJSONObject("address").toString(), type);
                        setAddress(address);

                    }
                    else if (a.equals("0"))
                    {
                        Toast.makeText(AddressActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {}

            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        };
        // execute the service request
        AlraniaServiceManager serviceRequest = new AlraniaServiceManager(
                httpPost,
                listener ,
                errorListener,this);
        serviceRequest.executePostAndCheckInternet();


    }
}
