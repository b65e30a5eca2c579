/*
 * Lets the user choose the app language from a spinner listing English and Arabic, stored as the
 * "UserLang" default through LoginActivity. The spinner starts on the stored language. Choosing a
 * different one stores it and restarts the app at the login screen.
 */
package com.melvorio.cafeteria;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.melvorio.cafeteria.ArrayAdapters.ArrayAdapterLanguage;
import com.melvorio.cafeteria.ArrayLists.ArrayListLanguage;
import com.melvorio.cafeteria.LoginAndRegister.LoginActivity;

import java.util.ArrayList;

public class StartUp extends AppCompatActivity {
    private Spinner LangSpinner;
private ArrayList<ArrayListLanguage> languages;
 private ArrayAdapterLanguage arrayAdapterLanguage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_up);
        LangSpinner =findViewById(R.id.LangSpinner);
        languages = new ArrayList<>();
        // List order fixes the spinner positions: 0 is "en" and 1 is "ar", which the setSelection
        // call below relies on.
        languages.add(new ArrayListLanguage("English","en"));
        languages.add(new ArrayListLanguage("Arabic","ar"));
        arrayAdapterLanguage = new ArrayAdapterLanguage(getApplicationContext(),R.layout.listlanguage,languages);
        LangSpinner.setAdapter(arrayAdapterLanguage);
        final String current = LoginActivity.getDefaults("UserLang", getApplicationContext());
        // Any stored value other than "ar", including none, starts the spinner on English.
        LangSpinner.setSelection("ar".equals(current) ? 1 : 0);
        LangSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String lang = languages.get(position).getmLangID();
                // The spinner reports the stored language when it is first laid out: only a change
                // is saved and brings back the login screen in the chosen language.
                if (!lang.equals(current)) {
                    LoginActivity.setDefaults("UserLang", lang, getApplicationContext());
                    Intent intent = new Intent(StartUp.this, LoginActivity.class);
                    // Clearing the task makes the new login screen the only activity, so pressing
                    // back does not return to this screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }


}
