package com.welralio.mictrigger;

/**
 * App runnable, kind 3 (the only one): an Animaze connection test reported its result; the view
 * takes input again and the stopped test client is dropped.
 */
public final class AnimazeTestDoneRunnable implements Runnable {
    public final Object owner;
    public final int kind;
    public final Object target;

    public AnimazeTestDoneRunnable(Object owner, int kind, Object target) {
        this.owner = owner;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        ((DVANMws) target).setEditing(false);
        ((AnimazeConnectionCallback) owner).fragment.animazePlugin = null;
    }
}
