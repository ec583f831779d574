package com.brilator.Adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.brilator.Activities.MiniProfileActivity;
import com.brilator.Fragments.MiniProfileStepthree;
import com.brilator.Fragments.MiniProfileSteptwo;

/**
 * Pager of the older mini profile: the study interest step and the exam step. Both pages get the
 * same listener and edit flag (the counterpart of asia.AsiaMiniProfileAdapter).
 */
public class MiniProfileAdapter extends FragmentPagerAdapter {

    MiniProfileActivity.onChange listner;
    boolean isEdit;

    public MiniProfileAdapter(FragmentManager fm, MiniProfileActivity.onChange _listner, boolean _isEdit) {
        super(fm);
        listner = _listner;
        isEdit = _isEdit;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            MiniProfileSteptwo steptwo = new MiniProfileSteptwo();
            steptwo.setListner(listner, isEdit);
            return steptwo;
        }
        MiniProfileStepthree stepthree = new MiniProfileStepthree();
        stepthree.setListner(listner, isEdit);
        return stepthree;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
