/*
 * Removes every fragment currently attached to the main activity, in one transaction. The fully
 * qualified platform FragmentManager is used because this class has the same simple name.
 */
package com.raldenor.txsdk.frags;

import android.app.Fragment;
import android.app.FragmentTransaction;

import com.raldenor.txsdk.RaldenorSDK;

/**
 * 管理盖在游戏上面的界面
 */
public class FragmentManager {
    private static final FragmentManager ins = new FragmentManager();

    public static FragmentManager getIns() {
        return ins;
    }

    //移除所有界面
    public void clearFragment() {
        android.app.FragmentManager fm = RaldenorSDK.ins().getActivity().getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // getFragments gives the fragments attached at this moment; removing them all in one
        // transaction applies the removals together.
        for (Fragment f : fm.getFragments()) {
            ft.remove(f);
        }
        // Allows the commit even after the activity's state was saved; in that case the removal is
        // not part of the saved state.
        ft.commitAllowingStateLoss();
    }
}
