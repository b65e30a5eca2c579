// Stand-in for the stepper library (com.stepstone.stepper VerificationError), written for this app: why a Step can't be left.
package com.stepstone.stepper;

import androidx.annotation.NonNull;

public class VerificationError {

    private final String errorMessage;

    public VerificationError(@NonNull String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @NonNull
    public String getErrorMessage() {
        return errorMessage;
    }
}
