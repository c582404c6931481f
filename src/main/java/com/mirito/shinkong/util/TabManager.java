/*
 * Keeps one fragment per tag in a single container and switches between them with one transaction
 * per call. The fragment currently shown is kept in a field, so each switch hides the old one and
 * shows or adds the new one. Hiding instead of removing keeps each tab's fragment and its views
 * alive between switches.
 */
package com.mirito.shinkong.util;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Shows one tab fragment at a time in a container. A tab's fragment is made once, from the class
 * named by the Intent's component (its extras become the arguments), and is then only hidden and
 * shown again.
 */
public class TabManager {

    private final FragmentActivity activity;
    private final FragmentManager fragmentManager;
    private final int containerId;
    private Fragment currentTab;

    public TabManager(FragmentActivity activity, FragmentManager fragmentManager, int containerId) {
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    public void showTab(String tag, Intent intent) {
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        // Choosing the tab that is already shown returns before any transaction is started.
        if (fragment != null && fragment == currentTab) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (currentTab != null) {
            transaction.hide(currentTab);
        }
        if (fragment == null) {
            // The Intent must name a component, because its class name is what gets instantiated.
            fragment = Fragment.instantiate(activity, intent.getComponent().getClassName(), intent.getExtras());
            transaction.add(containerId, fragment, tag);
        } else {
            transaction.show(fragment);
        }
        // This commits even after the activity has saved its state, so a switch made then may be
        // missing after a restore.
        transaction.commitAllowingStateLoss();
        // Set only after the commit, so the next call hides this fragment.
        currentTab = fragment;
    }
}
