/*
 * Creates a BaseFragment subclass by reflection and stores the layout resource id under
 * "layoutResId" in its arguments. Reflection needs a public no-argument constructor; when
 * newInstance throws, a plain BaseFragment is built through withLayoutResId instead.
 */
package com.torvotia.radyo.vendor;

import android.os.Bundle;

import com.torvotia.radyo.fragments.BaseFragment;

public class FragmentFactory {
    public static <T extends BaseFragment> T newFragment(Class<T> fragmentClass, int layoutResId){
        try{
            T f = fragmentClass.newInstance();
            Bundle args = new Bundle();
            args.putInt("layoutResId", layoutResId);
            f.setArguments(args);
            return f;
        }catch(Exception ex){
            ex.printStackTrace();
            return (T) new BaseFragment().withLayoutResId(layoutResId);
        }
    }
}
