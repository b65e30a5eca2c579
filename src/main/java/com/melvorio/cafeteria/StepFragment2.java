/*
 * Fragment for the second page of a stepstone stepper. It shows the step_fragment2 layout and
 * implements Step, so the stepper can ask it whether to move on, and it always lets the stepper go
 * on.
 */
package com.melvorio.cafeteria;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.stepstone.stepper.Step;
import com.stepstone.stepper.VerificationError;

/**
 * The second step of MyStepperAdapter's stepper; it has nothing to check.
 */
public class StepFragment2 extends Fragment implements Step {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.step_fragment2, container, false);
    }

    @Nullable
    @Override
    public VerificationError verifyStep() {
        // A null result tells the stepper the step is valid.
        return null;
    }

    @Override
    public void onSelected() {

    }

    @Override
    public void onError(@NonNull VerificationError error) {

    }
}
