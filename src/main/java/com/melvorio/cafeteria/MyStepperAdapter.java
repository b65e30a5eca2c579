/*
 * Builds the three pages of a stepper: position 1 is a StepFragment2, every other position a new
 * StepFragment1, and every page gets the same title string.
 */
package com.melvorio.cafeteria;

import android.content.Context;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.stepstone.stepper.Step;
import com.stepstone.stepper.adapter.AbstractFragmentStepAdapter;
import com.stepstone.stepper.viewmodel.StepViewModel;

public class MyStepperAdapter extends AbstractFragmentStepAdapter {


    public MyStepperAdapter(FragmentManager fm, Context context) {
        super(fm, context);
    }

    @Override
    public Step createStep(int position) {
        // Only the default branch returns this instance, so position 2 gets a StepFragment1 just
        // as position 0 does.
        final StepFragment1 step = new StepFragment1();
        switch (position) {
            case 0:
                return  new StepFragment1();
            case 1:
                return new StepFragment2();
            default:
                return step;
        }
    }


    @Override
    public int getCount() {
        return 3;
    }
    @NonNull
    @Override
    public StepViewModel getViewModel(@IntRange(from = 0) int position) {
        return new StepViewModel.Builder(context).setTitle(R.string.tab_text_1).create();
    }

}
