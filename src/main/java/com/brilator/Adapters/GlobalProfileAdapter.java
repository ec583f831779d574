/*
 * Supplies the four steps of a profile form as pages of a FragmentPagerAdapter. For each position
 * from 0 to 3 it creates a new step fragment and hands it the same onChange listener the activity
 * passed in.
 */
package com.brilator.Adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.brilator.Activities.GlobalApplicationActivity;
import com.brilator.Fragments.GlobalProfileStepFour;
import com.brilator.Fragments.GlobalProfileStepone;
import com.brilator.Fragments.GlobalProfileStepthree;
import com.brilator.Fragments.GlobalProfileSteptwo;

public class GlobalProfileAdapter extends FragmentPagerAdapter {

    GlobalApplicationActivity.onChange listner;


    public GlobalProfileAdapter(FragmentManager fm, GlobalApplicationActivity.onChange listner) {
        super(fm);
        this.listner = listner;
    }


    /**
     * The pager calls this only when it holds no fragment for the position yet, so only fragments
     * created here get the listener.
     */
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                GlobalProfileStepone profileStepone = new GlobalProfileStepone();
                profileStepone.setListner(listner);
                fragment = profileStepone;
                break;
            case 1:
                GlobalProfileSteptwo profileSteptwo = new GlobalProfileSteptwo();
                profileSteptwo.setListner(listner);
                fragment = profileSteptwo;
                break;
            case 2:
                GlobalProfileStepthree profileStepthree = new GlobalProfileStepthree();
                profileStepthree.setListner(listner);
                fragment = profileStepthree;
                break;
            case 3:
                GlobalProfileStepFour profileStepFour = new GlobalProfileStepFour();
                profileStepFour.setListner(listner);
                fragment = profileStepFour;
                break;
        }
        return fragment;
    }


    /**
     * Must match the cases in getItem, which returns null for any position outside 0 to 3.
     */
    @Override
    public int getCount() {
        return 4;
    }
}
