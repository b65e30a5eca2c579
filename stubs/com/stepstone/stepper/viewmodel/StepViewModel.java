// Stand-in for the stepper library (StepViewModel), written for this app: the title shown for a step.
package com.stepstone.stepper.viewmodel;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

public class StepViewModel {

    /**
     * Only a title is kept, while the library's StepViewModel also carries labels and icons for
     * the step's buttons.
     */
    private final CharSequence title;

    private StepViewModel(CharSequence title) {
        this.title = title;
    }

    @Nullable
    public CharSequence getTitle() {
        return title;
    }

    public static class Builder {

        private final Context context;
        private CharSequence title;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        @NonNull
        public Builder setTitle(@StringRes int titleId) {
            this.title = context.getString(titleId);
            return this;
        }

        @NonNull
        public StepViewModel create() {
            return new StepViewModel(title);
        }
    }
}
