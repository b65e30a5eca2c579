// Stand-in for the stepper library (com.stepstone.stepper Step), written for this app: what a step fragment of MyStepperAdapter implements.
package com.stepstone.stepper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface Step {

    /** Null when the step may be left, else why not. */
    @Nullable
    VerificationError verifyStep();

    void onSelected();

    void onError(@NonNull VerificationError error);
}
