/*
 * Animation listener that hides slidingView (visibility 8, View.GONE) once the animation ends, so
 * it takes no layout space; the other callbacks do nothing.
 */
package com.evmevik.messenger.chat;

import android.animation.Animator;

class ChatActivity$16 implements Animator.AnimatorListener {
    final ChatActivity activity;

    ChatActivity$16(ChatActivity chatActivity) {
        this.activity = chatActivity;
    }

    public void onAnimationCancel(Animator arg0) {
    }

    public void onAnimationEnd(Animator arg0) {
        this.activity.slidingView.setVisibility(8);
    }

    public void onAnimationRepeat(Animator arg0) {
    }

    public void onAnimationStart(Animator arg0) {
    }
}
