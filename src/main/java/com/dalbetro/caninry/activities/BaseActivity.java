package com.dalbetro.caninry.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalbetro.caninry.R;

/**
 * The launcher. Its header title is kept in the static txtTitle, which ShareActivity copies.
 */
public class BaseActivity extends AppCompatActivity {

    public static TextView txtTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        txtTitle = findViewById(R.id.txtTitle);
    }
}
