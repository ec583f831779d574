/*
 * Builds the two pages of a fragment pager for the Asia mini profile: position 0 yields a step-one
 * fragment and position 1 a step-two fragment. Both receive the listener and edit flag passed to
 * the constructor, so either page reports through the same callback.
 */
package com.brilator.Adapters.asia;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.brilator.Activities.MiniProfileActivity;
import com.brilator.Fragments.asia.AsiaMiniProfileStepOne;
import com.brilator.Fragments.asia.AsiaMiniProfileStepTwo;

public class AsiaMiniProfileAdapter extends FragmentPagerAdapter {

    MiniProfileActivity.onChange listner;
    boolean isEdit;

    public AsiaMiniProfileAdapter(FragmentManager fm, MiniProfileActivity.onChange _listner,boolean _isEdit) {
        super(fm);
        listner = _listner;
        isEdit = _isEdit;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                AsiaMiniProfileStepOne asiaMiniProfileStepOne = new AsiaMiniProfileStepOne();
                asiaMiniProfileStepOne.setListner(listner,isEdit);
                return asiaMiniProfileStepOne;
            case 1:
                AsiaMiniProfileStepTwo asiaMiniProfileStepTwo = new AsiaMiniProfileStepTwo();
                asiaMiniProfileStepTwo.setListner(listner,isEdit);
                return asiaMiniProfileStepTwo;
        }
        // Reached only for positions other than 0 and 1, which getCount keeps the pager from
        // asking for.
        return null;
    }

    @Override
    public int getCount() {
        return 2;
    }


}
