/*
 * Finds a view in an activity's window by depth-first, pre-order search from the decor view's
 * root: the first view whose class package starts with any given prefix, or whose fully qualified
 * class name equals any given name. A parent is tested before its children, and children in index
 * order, so the outermost match wins. A null activity, a null or empty name array, or a failure
 * reading the window gives null.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

public class ViewFinder {

    public static View getRootView2(Activity activity) {
        if (activity == null)
            return null;
        try {
            // Any exception while reaching the window or decor view is logged as ignored and
            // turned into null.
            return activity.getWindow().getDecorView().getRootView();
        } catch (Exception e) {
            MibeFenLog.ignore(e);
        }
        return null;
    }

    public static View findViewByPackagePrefix(Activity activity, String[] packageNames) {
        if (packageNames == null || packageNames.length < 1)
            return null;
        View rootView = getRootView2(activity);
        if (rootView == null)
            return null;
        return findViewByPackagePrefixIn(rootView, packageNames);
    }

    public static View findViewByClassName(Activity activity, String[] classNames) {
        if (classNames == null || classNames.length < 1)
            return null;
        View rootView = getRootView2(activity);
        if (rootView == null)
            return null;
        return findViewByClassNameIn(rootView, classNames);
    }

    public static View findViewByPackagePrefixIn(View view, String[] packageNames) {
        if (view == null)
            return null;

        // Views whose class has no package or an empty package name are not matched, but their
        // children are still searched.
        String packageName = view.getClass().getPackage() == null ? null : view.getClass().getPackage().getName();
        if (!TextUtils.isEmpty(packageName)) {
            // Plain prefix test: a view in package com.x.ads matches prefix com.x, and an empty
            // prefix matches every view that has a package.
            for (String packageNamePrefix : packageNames)
                if (packageName.startsWith(packageNamePrefix))
                    return view;
        }
        if (!(view instanceof ViewGroup))
            return null;
        ViewGroup viewGroup = (ViewGroup) view;
        // The first hit among the children ends the whole search.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View childView = viewGroup.getChildAt(i);
            View resultView = findViewByPackagePrefixIn(childView, packageNames);
            if (resultView != null)
                return resultView;
        }
        return null;
    }

    public static View findViewByClassNameIn(View view, String[] classNames) {
        if (view == null)
            return null;

        // Compared by exact equality with getName, so a nested class must be given by its binary
        // name containing $.
        String className = view.getClass().getName();
        if (!TextUtils.isEmpty(className)) {
            for (String name : classNames)
                if (name.equals(className))
                    return view;
        }
        if (!(view instanceof ViewGroup))
            return null;
        ViewGroup viewGroup = (ViewGroup) view;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View childView = viewGroup.getChildAt(i);
            View resultView = findViewByClassNameIn(childView, classNames);
            if (resultView != null)
                return resultView;
        }
        return null;
    }
}
