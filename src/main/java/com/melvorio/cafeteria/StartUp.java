package com.melvorio.cafeteria;

import android.os.Bundle;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.melvorio.cafeteria.ArrayAdapters.ArrayAdapterLanguage;
import com.melvorio.cafeteria.ArrayLists.ArrayListLanguage;

import java.util.ArrayList;

/**
 * First screen. It offers the language choices in a spinner.
 */
public class StartUp extends AppCompatActivity {
    private Spinner LangSpinner;
private ArrayList<ArrayListLanguage> languages;
 private ArrayAdapterLanguage arrayAdapterLanguage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_up);
        LangSpinner =(Spinner)findViewById(R.id.LangSpinner);
        languages = new ArrayList<>();
        // Each entry pairs a display name with a language code. List order is the order shown in
        // the spinner, with English first.
        languages.add(new ArrayListLanguage("English","en"));
        languages.add(new ArrayListLanguage("Arabic","ar"));
        arrayAdapterLanguage = new ArrayAdapterLanguage(getApplicationContext(),R.layout.listlanguage,languages);
        LangSpinner.setAdapter(arrayAdapterLanguage);
    }


}
