/*
 * Holds up to three untyped slots whose meaning depends on the constructor, recorded in kind: 0
 * keeps a Peers object plus an EntityAdapter and SharedStatement built around this holder, 1 two
 * GoalRow values, 2 an animation info, Animator and special-effects operation, 3 two empty lists,
 * 4 three reflected methods. Callers must cast primary, secondary and tertiary according to kind.
 * onCancel reads the kind-2 layout, and toString has its own form only for kind 1.
 */
package app.peers;

import android.animation.Animator;
import android.util.Log;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.AnimationInfo;
import androidx.fragment.app.SpecialEffectsOperation;

import java.lang.reflect.Method;
import java.util.Collections;

import signal.CancelListener;

import solver.GoalRow;
import solver.Variable;

import work.store.EntityAdapter;
import store.SharedStatement;

import threads.odin.data.peers.Peers;

public final class OperationHolder implements CancelListener {

    public final int kind;
    public Object primary;
    public Object secondary;
    public Object tertiary;

    public OperationHolder() {
        kind = 3;

        primary = Collections.emptyList();
        secondary = Collections.emptyList();
    }

    public OperationHolder(GoalRow first, GoalRow second) {
        kind = 1;

        tertiary = first;
        secondary = second;
    }

    public OperationHolder(AnimationInfo first, Animator second, SpecialEffectsOperation third) {
        kind = 2;

        tertiary = first;
        primary = second;
        secondary = third;
    }

    public OperationHolder(Method method, Method method2, Method method3) {
        kind = 4;

        primary = method;
        secondary = method2;
        tertiary = method3;
    }


    public OperationHolder(Peers peers) {
        kind = 0;

        primary = peers;
        // Both helpers get a reference to this holder while it is still being built, so tertiary
        // is still null when the EntityAdapter is created.
        secondary = new EntityAdapter(this, peers, 10);
        tertiary = new SharedStatement(this, peers, 3);
    }

    @Override
    public final void onCancel() {
        ((Animator) (primary)).end();
        // Level 2 is Log.VERBOSE, the level Log.v writes at.
        if (FragmentManager.isLoggingEnabled(2)) {
            Log.v("FragmentManager", "Animator from operation " + (SpecialEffectsOperation) (secondary) + " has been canceled.");
        }
    }

    @Override
    public final String toString() {
        switch (kind) {
            case 1:
                String tmp = "[ ";
                {
                    Variable self = (Variable) primary;
                    if (self != null) {
                        // Reads exactly nine strengths, so goalStrengths must have at least nine
                        // entries.
                        for (int i = 0; i < 9; i++)
                            tmp += ((Variable) primary).goalStrengths[i] + " ";
                    }

                }
                return tmp + "] " + ((Variable) primary);
        }
        return super.toString();
    }
}
