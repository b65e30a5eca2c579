// Stand-in for the stepper library (AbstractFragmentStepAdapter), written for this app: a pager adapter handing createStep(position) fragments to its ViewPager, titled by getViewModel.
package com.stepstone.stepper.adapter;

import android.content.Context;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.stepstone.stepper.Step;
import com.stepstone.stepper.viewmodel.StepViewModel;

public abstract class AbstractFragmentStepAdapter extends FragmentPagerAdapter {

    protected final Context context;

    public AbstractFragmentStepAdapter(@NonNull FragmentManager fm, @NonNull Context context) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
    }

    /** Each step must be a Fragment. */
    public abstract Step createStep(int position);

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return (Fragment) createStep(position);
    }

    @NonNull
    public StepViewModel getViewModel(@IntRange(from = 0) int position) {
        return new StepViewModel.Builder(context).create();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getViewModel(position).getTitle();
    }
}
