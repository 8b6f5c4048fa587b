/*
 * Lets the user enter an area value and pick its unit, storing both in the "AnemoMeter"
 * preferences as "area_num" and "area_unit". onCreate shows the saved unit, AreaUnit switches the
 * label between ㎡ and ft², and AreaOk saves both, updates SettingActivity's static tv_area and
 * closes. AreaCancel closes without saving.
 */
package com.galtania.anemometer816a;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class AreaActivity extends AppCompatActivity {

    private EditText editText;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private TextView tv_pf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area);
        editText = (EditText)findViewById(R.id.et_fl);
        tv_pf = (TextView)findViewById(R.id.tv_pf);
        sp = getSharedPreferences("AnemoMeter", Context.MODE_PRIVATE);
        editor = sp.edit();
        // If no unit has been stored yet, the label starts empty and AreaUnit matches neither
        // branch.
        tv_pf.setText(sp.getString("area_unit",null));
    }

    public void AreaUnit(View view){
        // Only the on-screen label changes here; the unit reaches preferences when AreaOk runs.
        if (tv_pf.getText().toString().equals("㎡")){
            tv_pf.setText("ft²");
        }else if (tv_pf.getText().toString().equals("ft²")) {
            tv_pf.setText("㎡");
        }
        editor.apply();
    }

    public void AreaCancel(View view){
        finish();
    }

    public void AreaOk(View view){
        // Empty input or a lone "." is saved as "0"; any other text is saved unchanged.
        if (editText.getText().toString().equals("") || editText.getText().toString().equals("."))
            editor.putString("area_num", "0");
        else
        editor.putString("area_num", editText.getText().toString());
        editor.putString("area_unit", tv_pf.getText().toString());
        editor.apply();
        // The number is read back from preferences, so input "." with ㎡ appears as "0㎡".
        SettingActivity.tv_area.setText(sp.getString("area_num",null)+tv_pf.getText().toString());
        finish();
    }
}
